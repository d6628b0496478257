/*
 * Checks the bytes FormPrinter sends to store, list, delete, load and print forms, using what a
 * loopback printer receives over WiFi, and checks that a file without the form header is refused.
 * The queue is drained before each test so that earlier requests don't reach the bytes compared.
 */
package com.dravalor.jpos.printer.lkp31;

import static com.dravalor.port.android.LoopbackPrinter.drainQueue;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dravalor.jpos.image.TestImages;
import com.dravalor.port.android.LoopbackPrinter;
import com.dravalor.port.android.WiFiPortConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormPrinterTest {

	@Before
	public void emptyQueue() throws Exception {
		drainQueue();
	}

	/** A 29-byte form file: FS at 0, the layout byte at 16 and the size bytes from 17. */
	private static byte[] form(char layout, byte... sizes) {
		byte[] form = new byte[29];
		// Filling byte i with i + 0x40 makes each slice of the file distinct, so the expected
		// output shows which offsets were sent.
		for (int i = 1; i < form.length; i++) {
			form[i] = (byte) (i + 0x40);
		}
		form[0] = 0x1C;
		form[16] = (byte) layout;
		System.arraycopy(sizes, 0, form, 17, sizes.length);
		return form;
	}

	@Test
	public void formsAreStoredAndPrinted() throws Exception {
		byte[] formN = form('N', (byte) 2, (byte) 0, (byte) 3, (byte) 0);
		byte[] form32 = form('B', (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 4, (byte) 0, (byte) 0, (byte) 0);
		String fileN = TestImages.file(formN);
		String file32 = TestImages.file(form32);
		String image = TestImages.file(TestImages.png("########........", "........########"));

		LoopbackPrinter printer = new LoopbackPrinter(null);
		WiFiPortConnection connection = printer.connect();
		FormPrinter forms = new FormPrinter();
		forms.saveForm(new String[] { fileN });
		forms.saveForm(new File[] { new File(fileN), new File(file32) });
		forms.receiveFormInfo();
		forms.printFormInfo();
		forms.deleteAllForms();
		forms.loadForm("FORM-NAME-TOO-LONG");
		forms.printTextOnForm(300, 2, "Hi");
		forms.printImageOnForm(1, 2, image);
		forms.printForm();
		connection.closeConnection();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// One form sends FS O s with a count of 1, then bytes 4 to 26 of the 'N' file, then 6 zero
		// bytes.
		expected.write(new byte[] { 0x1C, 0x4F, 0x73, 1 });
		expected.write(formN, 4, 23);
		expected.write(new byte[6]);
		expected.write(new byte[] { 0x1C, 0x4F, 0x73, 2 });
		expected.write(formN, 4, 23);
		// The 'B' file sends 25 bytes from offset 4 instead of 23.
		expected.write(form32, 4, 25);
		expected.write(new byte[10]);
		// These bytes come from receiveFormInfo, printFormInfo and deleteAllForms, in that order.
		expected.write(new byte[] { 0x1C, 0x4F, 0x44, 0x63, 0x1C, 0x4F, 0x44, 0x70, 0x1C, 0x4F, 0x2A });
		// The form name is cut to its first 12 characters.
		expected.write("\u001COLFORM-NAME-TO".getBytes());
		// x 300 goes low byte first, 0x2C and then 1, followed by y 2 and the text.
		expected.write(new byte[] { 0x1C, 0x4F, 0x54, 0x2C, 1, 2, 0, 2, 'H', 'i' });
		// x 1 and y 2 come first, then 2 bytes a row and 2 rows. A black dot is a 0 bit here, so
		// the halves come out 00 FF and FF 00.
		expected.write(new byte[] { 0x1C, 0x4F, 0x4D, 1, 0, 2, 0, 'N', 2, 0, 2, 0, 0, (byte) 0xFF, (byte) 0xFF, 0 });
		expected.write(new byte[] { 0x1C, 0x4F, 0x50 });
		assertArrayEquals(expected.toByteArray(), printer.received());
	}

	@Test
	public void fileWithoutFormHeaderIsRefused() throws Exception {
		// Thirty zero bytes lack the FS header. The count header is already queued when saveForm
		// throws.
		String file = TestImages.file(new byte[30]);
		try {
			new FormPrinter().saveForm(new String[] { file });
			throw new AssertionError("a file without a form header was saved");
		} catch (NullPointerException expected) {
		}
		List<byte[]> requests = drainQueue();
		assertEquals(1, requests.size());
		assertArrayEquals(new byte[] { 0x1C, 0x4F, 0x73, 1 }, requests.get(0));
	}
}
