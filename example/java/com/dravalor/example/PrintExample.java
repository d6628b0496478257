/*
 * Sends one job to a live network printer: it opens a TCP connection, prints a ZPL label, an
 * LK-P31 form and an ESC/POS raster image, then reads the model back and closes the port. The
 * connection must be open before the first command is sent.
 */
package com.dravalor.example;

import com.dravalor.jpos.printer.ESCPOSImage;
import com.dravalor.jpos.printer.NFCPrinter;
import com.dravalor.jpos.printer.ZPLPrinter;
import com.dravalor.jpos.printer.lkp31.LKP31Printer;
import com.dravalor.port.android.WiFiPortConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Prints a ZPL label, an LK-P31 form and an ESC/POS image on the printer at -Dprinter.address
 * (default 127.0.0.1:9100), then prints the model it reads back. Robolectric is its Android host.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

	@Test
	public void print() throws Exception {
		String address = System.getProperty("printer.address", "127.0.0.1:9100");
		NFCPrinter nfc = new NFCPrinter();
		// getPortnum falls back to 9100 when the address has no port.
		WiFiPortConnection connection = new WiFiPortConnection(nfc.getIP(address), nfc.getPortnum(address));
		connection.openConnection();

		ZPLPrinter zpl = new ZPLPrinter(connection);
		zpl.startPage();
		// Font 0, normal orientation, 30 by 30 dots, at x 20 and y 20, so this sends
		// ^FO20,20^A0N,30,30^FDHello label^FS.
		zpl.printText('0', 'N', 30, 30, 20, 20, "Hello label");
		zpl.printBarcode("^BC", new ArrayList<String>(Arrays.asList("N", "60", "Y", "N")), 20, 70, "12345678");
		zpl.printQRCode(320, 20, 2, 4, 'M', "jpos example");
		zpl.printRectangle(10, 10, 560, 200, 3, 'B', 0);
		zpl.endPage(1);

		LKP31Printer lk = new LKP31Printer();
		lk.LoadForm("FORM1");
		lk.PrintTextXY(20, 20, "Hello form");
		lk.PrintBoxXY(10, 10, 300, 120, 2);
		lk.FormPrint();

		ESCPOSImage image = new ESCPOSImage();
		// Returns 8 header bytes plus the bits of the image scaled to 384 dots wide, or 0 when the
		// file is no image; that size also sizes the buffer below.
		int size = image.printBitmap(System.getProperty("printer.image"), 384);
		byte[] command = new byte[size];
		image.getImage(command);
		lk.UserCommand(command, size);

		// The model is -1 when no reply came within the device timeout.
		System.out.println("model: " + zpl.getModel());
		// Sends whatever is still queued before the socket closes.
		connection.closeConnection();
	}
}
