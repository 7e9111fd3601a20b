/*
 * Runs a stack of screens that share one Display. A screen opens a child with openChild, and the
 * child runs until it calls finish or showAlert; the parent then gets onResult with the child's
 * alert and result. Each screen links to its parent and to its open child, and only a screen with
 * a parent and no open child is active and handles commands. The root is started with start, which
 * makes it its own parent. All display changes go through setCurrent, which records the last alert
 * and view so that setSuspended(false) can show them again.
 */
package com.taldalia.uoto.midlet.screens;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen
{
	/**
	 * One alert shared by every screen; callers set its text just before passing it on, so the
	 * text from its most recent use is what shows.
	 */
	protected static final Alert successAlert = new Alert("Успех", "", null, AlertType.CONFIRMATION);
	static
	{
		// Closes itself after 1000 ms.
		successAlert.setTimeout(1000);
	}

	private static Display display;

	protected static final Command selectCommand = new Command("Выбор", Command.ITEM, 1);

	protected static final Command backCommand = new Command("Назад", Command.BACK, 1);

	protected static Command okCommand = new Command("Ok", Command.OK, 2);

	protected static Command resetCommand = new Command("Сброс", Command.BACK, 1);

	protected static Command[] listCommands = new Command[] { selectCommand, backCommand };

	protected static Command[] formCommands = new Command[] { okCommand, backCommand };

	protected static Displayable currentDisplayable;

	protected static Alert lastAlert;

	private BaseScreen parentScreen;

	private BaseScreen childScreen;

	private static boolean suspended;

	protected final void showAlert(Alert alert)
	{
		finish(alert, null);
	}

	/**
	 * The parent is called back before parentScreen is cleared, so this screen still counts as
	 * active during the parent's onResult.
	 */
	protected final void finish(Alert alert, Object result)
	{
		if (!isActive())
			throw new IllegalStateException();
		parentScreen.onChildClosed(this, alert, result);
		parentScreen = null;
	}

	protected final void openChild(BaseScreen child, Object input)
	{
		if (!isActive())
		{
			throw new IllegalStateException();
		}
		// Set before entering the child, so this screen is inactive while the child runs and its
		// command handler ignores input.
		this.childScreen = child;
		child.enter(this, input);
	}

	protected final void start(Object input)
	{
		if (isActive())
		{
			throw new IllegalStateException();
		}
		this.enter(this, input);
	}

	private final void enter(BaseScreen parent, Object input)
	{
		if (isActive())
		{
			throw new IllegalStateException();
		}
		this.parentScreen = parent;

		onEnter(input);
		show();
	}

	protected void show()
	{
		setCurrent(null, getView());
	}

	protected abstract void onEnter(Object input);

	public final boolean isActive()
	{
		// A null parent means the screen was never entered or has finished; a non-null child means
		// another screen is on top.
		return parentScreen != null && childScreen == null;
	}

	private void onChildClosed(BaseScreen child, Alert alert, Object result)
	{
		// A parent with an open child is never active, so being active here means this screen
		// opened no child.
		if (isActive())
			throw new IllegalStateException();
		if (child != this.childScreen)
			throw new IllegalStateException("Не мой ребенок");
		this.childScreen = null;

		onResult(child, alert, result);
	}

	protected void onResult(BaseScreen child, Alert alert, Object result)
	{
		setCurrent(alert, getView());
	}

	protected static void setCurrent(Alert alert, Displayable d)
	{
		// While suspended the display is left alone, but the pair is still recorded below.
		if (!suspended)
		{
			if (alert == null)
			{
				display.setCurrent(d);
			} else
			{
				display.setCurrent(alert, d);
			}
		}
		currentDisplayable = d;
		lastAlert = alert;
	}

	protected abstract Displayable getView();

	protected void addCommands(Command[] commands)
	{
		Displayable d = getView();
		for (int i = 0; i < commands.length; i++)
		{
			d.addCommand(commands[i]);
		}
		d.setCommandListener(new CommandHandler());
	}

	protected abstract void onCommand(Command c);

	public static void setDisplay(Display display)
	{
		BaseScreen.display = display;
	}

	public static Alert errorAlert(Exception e)
	{
		e.printStackTrace();

		String msg = e.getMessage();
		if (msg == null)
		{
			msg = "Application Error: " + e.toString();
		}

		Alert alert = new Alert("Error", msg, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		return alert;
	}

	protected Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		} catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error loading image " + path);
		}
	}

	protected String truncate(String s, int max)
	{
		if (s == null)
		{
			s = "<пусто>";
		} else if (s.length() > max)
		{
			// Example: truncate("abcdef", 4) returns "abcd...", so the result can be up to three
			// characters longer than max.
			s = s.substring(0, max) + "...";
		}
		return s;
	}

	public static void setSuspended(boolean suspended)
	{
		BaseScreen.suspended = suspended;
		if (!suspended)
		{
			// Shows the last recorded alert again, over the recorded view.
			setCurrent(lastAlert, currentDisplayable);
		}
	}

	private class CommandHandler implements CommandListener
	{
		public void commandAction(Command c, Displayable d)
		{
			try
			{
				// Commands that arrive while another screen is on top, or after finish, are
				// dropped.
				if (!isActive())
					return;

				onCommand(c);
			} catch (Exception e)
			{
				// Any failure in onCommand becomes an error alert shown over this screen's own
				// view.
				BaseScreen.setCurrent(errorAlert(e), getView());
			}
		}
	}
}
