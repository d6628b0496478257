package com.dravalor.port.android;

import com.dravalor.jpos.request.RequestQueue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A printer on a loopback ServerSocket: it keeps every byte it gets and answers each chunk with
 * the reply it was given (none when null).
 */
public class LoopbackPrinter {
	private final ServerSocket server;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final Thread thread;

	public LoopbackPrinter(byte[] reply) throws IOException {
		// Port 0 takes any free port; only loopback clients can reach it.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		thread = new Thread(() -> {
			// The server socket closes with its first client, so each instance takes one
			// connection.
			try (ServerSocket s = server; Socket client = s.accept()) {
				byte[] buffer = new byte[65536];
				int n;
				while ((n = client.getInputStream().read(buffer)) > 0) {
					// received() reads this buffer from the test thread.
					synchronized (received) {
						received.write(buffer, 0, n);
					}
					if (reply != null) {
						client.getOutputStream().write(reply);
					}
				}
			} catch (IOException e) {
			}
		});
		thread.start();
	}

	public WiFiPortConnection connect() throws IOException {
		WiFiPortConnection connection = new WiFiPortConnection("localhost", server.getLocalPort());
		connection.openConnection();
		return connection;
	}

	/**
	 * All bytes received until the connection closed.
	 */
	public byte[] received() throws InterruptedException {
		// Bounded wait; if the connection stays open it returns what came within 10 seconds.
		thread.join(10000);
		synchronized (received) {
			return received.toByteArray();
		}
	}

	/**
	 * Takes every request off the shared queue.
	 */
	public static List<byte[]> drainQueue() throws InterruptedException {
		List<byte[]> requests = new ArrayList<byte[]>();
		byte[] request;
		while ((request = RequestQueue.getInstance().getRequest(0)) != null) {
			requests.add(request);
		}
		return requests;
	}
}
