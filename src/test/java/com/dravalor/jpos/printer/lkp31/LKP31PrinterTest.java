/*
 * Checks the bytes that LKP31Printer commands produce, along two routes: over a WiFiPortConnection
 * to a LoopbackPrinter, and straight off the shared RequestQueue singleton through drainQueue. The
 * tests cover page-mode form commands, ARIA encryption of commands, and deflate-compressed
 * bitmaps. Because the queue is shared across tests, each test starts by emptying it.
 */
package com.dravalor.jpos.printer.lkp31;

import static com.dravalor.port.android.LoopbackPrinter.drainQueue;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravalor.jpos.image.TestImages;
import com.dravalor.port.android.LoopbackPrinter;
import com.dravalor.port.android.WiFiPortConnection;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Inflater;

@RunWith(RobolectricTestRunner.class)
public class LKP31PrinterTest {
	/**
	 * Expected output of PrintTextXY(300, 20, "Hi"): 300 as little-endian 0x2C, 0x01, then 20 as
	 * 0x14, 0x00, then the length 2 and the text.
	 */
	private static final byte[] TEXT_HI = { 0x1C, 0x4F, 0x54, 0x2C, 0x01, 0x14, 0x00, 0x02, 'H', 'i' };

	@Before
	public void emptyQueue() throws Exception {
		drainQueue();
	}

	@Test
	public void formCommandsReachThePrinterInOrder() throws Exception {
		// With a null reply, the loopback printer answers nothing.
		LoopbackPrinter printer = new LoopbackPrinter(null);
		WiFiPortConnection connection = printer.connect();
		LKP31Printer lk = new LKP31Printer();
		lk.setPageMode(true);
		lk.setPrintDirection(1);
		lk.setPrintingArea(300, 10, 576, 800);
		lk.LoadForm("A1");
		lk.PrintTextXY(300, 20, "Hi");
		lk.PrintLineXY(1, 2, 3, 4, 5);
		lk.PrintHorizontalLine(1, 2, 3, 4);
		lk.PrintVerticalLine(1, 2, 3, 4);
		lk.PrintBoxXY(1, 2, 3, 4, 5);
		assertEquals(-1, lk.UserCommand(null, 0));
		lk.UserCommand(new byte[] { 7, 8, 9 }, 2);
		lk.BlackMarkSearch();
		lk.FormPrint();
		lk.setPageMode(false);
		lk.setPrintingArea(576, 800);
		// Closing ends the loopback server's read loop, so received() can join its thread and
		// return the whole stream.
		connection.closeConnection();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// setPrintingArea(300, 10, 576, 800) becomes four little-endian shorts: 0x2C 1, 10 0, 0x40
		// 2, 0x20 3.
		expected.write(new byte[] { 0x1B, 0x4C, 0x1B, 0x54, 1, 0x1B, 0x57, 0x2C, 1, 10, 0, 0x40, 2, 0x20, 3 });
		expected.write("\u001COLA1          ".getBytes());
		expected.write(TEXT_HI);
		expected.write(new byte[] { 0x1C, 0x4F, 0x49, 1, 0, 2, 0, 3, 0, 4, 0, 5 });
		// The horizontal line repeats its start y (2) as its end y, and the vertical line below
		// repeats its start x (1).
		expected.write(new byte[] { 0x1C, 0x4F, 0x49, 1, 0, 2, 0, 3, 0, 2, 0, 4 });
		expected.write(new byte[] { 0x1C, 0x4F, 0x49, 1, 0, 2, 0, 1, 0, 3, 0, 4 });
		expected.write(new byte[] { 0x1C, 0x4F, 0x47, 1, 0, 2, 0, 3, 0, 4, 0, 5 });
		// UserCommand with length 2 sends only 7 and 8 of its three bytes, and the null call sent
		// nothing.
		expected.write(new byte[] { 7, 8, 0x1D, 0x0C, 0x1C, 0x4F, 0x50, 0x1B, 0x0C });
		// With page mode off, the two-argument area call sends zero for both x and y.
		expected.write(new byte[] { 0x1B, 0x57, 0, 0, 0, 0, 0x40, 2, 0x20, 3 });
		assertArrayEquals(expected.toByteArray(), printer.received());
	}

	@Test
	public void ariaEncryptsTheCommandsUntilTurnedOff() throws Exception {
		LKP31Printer lk = new LKP31Printer();
		// No connection is opened here, so each request is read straight off the queue.
		lk.SetARIA(0xC0);
		lk.PrintTextXY(300, 20, "Hi");
		lk.PrintBoxXY(1, 2, 3, 4, 5);
		List<byte[]> requests = drainQueue();
		assertArrayEquals(new byte[] { 0x1C, 0x44, 0x41, 3 }, requests.get(0));
		// Each encrypted command is preceded by a header holding the padded length 16 and the
		// plain length: 10 for TEXT_HI, and 12 for the box command below.
		assertArrayEquals(new byte[] { 0x1C, 0x44, 0x49, 16, 0, 10, 0 }, requests.get(1));
		ARIAEngine aria = new ARIAEngine();
		// Decrypts with a 24-byte key, since init(false) sets the engine to decrypt.
		aria.init(false, new KeyParameter("@ABCDEFGHIJKLMNOPQRSTUVW".getBytes()));
		byte[] plain = new byte[16];
		aria.processBlock(requests.get(2), 0, plain, 0);
		// The 10 plain bytes are zero-padded to one 16-byte block.
		assertArrayEquals(Arrays.copyOf(TEXT_HI, 16), plain);
		assertArrayEquals(new byte[] { 0x1C, 0x44, 0x49, 16, 0, 12, 0 }, requests.get(3));

		lk.SetARIA(0x1);
		lk.PrintTextXY(300, 20, "Hi");
		requests = drainQueue();
		assertArrayEquals(new byte[] { 0x1C, 0x44, 0x41, 1 }, requests.get(0));
		// After SetARIA(0x1), the text command goes out unencrypted.
		assertArrayEquals(TEXT_HI, requests.get(1));
	}

	@Test
	public void bitmapsGoOutCompressed() throws Exception {
		// Two rows of 16 pixels inflate below to four bytes, two per row.
		byte[] png = TestImages.png("########........", "........########");
		LKP31Printer lk = new LKP31Printer();
		lk.PrintBitmapXY(1, 2, TestImages.file(png));
		lk.PrintBitmapXY(1, 2, png);
		List<byte[]> requests = drainQueue();
		assertEquals(4, requests.size());
		for (int i = 0; i < 4; i += 2) {
			byte[] header = requests.get(i);
			byte[] data = requests.get(i + 1);
			// The position 1, 2 is followed by 2 and 2, which match two bytes per row and two
			// rows, then by the compressed length as four little-endian bytes.
			assertArrayEquals(new byte[] { 0x1C, 0x4F, 0x4D, 1, 0, 2, 0, 'C', 2, 0, 2, 0, (byte) data.length, 0, 0, 0 },
					header);
			Inflater inflater = new Inflater();
			inflater.setInput(data);
			byte[] image = new byte[8];
			assertEquals(4, inflater.inflate(image));
			assertTrue(inflater.finished());
			assertArrayEquals(new byte[] { 0, (byte) 0xFF, (byte) 0xFF, 0 }, Arrays.copyOf(image, 4));
		}

		// Bytes that do not decode as an image queue nothing.
		lk.PrintBitmapXY(1, 2, "no image".getBytes());
		assertTrue(drainQueue().isEmpty());
	}
}
