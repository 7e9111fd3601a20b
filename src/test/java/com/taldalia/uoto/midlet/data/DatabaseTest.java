/*
 * Checks that loading the summary fails when its records do not match the stored expenses.
 */
package com.taldalia.uoto.midlet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.taldalia.uoto.midlet.Phone;

/** Record stores need the emulator. */
public class DatabaseTest {

	@Test
	public void aSummaryThatDoesNotMatchTheExpensesIsRefused() throws Exception {
		Phone.start();
		Phone.newExpense(0, '1');
		assertEquals(1, Database.loadSummary().size());

		// Overwrites the summary with a record that no stored expense matches.
		Database.saveRecord(new byte[] { 0, 1, 0, 9 }, Database.SUMMARY_STORE);
		try {
			Database.loadSummary();
			fail();
		} catch (RuntimeException e) {
			assertEquals("Summary not correct!", e.getMessage());
		}
	}
}
