/*
 * Drives a USB printer through Android's host API. openConnection chooses the interface and its
 * bulk endpoints, opens and claims the device, and then starts the inherited send thread, which
 * passes each queued request to writeData. readData returns the printer's reply. openConnection
 * must run first, because the other methods use the connection and endpoints it sets.
 */
package com.dravalor.port.android;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * A printer on USB: the queue goes out by bulk OUT, replies come in by bulk IN.
 */
public class USBPortConnection extends DeviceConnection {
	private final UsbManager usbManager;
	private final UsbDevice usbDevice;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint outEndpoint;
	private UsbEndpoint inEndpoint;

	public USBPortConnection(UsbManager usbManager, UsbDevice usbDevice) {
		this.usbManager = usbManager;
		this.usbDevice = usbDevice;
	}

	/**
	 * Opens the device and claims its printer interface, or its first interface when none has
	 * the printer class.
	 */
	public void openConnection() throws IOException {
		// Interface 0 is the fallback when no interface has the printer class; the loop stops at
		// the first interface that does.
		usbInterface = usbDevice.getInterface(0);
		for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
			if (usbDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
				usbInterface = usbDevice.getInterface(i);
				break;
			}
		}
		// Only bulk endpoints count, and when an interface has several in one direction, the last
		// one found is kept.
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					outEndpoint = endpoint;
				} else {
					inEndpoint = endpoint;
				}
			}
		}
		connection = usbManager.openDevice(usbDevice);
		// The true argument makes Android detach a kernel driver that holds the interface.
		if (connection == null || !connection.claimInterface(usbInterface, true)) {
			throw new IOException("USB printer can't be opened: " + usbDevice.getDeviceName());
		}
		// Sending starts only after the claim succeeds, so no queued request is written to a
		// device that isn't open.
		startSending();
	}

	@Override
	public int readData(byte[] buffer) throws IOException {
		// bulkTransfer returns the number of bytes read, or a negative value on failure or when
		// devTimeout milliseconds pass.
		return connection.bulkTransfer(inEndpoint, buffer, buffer.length, devTimeout);
	}

	@Override
	protected void writeData(byte[] data) throws IOException {
		if (connection.bulkTransfer(outEndpoint, data, data.length, devTimeout) < 0) {
			throw new IOException("USB bulk OUT failed");
		}
	}

	@Override
	protected void closeDevice() throws IOException {
		connection.releaseInterface(usbInterface);
		connection.close();
	}
}
