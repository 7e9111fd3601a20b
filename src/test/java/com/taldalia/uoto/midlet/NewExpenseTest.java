/*
 * Creates expenses through the new-expense flow and checks what the edit lists show: each day with
 * its expense count, and each expense as category and amount. The second test checks that leaving
 * the flow early stores nothing.
 */
package com.taldalia.uoto.midlet;

import static org.junit.Assert.assertArrayEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewExpenseTest {

	static final String TODAY = DateUtil.formatDayMonthYear(DateUtil.currentDayNumber());

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void storesTheExpenseAndItsDay() throws Exception {
		Phone.select("Expense Man!", 0);
		Phone.screen(null);
		// On a fresh amount these keys give 12.50: digits go into the dollars and "#" moves to the
		// cents.
		Phone.keys('1', '2', '#', '5', '0');
		Phone.command(null, "Ok");
		String category = Phone.rows("Категории")[1];
		Phone.select("Категории", 1);
		Phone.select("Новый Расход", "[Сохранить]");
		Phone.alert("Успех");
		Phone.newExpense(0, '3');

		Phone.select("Expense Man!", 1);
		assertArrayEquals(new String[] { TODAY + "  (2)", "[Удалить всё]" }, Phone.rows("Редакт. Затрат"));
		Phone.select("Редакт. Затрат", 0);
		// Rows keep the order the expenses were added, and category row 0 leaves an expense
		// without a category.
		assertArrayEquals(new String[] { category + ": 12.50", "<Нет кат-ии>: 3.00" }, Phone.rows(TODAY));
		Phone.command(TODAY, "Назад");
		Phone.command("Редакт. Затрат", "Назад");
	}

	@Test
	public void backOnTheAmountAndResetOnTheFieldsStoreNothing() throws Exception {
		Phone.select("Expense Man!", 1);
		String[] before = Phone.rows("Редакт. Затрат");
		Phone.command("Редакт. Затрат", "Назад");

		Phone.select("Expense Man!", 0);
		Phone.screen(null);
		Phone.keys('9');
		// Back on the amount canvas returns to the main menu without storing.
		Phone.command(null, "Назад");
		Phone.select("Expense Man!", 0);
		Phone.command(null, "Ok");
		Phone.select("Категории", 0);
		Phone.command("Новый Расход", "Сброс");
		Phone.select("Expense Man!", 1);
		assertArrayEquals(before, Phone.rows("Редакт. Затрат"));
		Phone.command("Редакт. Затрат", "Назад");
	}
}
