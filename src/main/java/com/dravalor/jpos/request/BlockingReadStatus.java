package com.dravalor.jpos.request;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one status reply within a time-out. A helper thread polls the input stream so that the
 * wait can be interrupted.
 */
public class BlockingReadStatus {
	private RequestQueue queue;
	private InputStream inputStream;
	private int timeOut;
	
	public BlockingReadStatus() {
		// The default time-out is 4000 ms.
		this(4 * 1000);
	}
	
	public BlockingReadStatus(int timeOut) {
		this.timeOut = timeOut;
		queue = RequestQueue.getInstance();
		inputStream = PortMediator.getInstance().getIs();
	}

    // Project         : ESC/POS communication library
    // Function        : This function reads status data from the port's input stream.
    // Array (out)     : It saves returned status data.
	// RetValue        : Number of bytes copied, or -1 if nothing was read before the time-out
	public int readData(byte[] array) throws InterruptedException{
		int size = 0;
		long startTime = 0;
		
	 	ReadStatusThread statusThread = new ReadStatusThread();
	 	Thread t1 = new Thread(statusThread);
	 	t1.start();
	 	
	 	startTime = System.currentTimeMillis();
	 	// startTime is taken before this 400 ms wait, so the wait counts toward the time-out.
	 	Thread.sleep(400);
	 	
	 	while (t1.isAlive() && (System.currentTimeMillis() - startTime) <= timeOut) {
	 		Thread.sleep(100);
	 	}

	 	// The interrupt ends the helper's polling sleep. join makes sure the buffer is final
	 	// before it is read.
	 	if (t1.isAlive()) {
	 		t1.interrupt(); //wake the thread up
	 		t1.join();
	 	}
		
	 	int rsize = statusThread.getSize();

	 	// Zero bytes read is reported as -1.
	 	if (rsize == 0) { //Return value when the time-out is over 
	 		size = -1;
	 		Thread.sleep(100);
	 	} else {
	 		byte[] readData = statusThread.getBuffer(); 
	 		// A reply longer than array is truncated to array's length.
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
		private byte[] readData;
		int totalrin = 0;
		
		public void run() {
			// A single read of at most 259 bytes. Anything beyond that stays in the stream.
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
			} catch (InterruptedException e) {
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
