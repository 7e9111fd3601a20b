package com.taldalia.uoto.midlet;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test driver: starts the MIDlet in MicroEmulator without a window, as the README starts it, and
 * works its screens as a user does. The emulator is static, so one MIDlet runs per JVM.
 */
public final class Phone {

	private static final long WAIT_MILLIS = 10000;

	private Phone() {
	}

	public static void start() throws Exception {
		System.setProperty("microedition.locale", "ru-RU");
		System.setProperty("microedition.profiles", "MIDP-2.0");
		Headless.main(new String[] { "--appclassloader", "system",
				"com.taldalia.uoto.midlet.ExpenseManMidlet", "--propertiesjad", "ExpenseMan.jad" });
		screen("Expense Man!");
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the current screen, not an alert, has this title; a Canvas has none. */
	public static Displayable screen(String title) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (true) {
			Displayable d = display().getCurrent();
			if (d != null && !(d instanceof Alert)
					&& (title == null ? d.getTitle() == null : title.equals(d.getTitle()))) {
				return d;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected screen '" + title + "', showing "
						+ (d == null ? null : d.getTitle()));
			}
			Thread.sleep(10);
		}
	}

	public static List list(String title) throws InterruptedException {
		return (List) screen(title);
	}

	/**
	 * Waits for an alert with this title and returns its text once it has gone: a timed alert is
	 * left to time out, one shown until dismissed is dismissed.
	 */
	public static String alert(String title) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		Displayable d = display().getCurrent();
		while (!(d instanceof Alert) || !title.equals(d.getTitle())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected alert '" + title + "', showing "
						+ (d == null ? null : d.getTitle()));
			}
			Thread.sleep(10);
			d = display().getCurrent();
		}
		Alert alert = (Alert) d;
		if (alert.getTimeout() == Alert.FOREVER) {
			display().commandAction(Alert.DISMISS_COMMAND, alert);
		}
		while (display().getCurrent() == alert) {
			Thread.sleep(10);
		}
		return alert.getString();
	}

	/** Waits for the screen with this title to offer the command with this label, and gives it. */
	public static void command(String title, String label) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (true) {
			Displayable d = screen(title);
			Vector commands = display().getCurrentUI().getCommandsUI();
			for (int i = 0; i < commands.size(); i++) {
				Command c = ((CommandUI) commands.elementAt(i)).getCommand();
				if (c.getLabel().equals(label) && display().getCurrent() == d) {
					display().commandAction(c, d);
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no command '" + label + "' on " + title);
			}
			Thread.sleep(10);
		}
	}

	/** Picks a row of the List with this title. */
	public static void select(String title, int row) throws InterruptedException {
		List list = list(title);
		list.setSelectedIndex(row, true);
		display().commandAction(List.SELECT_COMMAND, list);
	}

	/** Picks the first row of the List with this title that starts with the text. */
	public static void select(String title, String text) throws InterruptedException {
		select(title, indexOf(list(title), text));
	}

	public static int indexOf(List list, String text) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).startsWith(text)) {
				return i;
			}
		}
		throw new AssertionError("no row '" + text + "' in " + list.getTitle());
	}

	public static String[] rows(String title) throws InterruptedException {
		List list = list(title);
		String[] rows = new String[list.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getString(i);
		}
		return rows;
	}

	/** Presses the keys and waits until the display has handled them. */
	public static void keys(int... keyCodes) throws InterruptedException {
		for (int i = 0; i < keyCodes.length; i++) {
			display().keyPressed(keyCodes[i]);
		}
		final CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await();
	}

	/** On the open expense, picks the date row and gives the date field this day, then Ok. */
	public static void setDate(int day) throws InterruptedException {
		select("Редакт. Расхода", 1);
		((DateField) ((Form) screen("Expense Date")).get(0)).setDate(DateUtil.dateOfDay(day));
		command("Expense Date", "Ok");
	}

	/** Stores a new expense: keys on the amount screen, Ok, a category row, then [Сохранить]. */
	public static void newExpense(int categoryRow, int... amountKeys) throws InterruptedException {
		select("Expense Man!", 0);
		screen(null);
		keys(amountKeys);
		command(null, "Ok");
		select("Категории", categoryRow);
		select("Новый Расход", 4);
		alert("Успех");
		screen("Expense Man!");
	}
}
