/*
 * Checks the about screen and the upload command of the main menu: a successful upload to a local
 * server, a refused connection, and cancelling an upload that gets no answer. Uploads reach the
 * local port only through the HTTP proxy properties set here.
 */
package com.taldalia.uoto.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class UploadTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Binding port 0 lets the system pick a free port, which is closed again before it is
	 * returned, so nothing listens there afterwards.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** The MIDlet's fixed upload URL reaches this machine through the JVM's HTTP proxy setting. */
	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	@Test
	public void aboutShowsDescriptorVersion() throws Exception {
		Phone.select("Expense Man!", 4);
		// Item 1 of the about form holds the text that carries the version.
		String text = ((StringItem) ((Form) Phone.screen("О программе")).get(1)).getText();
		assertTrue(text, text.contains("1.0.0"));
		Phone.command("О программе", "Назад");
		Phone.screen("Expense Man!");
	}

	@Test
	public void uploadsEveryExpenseToTheStandIn() throws Exception {
		int port = freePort();
		// Runs stubs/UploadServer.java in a separate JVM on the chosen port.
		Process server = new ProcessBuilder(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/UploadServer.java", Integer.toString(port)).redirectErrorStream(true).start();
		try {
			// The server prints one line once it listens, so reading that line waits until it can
			// take connections.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			proxyTo(port);
			Phone.newExpense(1, '1', '2', '#', '5');
			Phone.newExpense(0, '3');
			Phone.select("Expense Man!", 3);
			// The reply counts two expenses totalling 12.50 + 3.00 = 15.50, which holds only when
			// these are the only stored expenses.
			assertEquals("Received 2 expenses, total 15.50", Phone.alert("Success"));
			Phone.screen("Expense Man!");
		} finally {
			server.destroy();
		}
	}

	@Test
	public void connectionFailureHasItsAlert() throws Exception {
		// Nothing listens on the freed port, so the connection fails.
		proxyTo(freePort());
		Phone.select("Expense Man!", 3);
		assertEquals("Failed to connect. Check you have reception and web access is enabled.",
				Phone.alert("Error"));
		Phone.screen("Expense Man!");
	}

	@Test
	public void resetCancelsTheUpload() throws Exception {
		// A server that takes the connection and never answers.
		ServerSocket silent = new ServerSocket(0);
		try {
			// The socket takes connections into its backlog but never reads or answers, so the
			// upload waits until it is cancelled.
			proxyTo(silent.getLocalPort());
			Phone.select("Expense Man!", 3);
			// The upload screen has no title; Reset on it cancels.
			Phone.command(null, "Сброс");
			assertEquals("User cancelled upload", Phone.alert("Cancelled"));
			Phone.screen("Expense Man!");
		} finally {
			silent.close();
		}
	}
}
