/*
 * Connects to a printer over TCP. openConnection publishes the socket's input stream through
 * PortMediator for the status readers and starts the send thread. readData turns a read timeout
 * into -1, and closeDevice withdraws the stream before it closes the socket.
 */
package com.dravalor.port.android;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A printer on a TCP port, such as the IP and port that NFCPrinter reads from a tag.
 */
public class WiFiPortConnection extends DeviceConnection {
	private final String ip;
	private final int port;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	public WiFiPortConnection(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public void openConnection() throws IOException {
		socket = new Socket();
		// devTimeout limits the connect as well as each read.
		socket.connect(new InetSocketAddress(ip, port), devTimeout);
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		PortMediator.getInstance().setIs(inputStream);
		startSending();
	}

	@Override
	public int readData(byte[] buffer) throws IOException {
		// The timeout is set on every read, so a setDevTimeout after opening still takes effect.
		socket.setSoTimeout(devTimeout);
		try {
			return inputStream.read(buffer);
		} catch (SocketTimeoutException e) {
			return -1;
		}
	}

	@Override
	protected void writeData(byte[] data) throws IOException {
		outputStream.write(data);
		outputStream.flush();
	}

	@Override
	protected void closeDevice() throws IOException {
		// The stream is cleared only if it is still this one, so a connection opened later keeps
		// its own stream published.
		if (PortMediator.getInstance().getIs() == inputStream) {
			PortMediator.getInstance().setIs(null);
		}
		socket.close();
	}
}
