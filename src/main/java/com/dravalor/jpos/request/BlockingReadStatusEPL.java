/*
 * Reads one burst of printer status bytes from the shared port input stream, waiting no longer
 * than a time-out (4000 ms by default). readData starts a ReadStatusThread, which polls for
 * available bytes, reads once and records the count in the outer totalrin field. The caller polls
 * that count until it is non-zero, the thread ends or the time runs out, then copies the captured
 * bytes into the caller's array.
 */
package com.dravalor.jpos.request;

import android.util.Log;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public class BlockingReadStatusEPL {
	private RequestQueue queue;
	private InputStream inputStream;
	/**
	 * Written by the reader thread and checked by readData's wait loop, so a non-zero value ends
	 * the wait early.
	 */
	private int totalrin;
	private int timeOut;
	
	public BlockingReadStatusEPL() {
		this(4 * 1000);
	}
	
	public BlockingReadStatusEPL(int timeOut) {
		this.timeOut = timeOut;
		queue = RequestQueue.getInstance();
		inputStream = PortMediator.getInstance().getIs();
	}

	public int readData(byte[] array) throws InterruptedException{
		int size = 0;
		long startTime = 0;
		totalrin = 0; //Reset the byte count before each read
		
	 	ReadStatusThread statusThread = new ReadStatusThread();
	 	Thread t1 = new Thread(statusThread);
	 	t1.start();
	 	
	 	startTime = System.currentTimeMillis();
	 	Thread.sleep(400);
	 	
	 	// startTime is taken before the 400 ms sleep, so with timeOut 4000 the wait ends roughly
	 	// 4000 to 4100 ms after the thread starts.
	 	while (t1.isAlive() && (System.currentTimeMillis() - startTime) <= timeOut && totalrin <= 0) {
	 		Thread.sleep(100);
	 	}
	 	if (t1.isAlive()) {
	 		// The interrupt breaks the thread's sleep between availability checks, so join returns
	 		// promptly instead of waiting for data.
	 		t1.interrupt(); //wake the thread up
	 		t1.join();
	 	}
		
	 	//Returns -1 if nothing was read before the time-out, otherwise the number of bytes copied
	 	int rsize = statusThread.getSize();

	 	if (rsize == 0) {
	 		size = -1;
	 	} else {
	 		byte[] readData = statusThread.getBuffer(); 
	 		// A read holds at most 259 bytes; with a 16-byte array only the first 16 are copied
	 		// and 16 is returned.
	 		if (readData.length > array.length) {
	 			System.arraycopy(readData, 0, array, 0, array.length);
	 			size = array.length;
	 		} else {
	 			System.arraycopy(readData, 0, array, 0, readData.length);
	 			size = readData.length;
	 		}
	 	}
		
		return size;
	}
	
	class ReadStatusThread implements Runnable {
		private static final String TAG = "WiFiPortConnection RThread";
		private byte[] readData;
	
		@Override
		public void run() {
			byte[] temp = new byte[259];
			try {
				do {
					Thread.sleep(100); //an interrupt ends the wait; a blocked read would ignore it
				} while (inputStream.available() == 0);
				int rin = inputStream.read(temp, 0, temp.length);
				if(rin > 0) {
					setBuffer(temp, 0, rin);
					totalrin += rin;				
				}
			} catch (IOException e) {
				// Exceptions only log, leaving totalrin at 0, so readData returns -1.
				Log.e(TAG , "run() : " + e.getMessage());
			} catch (InterruptedException e) {
				Log.e(TAG , "run() : " + e.getMessage());
			}
		}
		
		synchronized public byte[] getBuffer() {
			return readData;
		}
		
		synchronized public int getSize() {
			return totalrin;
		}
		
		synchronized public void setBuffer(byte[] buffer, int offset, int length) {
			readData = new byte[length-offset];
			System.arraycopy(buffer, offset, readData, 0, length);
		}
	}
}
