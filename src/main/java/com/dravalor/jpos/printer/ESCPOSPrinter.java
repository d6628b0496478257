package com.dravalor.jpos.printer;

import com.dravalor.jpos.request.RequestQueue;

/**
 * Puts ESC/POS commands on the shared RequestQueue.
 */
public class ESCPOSPrinter {

	protected void sendCommand(byte[] cmd) {
		sendCommand(cmd, cmd.length);
	}

	/**
	 * Queues a copy of the first length bytes.
	 */
	protected void sendCommand(byte[] cmd, int length) {
		// The copy lets the caller reuse cmd; a length above cmd.length throws
		// IndexOutOfBoundsException.
		byte[] buffer = new byte[length];
		System.arraycopy(cmd, 0, buffer, 0, length);
		RequestQueue.getInstance().addRequest(buffer);
	}
}
