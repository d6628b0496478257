package com.dravalor.jpos.request;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The one queue that every printer class puts its commands on. The open connection takes the
 * requests off in the order they were added and sends them to the printer.
 */
public class RequestQueue {
	/**
	 * Every connection polls this same instance, so a request goes to whichever send thread takes
	 * it first.
	 */
	private static final RequestQueue instance = new RequestQueue();
	/**
	 * The queue is unbounded and thread-safe, so addRequest never blocks.
	 */
	private final LinkedBlockingQueue<byte[]> requests = new LinkedBlockingQueue<byte[]>();

	private RequestQueue() {
	}

	public static RequestQueue getInstance() {
		return instance;
	}

	public void addRequest(byte[] request) {
		requests.add(request);
	}

	/**
	 * Takes the oldest request, waiting up to timeout milliseconds for one; null if none came.
	 */
	public byte[] getRequest(long timeout) throws InterruptedException {
		// A timeout of 0 returns at once.
		return requests.poll(timeout, TimeUnit.MILLISECONDS);
	}
}
