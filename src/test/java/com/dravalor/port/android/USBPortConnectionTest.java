/*
 * Runs a ZPLPrinter over USBPortConnection against a Robolectric USB device whose
 * UsbDeviceConnection is replaced by the shadow PrinterUsbConnection. Bulk writes go to
 * Robolectric's own shadow, where the test reads them back, and bulk reads are answered with a
 * fixed model name. The test checks both the ZPL label bytes sent and the model value the printer
 * class derives from that reply.
 */
package com.dravalor.port.android;

import static com.dravalor.port.android.LoopbackPrinter.drainQueue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.dravalor.jpos.printer.ZPLPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = USBPortConnectionTest.PrinterUsbConnection.class)
public class USBPortConnectionTest {

	/** Stands in for the printer: answers bulk IN with its model; bulk OUT stays Robolectric's. */
	@Implements(UsbDeviceConnection.class)
	public static class PrinterUsbConnection extends ShadowUsbDeviceConnection {
		/**
		 * Set when the connection claims its interface, which gives the test the shadow instance
		 * that recorded the outgoing bytes.
		 */
		static PrinterUsbConnection opened;

		@Implementation
		@Override
		protected boolean claimInterface(UsbInterface intf, boolean force) {
			opened = this;
			return super.claimInterface(intf, force);
		}

		@Implementation
		@Override
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				return super.bulkTransfer(endpoint, buffer, length, timeout);
			}
			// Each IN transfer writes these six bytes, whatever length is asked for, so the
			// caller's buffer must hold at least six.
			byte[] model = "LK-P31".getBytes();
			System.arraycopy(model, 0, buffer, 0, model.length);
			return model.length;
		}
	}

	/**
	 * The timeout fails the test instead of letting a stalled transfer block it.
	 */
	@Test(timeout = 30000)
	public void labelGoesOutByBulkAndTheModelComesBack() throws Exception {
		// Clears requests that other tests left on the shared queue.
		drainQueue();
		UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		// Bit 0x80 of an endpoint address marks it as IN, so 0x81 reads and 0x01 writes.
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
		printerInterface.setEndpoints(new Parcelable[] { in, out });
		UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
		configuration.setInterfaces(new Parcelable[] { printerInterface });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "maker",
				"printer", "1.0", new UsbConfiguration[] { configuration }, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// Passing true registers the device with permission already granted.
		shadowOf(manager).addOrUpdateUsbDevice(device, true);

		USBPortConnection connection = new USBPortConnection(manager, device);
		connection.openConnection();
		ZPLPrinter zpl = new ZPLPrinter(connection);
		zpl.startPage();
		zpl.printText('0', 'N', 30, 20, 10, 20, "USB");
		zpl.endPage(1);
		// The trailing ESC v (0x1B 0x76) in the expected output is the model query, and the
		// shadow's "LK-P31" reply comes back as 2.
		assertEquals(2, zpl.getModel());

		String expected = "^XA^FO10,20^A0N,30,20^FDUSB^FS^PQ1,0,0,N^XZ\u001Bv";
		// Sized to the expected text, so readOutgoingData takes exactly that many bytes.
		byte[] sent = new byte[expected.length()];
		PrinterUsbConnection.opened.readOutgoingData(sent);
		assertEquals(expected, new String(sent));
		connection.closeConnection();
	}
}
