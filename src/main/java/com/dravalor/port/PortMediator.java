package com.dravalor.port;

import java.io.InputStream;

/**
 * Hands the input stream of the port that is open now to the status readers.
 */
public class PortMediator {
	private static final PortMediator instance = new PortMediator();
	/**
	 * volatile, so a stream set by the thread that opens the port is seen by the status readers;
	 * null when no port is open.
	 */
	private volatile InputStream is;

	private PortMediator() {
	}

	public static PortMediator getInstance() {
		return instance;
	}

	public InputStream getIs() {
		return is;
	}

	public void setIs(InputStream is) {
		this.is = is;
	}
}
