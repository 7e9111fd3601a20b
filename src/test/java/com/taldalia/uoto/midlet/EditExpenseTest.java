/*
 * Edits each field of a stored expense in turn, and each change is confirmed by its own success
 * alert. A date past Expense.MAX_DATE is refused and its form stays open. A valid new date moves
 * the expense out of today into that day's list.
 */
package com.taldalia.uoto.midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.taldalia.uoto.midlet.data.Expense;

public class EditExpenseTest {

	private static final String EDIT = "Редакт. Расхода";

	@Test
	public void eachFieldIsSavedAndANewDateMovesTheExpense() throws Exception {
		Phone.start();
		Phone.newExpense(0, '5');
		Phone.newExpense(0, '3');
		String today = DateUtil.formatDayMonthYear(DateUtil.currentDayNumber());
		Phone.select("Expense Man!", 1);
		Phone.select("Редакт. Затрат", 0);
		Phone.select(today, 0);

		Phone.select(EDIT, 0);
		// Starting from 5.00, the digit 7 overwrites the first dollar digit, giving 7.00.
		Phone.keys('7');
		Phone.command(null, "Ok");
		assertEquals("Сохраненна Сумма Расхода", Phone.alert("Успех"));
		Phone.select(EDIT, 2);
		String category = Phone.rows("Категории")[2];
		Phone.select("Категории", 2);
		assertEquals("Сохраненна Категория Расхода", Phone.alert("Успех"));

		Phone.setDate(Expense.MAX_DATE + 1);
		assertEquals("Date cannot be after 2099", Phone.alert("Error"));
		// The refused date leaves the form open, so Back is needed to return.
		Phone.command("Expense Date", "Назад");

		int day = 19000;
		Phone.setDate(day);
		assertEquals("Сохраненна Дата Расхода", Phone.alert("Успех"));
		Phone.select(EDIT, 3);
		((TextBox) Phone.screen("Расход памяти")).setString("lunch");
		Phone.command("Расход памяти", "Ok");
		assertEquals("Расход памяти Сохранен", Phone.alert("Успех"));
		Phone.command(EDIT, "Назад");

		String dayTitle = DateUtil.formatDayMonthYear(day);
		assertArrayEquals(new String[] { category + ": 7.00" }, Phone.rows(dayTitle));
		Phone.select(dayTitle, 0);
		assertArrayEquals(new String[] { "Сумма:7.00", "Дата:" + dayTitle, "Кат-ия:" + category,
				"Пам.:lunch", "[Удалить]" }, Phone.rows(EDIT));
		Phone.command(EDIT, "Назад");
		Phone.command(dayTitle, "Назад");
		// Today keeps the untouched 3.00 expense and the moved one makes a second day, each with
		// one expense.
		assertArrayEquals(new String[] { today + "  (1)", dayTitle + "  (1)", "[Удалить всё]" }, Phone.rows("Редакт. Затрат"));
	}
}
