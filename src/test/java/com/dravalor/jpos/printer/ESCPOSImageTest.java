/*
 * Checks the GS v 0 raster commands that ESCPOSImage builds from a file or a bitmap: the header
 * and bit layout, the sizes for a target width, a large image, brightness and reverse, and a file
 * that is no image. Each printBitmap or printImageFile call replaces the command that command()
 * then reads.
 */
package com.dravalor.jpos.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dravalor.jpos.image.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ESCPOSImageTest {
	private static final String[] HALVES = { "########........", "........########" };
	/**
	 * 16 dots make 2 bytes a row over 2 rows, giving the header 1D 76 30 00, xL 2, xH 0, yL 2, yH
	 * 0. Then FF 00 follows for the black left half and 00 FF for the right half.
	 */
	private static final byte[] HALVES_COMMAND = { 0x1d, 'v', '0', 0, 2, 0, 2, 0, (byte) 0xFF, 0, 0, (byte) 0xFF };

	/** The GS v 0 command that image holds now. */
	private static byte[] command(ESCPOSImage image) {
		byte[] data = new byte[image.getImageSize()];
		image.getImage(data);
		return data;
	}

	/** The header of a GS v 0 command of width bytes a row and height rows. */
	private static byte[] header(int width, int height) {
		// The high bytes are 0, so the header only fits widths and heights under 256.
		return new byte[] { 0x1d, 'v', '0', 0, (byte) width, 0, (byte) height, 0 };
	}

	@Test
	public void fileAndBitmapGiveGSv0WithTheirBits() throws Exception {
		ESCPOSImage image = new ESCPOSImage();
		// 12 is the 8-byte header plus 2 bytes by 2 rows.
		assertEquals(12, image.printBitmap(TestImages.file(TestImages.png(HALVES))));
		assertArrayEquals(HALVES_COMMAND, command(image));
		image = new ESCPOSImage();
		assertEquals(12, image.printBitmap(TestImages.bitmap(HALVES)));
		assertArrayEquals(HALVES_COMMAND, command(image));
	}

	@Test
	public void targetWidthAndScaleModeSetTheSize() throws Exception {
		String file = TestImages.file(TestImages.png(HALVES));
		Bitmap bitmap = TestImages.bitmap(HALVES);
		ESCPOSImage image = new ESCPOSImage();
		// Halving 16 dots to 8 also halves the 2 rows to 1, which makes one byte, so 8 + 1.
		assertEquals(8 + 1, image.printBitmap(file, 8));
		assertArrayEquals(header(1, 1), Arrays.copyOf(command(image), 8));
		// Doubling to 32 dots makes 4 bytes by 4 rows.
		assertEquals(8 + 16, image.printBitmap(bitmap, 32));
		assertArrayEquals(header(4, 4), Arrays.copyOf(command(image), 8));
		// With 2 the file comes out 2 bytes by 4 rows, and with 3 the bitmap comes out 4 bytes by
		// 4 rows.
		assertEquals(8 + 8, image.printBitmap(file, 2));
		assertArrayEquals(header(2, 4), Arrays.copyOf(command(image), 8));
		assertEquals(8 + 16, image.printBitmap(bitmap, 3));
		assertArrayEquals(header(4, 4), Arrays.copyOf(command(image), 8));

		String[] wide = new String[10];
		Arrays.fill(wide, "....................");
		// 20 by 10 scaled to 8 dots keeps the ratio: 10 × 8 / 20 = 4 rows of 1 byte each.
		assertEquals(8 + 4, image.printBitmap(TestImages.file(TestImages.png(wide)), 8));
		assertArrayEquals(header(1, 4), Arrays.copyOf(command(image), 8));
		assertEquals(8 + 4, image.printBitmap(TestImages.bitmap(wide), 8));
		assertArrayEquals(header(1, 4), Arrays.copyOf(command(image), 8));
	}

	@Test
	public void imageLargerThanTheBufferIsConverted() throws Exception {
		Bitmap tall = Bitmap.createBitmap(576, 1000, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.BLACK);
		ESCPOSImage image = new ESCPOSImage();
		assertEquals(8 + 72 * 1000, image.printBitmap(tall));
		assertEquals(8 + 72 * 1000, image.printBitmap(tall, 576));
		// 576 dots are 72 bytes, and 1000 rows are 0x03E8, so yL is 232 and yH is 3.
		assertArrayEquals(new byte[] { 0x1d, 'v', '0', 0, 72, 0, (byte) 232, 3 }, Arrays.copyOf(command(image), 8));
		assertEquals((byte) 0xFF, command(image)[8 + 72 * 1000 - 1]);
	}

	@Test
	public void targetWidthEqualToTheImageWidthIsConverted() throws Exception {
		ESCPOSImage image = new ESCPOSImage();
		assertEquals(12, image.printBitmap(TestImages.file(TestImages.png(HALVES)), 16));
		assertArrayEquals(HALVES_COMMAND, command(image));
		image = new ESCPOSImage();
		assertEquals(12, image.printBitmap(TestImages.bitmap(HALVES), 16));
		assertArrayEquals(HALVES_COMMAND, command(image));
	}

	@Test
	public void brightnessAndReverseChangeTheBits() throws Exception {
		String row = "#+......";
		String file = TestImages.file(TestImages.png(row));
		ESCPOSImage image = new ESCPOSImage();
		image.printImageFile(file, 0, 0);
		// At brightness 0 both the black dot and the gray 150 dot print, setting the two high
		// bits, 0xC0. Brightness 50 keeps only the black one, 0x80, and reverse sets the six white
		// dots instead, 0x3F.
		assertEquals((byte) 0xC0, command(image)[8]);
		image.printImageFile(file, 50, 0);
		assertEquals((byte) 0x80, command(image)[8]);
		image.printImageFile(file, 0, 1);
		assertEquals((byte) 0x3F, command(image)[8]);
		image.printBitmap(TestImages.bitmap(row), 50, 0);
		assertEquals((byte) 0x80, command(image)[8]);
	}

	@Test
	public void fileThatIsNoImageGivesNothing() throws Exception {
		ESCPOSImage image = new ESCPOSImage();
		// Bytes that decode to no image give a size of 0 on every overload.
		assertEquals(0, image.printBitmap(TestImages.file("no image".getBytes())));
		assertEquals(0, image.printImageFile(TestImages.file("no image".getBytes()), 0, 0));
		assertEquals(0, image.printBitmap(TestImages.file("no image".getBytes()), 384));
		assertEquals(0, image.printBitmap(TestImages.file("no image".getBytes()), 2));
	}
}
