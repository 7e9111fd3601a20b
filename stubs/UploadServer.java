/*
 * Stand-in for the upload server, which can't be had: a small working replacement on the JDK's
 * HTTP server. It reads the body that the MIDlet's UploadScreen posts and answers as the MIDlet
 * reads replies: 'S' and a message computed from what it read, or 'F' and the reason it could not.
 *
 * Run: java stubs/UploadServer.java PORT, then point the MIDlet's upload URL at it with the JVM's
 * http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UploadServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", UploadServer::handle);
		server.start();
		System.out.println("Upload stand-in listening on port " + args[0]);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String reply = read(new DataInputStream(exchange.getRequestBody()));
		byte[] body = reply.getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reads the version, the count, then each expense as Expense.write writes it. */
	static String read(DataInputStream in) {
		try {
			String version = in.readUTF();
			if (!"0.8".equals(version)) {
				return "FUnsupported data version " + version;
			}
			int count = in.readInt();
			long totalCents = 0;
			for (int i = 0; i < count; i++) {
				in.readUnsignedShort(); // day
				in.readUnsignedByte(); // time of day
				totalCents += in.readInt();
				in.readUTF(); // note
				in.readShort(); // category id
				in.readUTF(); // category name
			}
			long abs = Math.abs(totalCents);
			return "SReceived " + count + " expenses, total " + (totalCents < 0 ? "-" : "")
					+ abs / 100 + "." + (abs % 100 < 10 ? "0" : "") + abs % 100;
		} catch (IOException e) {
			return "FIncomplete upload: " + e;
		}
	}
}
