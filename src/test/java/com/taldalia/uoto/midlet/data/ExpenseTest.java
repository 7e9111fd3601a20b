/*
 * Checks that an expense survives toBytes and the byte constructor, how dollars and cents carry
 * the sign, and the upper date limit.
 */
package com.taldalia.uoto.midlet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExpenseTest {

	@Test
	public void storedBytesComeBackTheSame() throws Exception {
		Expense expense = new Expense();
		expense.setDateAndTime(Expense.MAX_DATE, Expense.MAX_TIME);
		expense.setDollars(-1234);
		expense.setCents(5);
		expense.setNote("lunch");
		expense.setCategoryId(32767);
		// The description is not written by toBytes, so it comes back null.
		expense.setDescription("not stored");

		Expense back = new Expense(expense.toBytes());
		assertEquals(Expense.MAX_DATE, back.getDate());
		assertEquals(-1234, back.getDollars());
		assertEquals(5, back.getCents());
		assertEquals("lunch", back.getNote());
		assertEquals(32767, back.getCategoryId());
		assertNull(back.getDescription());

		back.setNote("");
		// An empty note is stored so that it reads back as null.
		assertNull(new Expense(back.toBytes()).getNote());
	}

	@Test
	public void dollarsAndCentsKeepTheSign() {
		Expense expense = new Expense();
		expense.setDollars(-12);
		expense.setCents(34);
		assertEquals("-12.34", expense.getFormattedAmount());
		// Cents are kept when only the dollars change, and the sign comes from the dollars.
		expense.setDollars(7);
		assertEquals("7.34", expense.getFormattedAmount());
		expense.setDollars(-7);
		expense.setCents(5);
		assertEquals(-7, expense.getDollars());
		assertEquals(5, expense.getCents());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aDateAfterMaxIsRefused() {
		new Expense().setDate(Expense.MAX_DATE + 1);
	}
}
