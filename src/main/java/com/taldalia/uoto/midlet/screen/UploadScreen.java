/*
 * Sends every stored expense to a server over HTTP POST while a canvas shows the icon and a
 * growing row of dots. Each entry starts a fresh UploadTask thread and a Timer that repaints every
 * 700 ms. The worker's completion and the user's Cancel both end in the synchronized finished
 * flag; the first one closes the screen and stops the timer, and the other does nothing.
 */
package com.taldalia.uoto.midlet.screen;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.taldalia.uoto.midlet.data.Expense;
import com.taldalia.uoto.midlet.data.Database;

public class UploadScreen extends BaseScreen {

	UploadTask uploader;

	Timer timer;

	TimerTask timerTask;

	String url;

	int dotCount = 0;

	Image icon = null;

	Canvas canvas = null;

	int savedIndex = -1;

	int width, height;

	int originX, originY;

	private String installUrl;

	public UploadScreen(String url, String installUrl) {
		this.url = url;
		this.installUrl = installUrl;
	}

	protected Displayable getDisplayable() {
		return canvas;
	}

	protected void init(Object ctx) {
		if (canvas == null) {
			icon = loadImage("/man.png");

			canvas = new Canvas() {
				final int IMAGE_OFFSET = 100;

				final int TEXT_OFFSET = 195;

				public void paint(Graphics g) {
					width = getWidth();
					height = getHeight();

					g.setColor(0xffffff);
					g.fillRect(0, 0, width, height);

					g.setColor(0x000099);
					String status = getStatusText();
					int w = g.getFont().stringWidth(status);
					// Shift binds looser than minus, so this is (width - w) / 2, which centres the
					// text.
					g.drawString(status, width - w >> 1, TEXT_OFFSET,
							Graphics.LEFT | Graphics.TOP);
					g.drawImage(icon, width >> 1, IMAGE_OFFSET,
							Graphics.HCENTER | Graphics.VCENTER);

					savedIndex++;
					if (savedIndex > 20) {
						savedIndex = -1;
					}
				}
			};
		}
		addCommands(new Command[] { cancelCommand });

		this.uploader = new UploadTask();

		if (timer == null) {
			timer = new Timer();
		}

		dotCount = 0;

		timerTask = new TimerTask() {
			public void run() {
				// dotCount climbs from 0 to 20 and then resets, and getStatusText adds two dots
				// per step, so the text cycles from one dot to 41.
				boolean newDot = dotCount == 20;
				if (newDot) {
					dotCount = 0;
				} else {
					dotCount++;
				}

				// update.
				canvas.repaint();
			}

		};
		timer.schedule(timerTask, 0, 700);

		this.uploader.start();
	}

	final String getStatusText() {
		StringBuffer sb = new StringBuffer("Uploading.");
		for (int i = 0; i < dotCount; i++) {
			sb.append("..");
		}
		return sb.toString();
	}

	protected void onCommand(Command cmd) {
		if (cmd == cancelCommand) {
			// Cancel only marks the task finished and closes; the worker thread keeps running
			// until its isFinished check or its own end.
			this.uploader.cancel();
		}
	}

	/**
	 * Stops the animation and its Timer thread; the next entry starts a new one.
	 */
	private void finish(Alert result) {
		this.timerTask.cancel();
		this.timerTask = null;
		timer.cancel();
		timer = null;
		close(result);
	}

	private class UploadTask implements Runnable {
		boolean finished;

		private synchronized void start() {
			this.finished = false;
			new Thread(this).start();
		}

		private synchronized boolean isFinished() {
			return this.finished;
		}

		/**
		 * Synchronized with cancel, so only the first of the two closes the screen.
		 */
		private synchronized void finish(Alert result) {
			if (this.finished) {
				return;
			}
			this.finished = true;
			UploadScreen.this.finish(result);
		}

		private synchronized void cancel() {
			if (this.finished) {
				return;
			}
			this.finished = true;

			Alert a = new Alert("Cancelled", "User cancelled upload", null,
					AlertType.INFO);
			a.setTimeout(1000);
			UploadScreen.this.finish(a);
		}

		public void run() {
			Alert result = null;
			try {
				result = upload(url);
			} catch (IOException e) {
				e.printStackTrace();
				result = new Alert("Error",
						"Failed to connect. Check you have reception and web access is enabled.",
						null, AlertType.ERROR);
			} catch (SecurityException e) {
				// copies installed from elsewhere are not allowed to upload.
				if (installUrl == null
						|| installUrl.startsWith("http://ledgerapp.example")) {
					// Without an installUrl, or when it starts with the expected prefix, the
					// exception is shown as the generic error; otherwise an info alert explains
					// why uploading is unavailable.
					result = errorAlert(e);
				} else {
					result = new Alert(
							"Cannot Connect",
							"This version of Expense Man cannot upload data because it was not installed from "
									+ "ledgerapp.example.  Please visit ledgerapp.example to obtain a "
									+ "version which can upload data.", null,
							AlertType.INFO);
				}
			} catch (Exception e) {
				result = errorAlert(e);
			}

			if (result == null) {
				return; // upload was cancelled.
			}

			// Result alerts stay until dismissed, unlike the cancel alert, which times out after
			// one second.
			result.setTimeout(Alert.FOREVER);
			this.finish(result);
		}

		private Alert upload(String url) throws IOException {
			HttpConnection hc = (HttpConnection) Connector.open(url);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent", "Profile/MIDP-1.0");
			String dataVersion = "0.8";

			DataOutputStream os = new DataOutputStream(hc
					.openDataOutputStream());
			// The body begins with a UTF string naming the data format version, followed by the
			// expense count and each expense in its own serialized form.
			os.writeUTF(dataVersion);

			// A cancel during connection setup is noticed here, before expenses are loaded; the
			// null return tells run not to finish a second time.
			if (isFinished()) {
				hc.close();
				return null;
			}

			Expense[] expenses = Database.loadAllExpenses();
			os.writeInt(expenses.length);
			for (int i = 0; i < expenses.length; i++) {
				expenses[i].write(os);
			}

			Alert result;
			// A status other than 200 becomes an error alert with the code and message, and the
			// body is not read.
			if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
				result = new Alert("Error",
						"Error - unexpected response from server: "
								+ hc.getResponseCode() + " ("
								+ hc.getResponseMessage() + ")", null,
						AlertType.ERROR);
			} else {
				// read message which may be an error or success message or a
				// redirect URL
				// to reupload to.
				InputStream is = hc.openInputStream();
				InputStreamReader reader = new InputStreamReader(is);
				// The first character of the reply is its type: 'R' means the remaining text is a
				// URL to post everything to again, 'S' a success message and 'F' a failure message
				// to show.
				int type = reader.read();
				StringBuffer detailsBuffer = new StringBuffer();
				int nextChar = reader.read();
				while (nextChar != -1) {
					detailsBuffer.append((char) nextChar);
					nextChar = reader.read();
				}
				reader.close();

				String details = detailsBuffer.toString();
				if (type == 'R') {
					hc.close();
					// The redirect posts the full data again to the returned URL over a new
					// connection.
					return upload(details);
				}
				if (type == 'S') {
					result = new Alert("Success", details, null,
							AlertType.CONFIRMATION);
				} else if (type == 'F') {
					result = new Alert("Error", details, null, AlertType.ERROR);
				} else {
					result = new Alert("Error",
							"Error - unexpected response from Expense Man server",
							null, AlertType.ERROR);
				}
			}

			hc.close();
			return result;
		}
	}
}
