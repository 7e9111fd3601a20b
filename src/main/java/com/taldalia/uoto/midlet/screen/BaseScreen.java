package com.taldalia.uoto.midlet.screen;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Base class for screens that open child screens and return a result
 * to the screen that opened them.
 */

public abstract class BaseScreen {
	
	/*
	 * The display...
	 */
	
	private static Display display;

	/*
	 * Alert shown after a successful operation...
	 */
	
	protected final static Alert successAlert = new Alert("Success", "", null, AlertType.CONFIRMATION);
	
	static {
		// The alert is shown for one second. It is shared by all screens, so its text is set just
		// before each use.
		successAlert.setTimeout(1000);
	}
	
	/*
	 * Select command...
	 */
	
	protected final static Command selectCommand = new Command("Select", Command.ITEM, 1);
	
	/*
	 * Back navigation buttons...
	 */
	
	protected final static Command backCommand = new Command("Back", Command.BACK, 1);
	protected static Command okCommand = new Command("Ok", Command.OK, 2);
	protected static Command cancelCommand = new Command("Cancel", Command.BACK, 1);
	
	/*
	 * Command arrays...
	 */
	
	protected static Command[] selectBackCommands = 
		new Command[] {selectCommand, backCommand};
	protected static Command[] okBackCommands =
		new Command[] {okCommand, backCommand};
	
	/*
	 * Last screen and alert shown, restored when the display is resumed
	 */
	
	protected static Displayable lastDisplayable;
	protected static Alert lastAlert;
	
	/*
	 * Abstract methods to implement...
	 */
	
	protected abstract void init(Object arg);
	protected abstract Displayable getDisplayable();
	protected abstract void onCommand(Command command);
	
	/**
	 * Parent that initiated the activity in this screen, or null if not started by anyone,
	 * or already closed.
	 */
	
	private BaseScreen caller;
	
	/**
	 * Current child screen opened, or null.
	 */
	
	private BaseScreen child;
	
	/**
	 * Start the activity.
	 * @param arg arg
	 */
	
	protected final void start(Object arg) {
		// A root screen becomes its own caller, which makes isActive true.
		if (isActive()) throw new IllegalStateException();
		startFrom(this, arg);
	}
	
	private final void startFrom(BaseScreen caller, Object arg) {
		if (isActive()) throw new IllegalStateException();
		this.caller = caller;
		init(arg);
		showCurrent();
	}
	
	protected void showCurrent() {
		showDisplay(null, getDisplayable());
	}
	
	/**
	 * @return true if the screen is in progress
	 */
	
	public final boolean isActive() {
		// Active means started and not waiting on a child. Only an active screen handles commands,
		// opens children or closes.
		return (caller != null) && (child == null);
	}

	private static boolean suspended;
	
	/**
	 * @param success optional success message, or null
	 */

	protected final void close(Alert success) {
		closeWithResult(success, null);
	}

	protected final void closeWithResult(Alert success, Object result) {
		if (!isActive()) throw new IllegalStateException();
		// The caller is notified before this.caller is cleared. During that callback this screen
		// still counts as active and cannot be started again.
		caller.onChildClosed(this, success, result);
		this.caller = null;
	}
	
	private void onChildClosed(BaseScreen child, Alert success, Object arg) {
		if (isActive()) throw new IllegalStateException();
		// Only the child opened through openScreen may report back.
		if (child != this.child) throw new IllegalStateException("Not my child");
		// child is cleared before onChildResult so that the handler can open another child at
		// once.
		this.child = null;
		onChildResult(child, success, arg);
	}
	
	protected void onChildResult(BaseScreen child, Alert success, Object arg) {
		showDisplay(success, getDisplayable());
	}

	protected final void openScreen(BaseScreen child, Object arg) {
		if (!isActive()) throw new IllegalStateException();
		// child is set before startFrom so that this screen is already inactive while the child
		// initialises.
		this.child = child;
		child.startFrom(this, arg);
	}
	
	private class CommandHandler implements CommandListener {
		public void commandAction(Command command, Displayable screen) {
			try {
				// Commands that arrive while a child is open, or after closing, are ignored.
				if (!isActive()) return;
				onCommand(command);
			} catch (Exception err) {
				// Any exception from a command is shown as an error alert over the same screen
				// instead of reaching the platform.
				showDisplay(errorAlert(err), getDisplayable());
			}
		}
	}

	protected static void showDisplay(Alert alert, Displayable screen) {
		// While suspended nothing is shown, but the screen and alert are still recorded so that
		// setSuspended(false) can restore them.
		if (!suspended) {
			if (alert == null) {
				display.setCurrent(screen);
			} else {
				display.setCurrent(alert, screen);
			}
		}
		lastDisplayable = screen;
		lastAlert = alert;
	}
	
	protected void addCommands(Command[] commands) {
		Displayable screen = getDisplayable();
		for (int i=0; i < commands.length; i++) {
			screen.addCommand(commands[i]);
		}
		// A Displayable has a single listener, so each call replaces the previous one.
		screen.setCommandListener(new CommandHandler());
	}

	public static void setDisplay(Display display) {
		BaseScreen.display = display;
	}

	/**
	 * Convert an exception to an error Alert.
	 * @param e exception to expose as an error
	 * @return alert to display
	 */
	
	public static Alert errorAlert(Exception e) {
		e.printStackTrace();
		String message = e.getMessage();
		if (message==null) {
			message = "Application Error: " + e.toString();
		}
		Alert alert = new Alert("Error", message, null, AlertType.ERROR);
		// FOREVER keeps the error on screen until the user dismisses it.
		alert.setTimeout(Alert.FOREVER);
		return alert;
	}

	/**
	 * @param imageTitle the resource path to the image, such as "/arrow_down.png"
	 * @return the image
	 * @throws RuntimeException if the image is missing
	 */
	
	protected Image loadImage(String imageTitle) {
		Image image;
		try {
			image = Image.createImage(imageTitle);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error loading image " + imageTitle);
		}
		return image;
	}

	/**
	 * Truncate the string, which may be null, to the maximum length.
	 * @param value the value
	 * @param maxLength the maximum lenth
	 * @return the truncated string, or "<none>" if null
	 */
	
	protected String truncate(String value, int maxLength) {
		if (value == null) {
			value = "<none>";
		} else if (value.length() > maxLength) {
			// A 30-character value with maxLength 23 becomes 23 characters plus "...", 26 in all.
			value = value.substring(0, maxLength) + "...";
		}
		return value;
	}

	/**
	 * @param b true to suspend display
	 */
	
	public static void setSuspended(boolean b) {
		suspended = b;
		if (!suspended) {
			showDisplay(lastAlert, lastDisplayable);
		}
	}
}
