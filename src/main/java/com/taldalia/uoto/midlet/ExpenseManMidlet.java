/*
 * Starts the application: on the first startApp call it hands the display to BaseScreen, builds
 * the main menu controller from the version, upload address and install address, shows the menu,
 * and queues this object's run on the display's event thread. On later startApp calls the
 * controller already exists, so only the shared suspended flag is cleared; pauseApp sets that
 * flag. The first run starts the controller on a background thread, and a second run destroys the
 * MIDlet.
 */
package com.taldalia.uoto.midlet;

import com.taldalia.uoto.midlet.screens.BaseScreen;
import com.taldalia.uoto.midlet.screens.MainMenuScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ExpenseManMidlet extends MIDlet implements Runnable {

    private Thread thread;
    private MainMenuScreen controller;

    protected void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        BaseScreen.setDisplay(display);
        if (controller == null) {
        	String version = getAppProperty("MIDlet-Version");
        	String uploadServletUrl = "http://uploads.example/servlet/com.taldalia.uoto.web.servlet.UploadServlet";
        	String installUrl = getAppProperty("MIDlet-Jar-URL");
        	controller = new MainMenuScreen(this, version, uploadServletUrl, installUrl);    
        	controller.showMenu();
        	// callSerially runs this object's run only after pending repaints are serviced, so the
        	// menu can be drawn before the worker thread starts.
        	display.callSerially(this);
        } else {
            BaseScreen.setSuspended(false);
        }
    }

    protected void pauseApp() {
        BaseScreen.setSuspended(true);
        notifyPaused();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }

    /**
     * Synchronized so that two calls cannot both see thread as null.
     */
    public synchronized void run() {
        if (thread == null) {
            thread = new Thread(controller);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        } else {
            notifyDestroyed();
        }
    }
}
