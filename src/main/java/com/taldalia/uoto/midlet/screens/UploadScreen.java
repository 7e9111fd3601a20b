/*
 * Sends every stored expense to a server by HTTP POST on a background thread, while a canvas shows
 * a logo and an animated progress line, then shows the outcome as an alert. onEnter builds the
 * canvas once. On each entry it schedules a Timer task that advances dotCount and repaints the
 * text strip every 700 ms, and it starts a fresh Uploader thread. Completion and the user's cancel
 * both go through Uploader's synchronized finished flag, so only the first of them reaches
 * UploadScreen.finish, which stops the timer and shows the alert. The server replies with one
 * status character, R, S or F, followed by a message.
 */
package com.taldalia.uoto.midlet.screens;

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
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.taldalia.uoto.midlet.data.Database;
import com.taldalia.uoto.midlet.data.Expense;

/**
 * Screen for uploading data to server.
 *
 */
public class UploadScreen extends BaseScreen  {

    Uploader uploader;
    /**
     * Cycles from 0 to 3, and each step adds two dots to the progress text.
     */
    int dotCount = 0;
    Timer timer;
    TimerTask animationTask;
    String url;
    private String installUrl;
    Image logo = null;
    Canvas canvas = null;
    /**
     * Holds -1 until the first paint centres the text. After that it stays fixed so the line does
     * not shift as dots are added, and the timer uses it to choose between a full repaint and a
     * clipped one.
     */
    int textX = -1;

    /**
     * The strip that holds the progress line, computed in paint and read by the timer task so it
     * can repaint only that line.
     */
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;

    public UploadScreen (String url, String installUrl) {
        this.url = url;
        this.installUrl = installUrl;
    }

    protected void onEnter (Object args) {


        if (canvas == null) {
            logo = loadImage("/man.png");

            canvas = new Canvas() {
                protected void paint (Graphics g) {
                    int width = getWidth();
                    int height = getHeight();
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, width, height);
                    g.drawImage(logo, width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);

                    String progress = getProgressText();
                    Font font = g.getFont();
                    clipX = 0;
                    clipY = height / 2 + 3;
                    clipWidth = width;
                    clipHeight = font.getHeight();
                    // Centred on the text as it was at the first paint; the longer text that
                    // follows grows to the right from the same start.
                    if (textX == -1)
                        textX = (width - font.stringWidth(progress)) / 2;

                    g.setColor(0);
                    g.drawString(progress, textX, clipY, Graphics.TOP | Graphics.LEFT);
                }
            };
        }

        addCommands(
                new Command[]{
                        resetCommand
                });

        // A new Uploader on each entry gives a fresh finished flag.
        uploader = new Uploader();

        // Each entry starts a timer and schedules a new task on it, and finish cancels both.
        if(timer == null)
            timer = new Timer();

        dotCount = 0;
        animationTask = new TimerTask () {
            public void run () {
                if (textX == -1)
                    canvas.repaint();
                else
                    canvas.repaint(clipX, clipY, clipWidth, clipHeight);
                dotCount = (dotCount + 1) % 4;
            }
        };
        // The first tick runs at once, then one runs every 700 ms.
        timer.schedule(animationTask, 0, 700);
        uploader.start();
    }

    protected Displayable getView() {
        return canvas;
    }

    /**
     * Handle command. (overriden)
     */
    protected void onCommand (Command c) {
        if (c == resetCommand) {
            // Cancel shows its alert at once. The upload thread keeps going, and its own later
            // finish is ignored.
            uploader.cancel();
        }
    }

    /**
     * Called when the upload is complete or cancelled.
     */
    private void finish (Alert alert) {
        // Stop the animation, go to success/failure alert screen
        animationTask.cancel();
        animationTask = null;
        timer.cancel();
        // A cancelled Timer cannot schedule again, so it is dropped here and onEnter creates a new
        // one on the next entry.
        timer = null;
        showAlert(alert);
    }


    /**
     * Get progress text based on current upload progress.
     */
    final String getProgressText () {
        // With dotCount 2, four dots follow "Загрузка.".
        StringBuffer sb = new StringBuffer("Загрузка.");
        for (int i = 0; i < dotCount; i++) {
            sb.append("..");
        }
        return sb.toString();
    }


    private class Uploader implements Runnable {


        boolean finished;

        private synchronized void start () {
            finished = false;
            new Thread(this).start();
        }

        private synchronized boolean isCancelled () {
            return finished;
        }

        private synchronized void finish (Alert alert) {
            // Whichever of completion or cancel arrives first wins; the other returns here.
            if (finished) return;
            finished = true;
            UploadScreen.this.finish(alert);
        }

        private synchronized void cancel () {
            if (finished) return;
            finished = true;
            Alert alert = new Alert("Cancelled", "User cancelled upload", null, AlertType.INFO);
            alert.setTimeout(1000);
            UploadScreen.this.finish(alert);
        }

        /**
         * Upload data to site. (overriden)
         */
        public void run () {
            Alert alert;

            try {
                alert = upload(url);
            } catch (IOException e) {
                e.printStackTrace();
                alert = new Alert("Error", "Failed to connect. Check you have reception and web access is enabled.", null, AlertType.ERROR);
            } catch (SecurityException e) {
                // A SecurityException means the platform refused the connection. The explanatory
                // message is shown only when installUrl is set and does not start with the
                // expected site prefix.
                if (installUrl == null || installUrl.startsWith("http://appsite.example")) {
                    alert = errorAlert(e);
                } else {
                    alert = new Alert("Cannot Connect", "This version of Expense Man cannot upload data because it was not installed from appsite.example.  Please visit appsite.example to obtain a version which can upload data.", null, AlertType.INFO);
                }
            } catch (Exception e) {
                alert = errorAlert(e);
            }

            // Null means the user cancelled, and cancel has already shown its alert.
            if (alert == null) return;

            alert.setTimeout(Alert.FOREVER);

            finish(alert);
        }

        /**
         * Uploading actual uploading operation.
         *
         * @param uploadUrl URL to upload data to
         * @return feedback alert to display. (null if cancelled)
         * @throws IOException on communication error
         */
        private Alert upload (String uploadUrl) throws IOException {
            HttpConnection connection = (HttpConnection) Connector.open(uploadUrl);

            // Describe request
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0");
            String version = "0.8";
            DataOutputStream out = new DataOutputStream(connection.openDataOutputStream());
            // writeUTF sends a two-byte length and then the version characters, ahead of the
            // expense data.
            out.writeUTF(version);

            // This is the only cancel check: once past it, all expenses are written even if the
            // user cancels.
            if (isCancelled()) {
                connection.close();
                return null;
            }

            // Add expenses
            Expense[] allExpenses = Database.loadAllExpenses();
            // The count goes first, then each expense writes its own fields.
            out.writeInt(allExpenses.length);
            for (int i = 0; i < allExpenses.length; i++) {
                allExpenses[i].write(out);
            }

            // See what got returned
            Alert result;
            // Asking for the response code moves the connection to the connected state, which
            // sends the request if it has not been sent yet.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                result = new Alert("Error", "Error - unexpected response from server: " + connection.getResponseCode() + " (" + connection.getResponseMessage() + ")", null, AlertType.ERROR);
            } else {
                InputStream in = connection.openInputStream();
                InputStreamReader reader = new InputStreamReader(in);

                // The first character of the body is the status code and the rest is the message.
                // An empty body gives -1, which falls through to the generic error.
                int responseCode = reader.read();
                StringBuffer responseMessage = new StringBuffer();
                int c;
                for (c = reader.read(); c != -1; c = reader.read()) {
                    responseMessage.append((char) c);
                }
                reader.close();
                String response = responseMessage.toString();

                if (responseCode == 'R') {
                    // R means the message is a new URL, and the whole upload, including every
                    // expense, is repeated there.
                    return upload(response);
                } else {
                    if (responseCode == 'S')
                        result = new Alert("Success", response, null, AlertType.CONFIRMATION);
                    else {
                        if (responseCode != 'F') {
                            response = "Error - unexpected response from Expense Man server";
                        }
                        result = new Alert("Error", response, null, AlertType.ERROR);
                    }
                }
            }

            // Close down
            connection.close();
            return result;
        }


    }

}
