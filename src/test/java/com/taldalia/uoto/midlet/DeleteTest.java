/*
 * Deletes expenses through the edit screens and checks both the day's rows and the list of days. A
 * day leaves the list together with its last expense, and "[Удалить всё]" clears every day. Each
 * test backs out of the edit list so the next one starts on the main menu.
 */
package com.taldalia.uoto.midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.taldalia.uoto.midlet.data.Database;

public class DeleteTest {

	static final String TODAY = DateUtil.formatDayMonthYear(DateUtil.currentDayNumber());

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Opens the first expense of today, asks to delete it and confirms.
	 */
	private static void deleteFirstOfToday() throws InterruptedException {
		Phone.select(TODAY, 0);
		Phone.select("Редакт. Расхода", "[Удалить]");
		Phone.command("Подтвердить", "Ok");
		assertEquals("Затраты Удалены", Phone.alert("Успех"));
	}

	@Test
	public void deletesAnExpenseAndItsDayWithTheLast() throws Exception {
		Phone.newExpense(0, '1');
		Phone.newExpense(0, '2');
		Phone.select("Expense Man!", 1);
		Phone.select("Редакт. Затрат", 0);
		Phone.select(TODAY, 0);
		Phone.select("Редакт. Расхода", "[Удалить]");
		// Reset on the confirmation keeps the expense; only a later Ok deletes.
		Phone.command("Подтвердить", "Сброс");
		Phone.command("Редакт. Расхода", "Назад");

		deleteFirstOfToday();
		assertArrayEquals(new String[] { "<Нет кат-ии>: 2.00" }, Phone.rows(TODAY));
		deleteFirstOfToday();
		assertArrayEquals(new String[] { "[Удалить всё]" }, Phone.rows("Редакт. Затрат"));
		Phone.command("Редакт. Затрат", "Назад");
	}

	@Test
	public void deletesAnIdEqualToItsDayNotTheDay() throws Exception {
		Phone.newExpense(0, '1');
		Phone.newExpense(0, '2');
		// Reads the unsigned short at byte 4 of the first summary record and uses it as the day
		// the expenses are moved to, so that stored value and the day number are equal.
		int id = DateUtil.readShort((byte[]) Database.loadSummary().getValueAt(0), 4);
		String day = DateUtil.formatDayMonthYear(id);
		Phone.select("Expense Man!", 1);
		// Moves today's two expenses to that day, one on each pass.
		for (int i = 0; i < 2; i++) {
			Phone.select("Редакт. Затрат", 0);
			Phone.select(TODAY, 0);
			Phone.setDate(id);
			Phone.alert("Успех");
			Phone.command("Редакт. Расхода", "Назад");
			Phone.command(day, "Назад");
		}
		Phone.select("Редакт. Затрат", 0);
		Phone.select(day, 1);
		Phone.select("Редакт. Расхода", "[Удалить]");
		Phone.command("Подтвердить", "Ok");
		assertEquals("Затраты Удалены", Phone.alert("Успех"));
		// Row 1 is deleted and the 1.00 expense stays, so the day remains with a count of one.
		assertArrayEquals(new String[] { "<Нет кат-ии>: 1.00" }, Phone.rows(day));
		Phone.command(day, "Назад");
		assertArrayEquals(new String[] { day + "  (1)", "[Удалить всё]" }, Phone.rows("Редакт. Затрат"));
		// Clears what this test stored so later tests find an empty list.
		Phone.select("Редакт. Затрат", "[Удалить всё]");
		Phone.command("Подтвердить", "Ok");
		Phone.alert("Успех");
		Phone.command("Редакт. Затрат", "Назад");
	}

	@Test
	public void deletesAll() throws Exception {
		Phone.newExpense(0, '1');
		Phone.select("Expense Man!", 1);
		Phone.select("Редакт. Затрат", "[Удалить всё]");
		Phone.command("Подтвердить", "Ok");
		assertEquals("Затраты Удалены", Phone.alert("Успех"));
		assertArrayEquals(new String[] { "[Удалить всё]" }, Phone.rows("Редакт. Затрат"));
		Phone.command("Редакт. Затрат", "Назад");
	}
}
