package com.dravalor.jpos.printer;

import static com.dravalor.port.android.LoopbackPrinter.drainQueue;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.dravalor.jpos.image.TestImages;
import com.dravalor.jpos.request.BlockingReadStatus;
import com.dravalor.jpos.request.BlockingReadStatusEPL;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.android.LoopbackPrinter;
import com.dravalor.port.android.WiFiPortConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZPLPrinterTest {

	@Before
	public void emptyQueue() throws Exception {
		drainQueue();
	}

	@Test
	public void labelReachesThePrinterInOrder() throws Exception {
		LoopbackPrinter printer = new LoopbackPrinter(null);
		WiFiPortConnection connection = printer.connect();
		ZPLPrinter zpl = new ZPLPrinter(connection);
		zpl.setCharSet("UTF-8");
		zpl.setInternationalFont(28);
		zpl.setSpeed("3");
		zpl.setDarkness("10");
		zpl.startPage();
		zpl.setupPrinter('N', 'Y', 576, 400);
		zpl.printText('0', 'N', 30, 20, 10, 20, "Käse");
		zpl.printTextFormat('0', 'N', 30, 20, 10, 60, "A01", "A", "1");
		zpl.setBarcodeField(new ArrayList<String>(Arrays.asList("2", "3.0", "50")));
		zpl.printBarcode("^BC", new ArrayList<String>(Arrays.asList("N", "50", "Y", "N")), 10, 100, "12345");
		zpl.printPDF417(10, 200, 'N', 2, 4, 10, 'N', "pdf");
		zpl.printQRCode(300, 100, 2, 4, 'M', "qr");
		zpl.printDataMatrix(300, 200, 'N', 200, 10, 10, "dm");
		zpl.printDiagonalLine(0, 0, 100, 50, 2, 'B', 'L');
		zpl.printCircle(50, 50, 40, 2, 'B');
		zpl.printEllipse(60, 60, 80, 40, 2, 'B');
		zpl.printRectangle(5, 5, 560, 390, 3, 'B', 0);
		zpl.directCommand("^FXnote");
		zpl.endPage(2);
		connection.closeConnection();

		assertEquals("^XA^CI28^PR3~SD10^PON^MNY^PW576^LL400"
				+ "^FO10,20^A0N,30,20^FDKäse^FS^FO10,60^A0N,30,20^FDA01^SFA,1^FS"
				+ "^BY2,3.0,50^FO10,100^BCN,50,Y,N^FD12345^FS^FO10,200^B7N,,2,4,10,N^FDpdf^FS"
				+ "^FO300,100^BQN,2,4,M^FDqr^FS^FO300,200^BXN,,200,10,10^FDdm^FS"
				+ "^FO0,0^GD100,50,2,B,L^FO50,50^GC40,2,B^FO60,60^GE80,40,2,B^FO5,5^GB560,390,3,B,0"
				+ "^FXnote^PQ2,0,0,N^XZ", new String(printer.received(), StandardCharsets.UTF_8));
	}

	@Test
	public void emptyBarcodeListAndEndPageWithoutLabelQueueNothing() throws Exception {
		ZPLPrinter zpl = new ZPLPrinter();
		zpl.printBarcode("^BC", new ArrayList<String>(), 0, 0, "1");
		zpl.endPage(1);
		assertTrue(drainQueue().isEmpty());

		zpl.printBarcode("^BC", null, 1, 2, "9");
		assertEquals("^FO1,2^BC^FD9^FS", new String(drainQueue().get(0)));
	}

	@Test
	public void statusIsReadThroughTheConnectionAndThroughTheOpenPort() throws Exception {
		LoopbackPrinter printer = new LoopbackPrinter("LK-P31\u0002".getBytes());
		WiFiPortConnection connection = printer.connect();
		ZPLPrinter zpl = new ZPLPrinter(connection);
		assertEquals(2, zpl.getModel());
		assertEquals(2, zpl.getEmulation());
		zpl.directCommand("~HS");
		byte[] reply = new byte[16];
		assertEquals(7, zpl.readData(reply));

		ZPLPrinter unconnected = new ZPLPrinter();
		assertEquals(2, unconnected.getModel());
		assertEquals(2, unconnected.getEmulation());
		RequestQueue.getInstance().addRequest("~HS".getBytes());
		assertEquals(7, new BlockingReadStatusEPL(2000).readData(reply));
		assertEquals("LK-P31\u0002", new String(reply, 0, 7));
		connection.closeConnection();
	}

	@Test
	public void statusIsMinusOneWhenNothingAnswers() throws Exception {
		LoopbackPrinter printer = new LoopbackPrinter(null);
		WiFiPortConnection connection = printer.connect();
		connection.setDevTimeout(300);
		assertEquals(-1, new ZPLPrinter(connection).getModel());
		connection.closeConnection();
	}

	@Test
	public void aReplyAfterATimeOutGoesToTheNextRead() throws Exception {
		LoopbackPrinter printer = new LoopbackPrinter("LK-P31\u0002".getBytes());
		WiFiPortConnection connection = printer.connect();
		byte[] reply = new byte[16];
		assertEquals(-1, new BlockingReadStatus(500).readData(reply));
		assertEquals(-1, new BlockingReadStatusEPL(500).readData(reply));
		RequestQueue.getInstance().addRequest("~HS".getBytes());
		assertEquals(7, new BlockingReadStatus(2000).readData(reply));
		RequestQueue.getInstance().addRequest("~HS".getBytes());
		assertEquals(7, new BlockingReadStatusEPL(2000).readData(reply));
		connection.closeConnection();
	}

	@Test
	public void imageGoesOutAsGFB() throws Exception {
		String[] rows = { "#........#", ".#........" };
		ZPLPrinter zpl = new ZPLPrinter();
		zpl.printImage(TestImages.file(TestImages.png(rows)), 5, 6);
		zpl.printImage(TestImages.bitmap(rows), 5, 6);
		List<byte[]> requests = drainQueue();
		assertEquals(6, requests.size());
		for (int i = 0; i < 6; i += 3) {
			assertEquals("^FO5,6", new String(requests.get(i)));
			assertEquals("^GFB,4,4,2,", new String(requests.get(i + 1)));
			assertArrayEquals(new byte[] { (byte) 0x80, 0x40, 0x40, 0x00 }, requests.get(i + 2));
		}
	}

	@Test
	public void androidFontIsPrintedOnlyWhenItFits() throws Exception {
		ZPLPrinter zpl = new ZPLPrinter();
		assertEquals(0, zpl.printAndroidFont(3, 4, "Hi", 200, 20));
		List<byte[]> requests = drainQueue();
		assertEquals("^FO3,4", new String(requests.get(0)));
		String[] header = new String(requests.get(1)).split(",");
		assertEquals(requests.get(2).length, Integer.parseInt(header[1]));
		assertTrue(Integer.parseInt(header[3]) * 8 <= 200);
		assertTrue(inked(requests.get(2), 0, 8));

		assertEquals(-1, zpl.printAndroidFont(0, 0, "A line far too wide", 16, 30));
		assertTrue(drainQueue().isEmpty());
	}

	@Test
	public void androidFontAtTheStoredOriginIsCentred() throws Exception {
		ZPLPrinter zpl = new ZPLPrinter();
		zpl.setAndroidXY(7, 8);
		zpl.printAndroidFont(Typeface.DEFAULT, true, "Hi", 64, 20, 1);
		List<byte[]> requests = drainQueue();
		assertEquals("^FO7,8", new String(requests.get(0)));
		assertTrue(new String(requests.get(1)).endsWith(",8,"));
		byte[] bits = requests.get(2);
		assertTrue(inked(bits, 2, 6));
		assertTrue(!inked(bits, 0, 1) && !inked(bits, 7, 8));
	}

	/** Whether any dot is set in byte columns from..to-1 of 8-byte rows. */
	private static boolean inked(byte[] bits, int from, int to) {
		for (int i = 0; i < bits.length; i++) {
			if (bits[i] != 0 && i % 8 >= from && i % 8 < to) {
				return true;
			}
		}
		return false;
	}
}
