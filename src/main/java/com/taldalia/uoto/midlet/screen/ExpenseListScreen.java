/*
 * Shows one row per day from the summary store, labelled with date and expense count, above a
 * final [Delete All] row. Each summary record is a two-byte day number followed by two bytes per
 * expense id, most significant byte first. List row i and store index i describe the same day, and
 * each change updates the summary database, the in-memory store and the list row together.
 * Selecting a day builds a picker for its ids, which is kept so later edits can refresh it.
 */
package com.taldalia.uoto.midlet.screen;

import com.taldalia.uoto.midlet.DateTimeUtil;
import com.taldalia.uoto.midlet.data.CategoryStore;
import com.taldalia.uoto.midlet.data.Expense;
import com.taldalia.uoto.midlet.data.Database;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * A list of all days that have expenses, with the expense count of each day.
 */

public class ExpenseListScreen extends BaseScreen {

	private CategoryStore store;
	/**
	 * Also serves as the loaded flag: ensureLoaded does nothing once it is set, and
	 * tryEnsureLoaded clears it on failure.
	 */
	List expenseList;

	/*
	 * Child screens...
	 */
	
	private ExpenseEditScreen editScreen;
	private ExpensePickerScreen pickerScreen;
	private ConfirmScreen confirmScreen;
	
	public ExpenseListScreen(ExpenseEditScreen editScreen) {
		this.editScreen = editScreen;
	}
	
	protected void init(Object arg) {
		ensureLoaded();
	}
	
	protected Displayable getDisplayable() {
		return expenseList;
	}

	protected void onCommand(Command command) {
		if (command == backCommand) {
			close(null);
		} else if (command == List.SELECT_COMMAND) {
			// The last row is always [Delete All], since data rows are inserted before it.
			if (expenseList.getSelectedIndex() == expenseList.size()-1) {
				confirmScreen = new ConfirmScreen();
				openScreen(confirmScreen, "Are you sure you want to delete all expenses?");
			} else {
				/* get expenses for the current row */
				int index = expenseList.getSelectedIndex();
				byte[] expenseIds = (byte[])store.getValueAt(index);
				pickerScreen = new ExpensePickerScreen(editScreen);
				pickerScreen.loadExpenses(expenseIds);
				openScreen(pickerScreen, null);
			}
		}
	}
	
	private synchronized void ensureLoaded() {
		if (expenseList != null) return;
		
		/* create screen components */
		expenseList = new List("Edit Expenses", List.IMPLICIT);

		/* load data */
		store = Database.loadSummary();
		int count = store.size();
		for (int i=0; i < count; i++) {
			byte[] data = (byte[])store.getValueAt(i);
			insertRow(i, data);
		}
		
		expenseList.append("[Delete All]", null);
		
		addCommands(new Command[] {backCommand});
	}

	/**
	 * @param i index
	 * @param data data
	 */
	
	private void insertRow(int i, byte[] data) {
		int dayNumber = DateTimeUtil.readShort(data, 0);
		// Example: a 6-byte record holds a day and two ids, so the count is 2.
		int expenseCount = (data.length-2)/2;
		expenseList.insert(i, rowLabel(dayNumber, expenseCount), null);
	}

	/**
	 * Record the expense under its day and update the screen.
	 */
	
	public synchronized void saveExpense(int expenseId, Expense expense) {
		ensureLoaded();
		int dayNumber = expense.getDate();
		// A result of -1 means no row exists for that day, so a new 4-byte record holding the day
		// and this one id is created.
		int rowNumber = store.indexOfDate(dayNumber);
		byte[] expenseIds;
		if (rowNumber == -1) {
			expenseIds = new byte[4];
			DateTimeUtil.writeShort(dayNumber, expenseIds, 0);
			DateTimeUtil.writeShort(expenseId, expenseIds, 2);
			int summaryId = Database.saveRecord(expenseIds, Database.SUMMARY_STORE);
			// The store gives the sorted position, and the list row goes at that same index so
			// rows stay aligned.
			rowNumber = store.insertSortedBytes(summaryId, expenseIds);
			insertRow(rowNumber, expenseIds);
		} else {
			expenseIds = (byte[])store.getValueAt(rowNumber);
			expenseIds = appendEntry(expenseIds, expenseId);
			int id = store.getKeyAt(rowNumber);
			Database.updateRecord(id, expenseIds, Database.SUMMARY_STORE);
			store.putRecord(rowNumber, id, expenseIds);
			int expenseCount = (expenseIds.length-2)/2;
			expenseList.set(rowNumber, rowLabel(dayNumber, expenseCount), null);
		}
	}

	/**
	 * @param dayNumber the day of the expense
	 * @param count the count of expense
	 * @return a suitable summary label
	 */
	
	private String rowLabel(int dayNumber, int count) {
		return
			DateTimeUtil.formatDayMonthYear(dayNumber) +
			"  (" + count + ")";
	}
	
	private byte[] removeEntry(byte[] data, int expenseId) {
		byte[] result = new byte[data.length-2];
		
		// Steps through two-byte entries; offset 0 is the day, so it is never matched. Example:
		// removing b from [day, a, b] copies day and a, then finds b at offset 4 with nothing left
		// to copy. Only the first match is removed, and an id that is not present ends in an
		// exception.
		for (int i=0; i < data.length; i += 2) {
			int entry = DateTimeUtil.readShort(data, i);
			if (i > 0 && entry == expenseId) {
				System.arraycopy(data, i+2, result, i, result.length-i);
				return result;
			}
			result[i] = data[i];
			result[i+1] = data[i+1];
		}
		
		throw new IllegalArgumentException();
	}
	
	private byte[] appendEntry(byte[] data, int expenseId) {
		byte[] appended = new byte[data.length+2];
		System.arraycopy(data, 0, appended, 0, data.length);
		// Same big-endian layout as writeShort, so ids must fit in 0 .. 65535.
		appended[data.length] = (byte)(0xFF & (expenseId >> 8));
		appended[data.length+1] = (byte)(0xFF & expenseId);
		
		return appended;
	}

	/**
	 * Replace the expense in the picker screen.
	 * @param expenseId expenseId
	 * @param expense the expense
	 */
	
	public void replaceExpense(int expenseId, Expense expense) {
		
		/* load current */
		int rowNumber = expenseList.getSelectedIndex();
		// The selected row is still the day the picker was opened from, so the edited expense is
		// taken to be listed there.
		byte[] expenseIds = (byte[])store.getValueAt(rowNumber);
		
		/* same or different day? */
		int expenseDate = DateTimeUtil.readShort(expenseIds, 0);
		if (expenseDate == expense.getDate()) {
			pickerScreen.loadExpenses(expenseIds);
		} else {
			// A changed date moves the id: it is removed from the old day's record, which may
			// delete that row, then filed under the new day. The picker is then reloaded with the
			// new day's ids.
			removeExpense(expenseId);
			saveExpense(expenseId, expense);
			rowNumber = store.indexOfDate(expense.getDate());
			expenseIds = (byte[])store.getValueAt(rowNumber);
			pickerScreen.loadExpenses(expenseIds);
		}
	}
	
	/**
	 * Remove the expense from the screen.
	 * @param expenseId expenseId
	 */
	
	public void removeExpense(int expenseId) {
		int rowNumber = expenseList.getSelectedIndex();
		byte[] expenseIds = (byte[])store.getValueAt(rowNumber);
		expenseIds = removeEntry(expenseIds, expenseId);
		
		int id = store.getKeyAt(rowNumber);
		int expenseCount = (expenseIds.length-2)/2;
		// A day left with no expenses loses its summary record and row. The picker is also
		// emptied, which makes it close when its child returns.
		if (expenseCount == 0) {
			Database.deleteRecord(id, Database.SUMMARY_STORE);
			store.removeAt(rowNumber);
			expenseList.delete(rowNumber);
			pickerScreen.loadExpenses(null);
		} else {
			Database.updateRecord(id, expenseIds, Database.SUMMARY_STORE);
			store.putRecord(rowNumber, id, expenseIds);
			int dayNumber = DateTimeUtil.readShort(expenseIds, 0);
			expenseList.set(rowNumber, rowLabel(dayNumber, expenseCount), null);
			pickerScreen.loadExpenses(expenseIds);
		}
	}

	public synchronized void tryEnsureLoaded() {
		/* let other threads run first */
		try {
			Thread.yield();
			ensureLoaded();
		} catch (Exception e) {
			this.expenseList = null;
		}
	}
	
	/**
	 * Deletes all expenses once the user has confirmed it.
	 */
	
	protected void onChildResult(BaseScreen child, Alert result, Object arg) {
		if (child == confirmScreen && arg != null) {
			Database.deleteAll();
			store = new CategoryStore();
			// Removes every row but the last, [Delete All], which is then selected.
			while (expenseList.size() > 1) {
				expenseList.delete(0);
			}
			result = successAlert;
			result.setString("Expenses Deleted");
			
			/* reset selection */
			expenseList.setSelectedIndex(0, true);
		}
		
		super.onChildResult(child, result, arg);
	}
}
