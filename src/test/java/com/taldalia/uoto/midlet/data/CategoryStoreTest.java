/*
 * Checks the sorted key-value store on its own: names sort ignoring case, byte records sort by the
 * day in their first short, and entries are found by key or by day.
 */
package com.taldalia.uoto.midlet.data;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CategoryStoreTest {

	@Test
	public void namesSortIgnoringCaseWithTiesAfter() {
		CategoryStore store = new CategoryStore();
		store.insertSorted(1, "bills");
		store.insertSorted(2, "Auto");
		// Names equal ignoring case go after the existing one, so "BILLS" lands at 2, after
		// "bills".
		assertEquals(2, store.insertSorted(3, "BILLS"));
		assertEquals(Arrays.asList("Auto", "bills", "BILLS"), store.getValues());
		assertEquals(0, store.indexOfKey(2));
	}

	@Test
	public void daySummariesAreNewestFirstAndFoundByDay() {
		CategoryStore store = new CategoryStore();
		store.insertSortedBytes(10, new byte[] { 0, 5, 0, 1 });
		store.insertSortedBytes(11, new byte[] { 0, 9, 0, 2 });
		// Records sort newest day first; a second record with day 5 goes after the first one.
		assertEquals(2, store.insertSortedBytes(12, new byte[] { 0, 5, 0, 3 }));
		assertEquals(11, store.getKeyAt(0));
		// Gives the first record with day 5.
		assertEquals(1, store.indexOfDate(5));
		assertEquals(-1, store.indexOfDate(7));
	}

	@Test
	public void aStoreLoadedEmptyHasNoValues() {
		assertEquals(0, new CategoryStore().getValues().size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aMissingKeyIsRefused() {
		new CategoryStore().indexOfKey(1);
	}
}
