/*
 * Drives the category list through the emulator in Russian: adding with its empty and duplicate
 * refusals, renaming and deleting, and creating a category from the expense's category picker.
 * Each test starts and ends on the main menu so that the next one can open it again.
 */
package com.taldalia.uoto.midlet;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

public class CategoryTest {

	private static final String LIST = "Категории";

	private static final String NAME = "Имя Категории";

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/** Types a name into the open name box and gives Ok. */
	private static void enterName(String name) throws InterruptedException {
		((TextBox) Phone.screen(NAME)).setString(name);
		Phone.command(NAME, "Ok");
	}

	/**
	 * Compares every row but the last against a case-insensitive sort of the same rows, so an
	 * added or renamed name must land in its place.
	 */
	private static void assertSorted(String[] rows) {
		String[] names = Arrays.copyOf(rows, rows.length - 1);
		String[] sorted = names.clone();
		Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		assertEquals(Arrays.asList(sorted), Arrays.asList(names));
	}

	@Test
	public void addsSortedAndRefusesEmptyAndExistingNames() throws Exception {
		Phone.select("Expense Man!", 2);
		String existing = Phone.rows(LIST)[0];
		Phone.select(LIST, "[Новая Категория]");
		enterName("");
		assertEquals("Имя Категории не может быть пустым", Phone.alert("Error"));
		// The upper-cased copy must be refused, and the message names the category in its stored
		// spelling.
		enterName(existing.toUpperCase());
		assertEquals("Категория '" + existing + "' уже существует", Phone.alert("Error"));
		enterName("Hobby");
		assertEquals("Категория Сохранена", Phone.alert("Успех"));
		assertSorted(Phone.rows(LIST));
		// Throws if no row starts with "Hobby".
		Phone.indexOf(Phone.list(LIST), "Hobby");
		Phone.command(LIST, "Назад");
	}

	@Test
	public void renamesAndDeletes() throws Exception {
		Phone.select("Expense Man!", 2);
		Phone.select(LIST, "[Новая Категория]");
		enterName("Aardvark");
		Phone.alert("Успех");
		Phone.select(LIST, "Aardvark");
		Phone.select("Aardvark", "Переименовать");
		enterName("Zebra");
		assertEquals("Сохр. кат-ия", Phone.alert("Успех"));
		assertSorted(Phone.rows(LIST));

		Phone.select(LIST, "Zebra");
		Phone.select("Zebra", "Удалить");
		// Deleting asks for confirmation on a screen titled with the category name, and only Ok
		// there deletes it.
		Phone.command("Zebra", "Ok");
		assertEquals("Категория Удалена", Phone.alert("Успех"));
		assertEquals(-1, Arrays.asList(Phone.rows(LIST)).indexOf("Zebra"));
		Phone.command(LIST, "Назад");
	}

	@Test
	public void aNewCategoryWhilePickingIsTheExpensesCategory() throws Exception {
		Phone.select("Expense Man!", 0);
		// The amount screen is a Canvas with no title; Ok on the untouched amount goes on to the
		// category picker.
		Phone.command(null, "Ok");
		Phone.select(LIST, "[Новая Категория]");
		enterName("Picked");
		// Row 2 of the new expense form shows the category, so the name just created becomes the
		// expense's category.
		assertEquals("Кат-ия:Picked", Phone.rows("Новый Расход")[2]);
		Phone.command("Новый Расход", "Сброс");
		Phone.screen("Expense Man!");
	}
}
