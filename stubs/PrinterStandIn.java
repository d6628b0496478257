/*
 * Stand-in for the printer (a device, not rebuilt here): a TCP server on the port given to it.
 * It appends every byte it receives to a file and answers the two status queries the library
 * sends: ESC v (1B 76) with the model name, FS E C (1C 45 43) with the emulation byte.
 *
 * java stubs/PrinterStandIn.java PORT OUTPUT_FILE MODEL EMULATION
 * e.g. java stubs/PrinterStandIn.java 9100 received.bin LK-P31 2
 */
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PrinterStandIn {
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		byte[] model = args[2].getBytes("ISO-8859-1");
		byte emulation = (byte) Integer.parseInt(args[3]);
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
				FileOutputStream file = new FileOutputStream(args[1], true)) {
			System.out.println("printer stand-in listening on " + server.getLocalSocketAddress());
			while (true) {
				try (Socket client = server.accept()) {
					InputStream in = client.getInputStream();
					OutputStream out = client.getOutputStream();
					byte[] buffer = new byte[4096];
					int last1 = -1;
					int last2 = -1;
					int n;
					while ((n = in.read(buffer)) > 0) {
						file.write(buffer, 0, n);
						file.flush();
						for (int i = 0; i < n; i++) {
							int b = buffer[i] & 0xFF;
							if (last1 == 0x1B && b == 0x76) {
								out.write(model);
							} else if (last2 == 0x1C && last1 == 0x45 && b == 0x43) {
								out.write(emulation);
							}
							last2 = last1;
							last1 = b;
						}
						out.flush();
					}
				}
			}
		}
	}
}
