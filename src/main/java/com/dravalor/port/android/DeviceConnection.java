package com.dravalor.port.android;

import android.util.Log;

import com.dravalor.jpos.request.RequestQueue;

import java.io.IOException;

/**
 * A printer port. While it is open, a thread sends every request of the shared RequestQueue to
 * the printer in order; closing it sends what is still queued, then closes the port.
 */
public abstract class DeviceConnection {
	private static final String TAG = "DeviceConnection";
	/**
	 * Milliseconds; also the connect and write timeout of the subclasses.
	 */
	protected int devTimeout = 3000;
	/**
	 * volatile, so the send thread sees the change made by closeConnection.
	 */
	private volatile boolean running;
	private Thread sendThread;

	public RequestQueue getQueue() {
		return RequestQueue.getInstance();
	}

	/**
	 * Time in milliseconds that readData waits for the printer.
	 */
	public void setDevTimeout(int timeout) {
		devTimeout = timeout;
	}

	/**
	 * Reads the printer's reply into buffer: the number of bytes read, or -1 when nothing came
	 * within the device timeout.
	 */
	public abstract int readData(byte[] buffer) throws IOException;

	protected abstract void writeData(byte[] data) throws IOException;

	protected abstract void closeDevice() throws IOException;

	/**
	 * Starts sending the queue; called once the port is open.
	 */
	protected void startSending() {
		running = true;
		sendThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (running) {
						// The 100 ms wait lets the loop notice within about 100 ms that running
						// was cleared.
						byte[] request = getQueue().getRequest(100);
						if (request != null) {
							writeData(request);
						}
					}
				} catch (IOException e) {
					// A failed write ends the thread; the requests left stay queued for
					// closeConnection.
					Log.e(TAG, "send : " + e.getMessage());
				} catch (InterruptedException e) {
				}
			}
		});
		sendThread.start();
	}

	public void closeConnection() throws IOException, InterruptedException {
		running = false;
		if (sendThread != null) {
			// Joining first lets the last write of the thread finish, so the drain below keeps the
			// order.
			sendThread.join();
		}
		try {
			byte[] request;
			// Timeout 0: stops as soon as the queue is empty.
			while ((request = getQueue().getRequest(0)) != null) {
				writeData(request);
			}
		} finally {
			// The device is closed even when a write throws; requests after the failing one stay
			// queued.
			closeDevice();
		}
	}
}
