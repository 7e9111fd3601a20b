/*
 * Starts the MIDlet, checks the main menu rows, and checks that the exit command destroys it.
 */
package com.taldalia.uoto.midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	@Test
	public void startsOnMainMenuAndExits() throws Exception {
		Phone.start();
		assertArrayEquals(new String[] { "Новый Расход", "Редакт. Затраты", "Категории",
				"Загрузка данных", "О продукте" }, Phone.rows("Expense Man!"));

		Phone.command("Expense Man!", "Выход");
		// Waits at most five seconds for the MIDlet to stop being current before asserting that it
		// has.
		long end = System.currentTimeMillis() + 5000;
		// The emulator starts its launcher once the MIDlet is destroyed.
		while (MIDletBridge.getCurrentMIDlet() instanceof ExpenseManMidlet
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ExpenseManMidlet);
	}
}
