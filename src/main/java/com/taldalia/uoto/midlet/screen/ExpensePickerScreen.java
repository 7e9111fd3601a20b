/*
 * Lists the expenses of one day summary record and opens the shared edit screen for the one
 * picked. loadExpenses rebuilds the list and must run before the screen opens. The list screen
 * calls it again after edits, so the rebuilt list is what shows when editing returns. Passing null
 * empties it, and the screen then closes itself on the next child result.
 */
package com.taldalia.uoto.midlet.screen;

import com.taldalia.uoto.midlet.DateTimeUtil;
import com.taldalia.uoto.midlet.data.Expense;
import com.taldalia.uoto.midlet.data.Database;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the expenses of one day for picking one to edit.
 */

public class ExpensePickerScreen extends BaseScreen {
	private int[] expenseIds;
	private ExpenseEditScreen editScreen;
	private List itemList;

	public ExpensePickerScreen(ExpenseEditScreen editScreen) {
		this.editScreen = editScreen;
	}

	protected void init(Object arg) {
	}

	protected Displayable getDisplayable() {
		return itemList;
	}

	protected void onCommand(Command command) {
		if (command == backCommand) {
			close(null);
		} else if (command == List.SELECT_COMMAND) {
			int selectedIndex = itemList.getSelectedIndex();
			// The row index is used directly as an index into expenseIds, so Database.loadExpenses
			// must return expenses in the order of the ids given.
			int expenseId = expenseIds[selectedIndex];
			Expense expense = Database.loadExpense(expenseId);
			editScreen.setExpenseId(expenseId);
			openScreen(editScreen, expense);
		}
	}

	/**
	 * Load the expenses listed in a day summary record, or clear the list if null.
	 * @param data data
	 */
	
	public void loadExpenses(byte[] data) {
		
		if (data == null) {
			itemList = null;
		} else {
			int dayNumber = DateTimeUtil.readShort(data, 0);
			itemList = new List(DateTimeUtil.formatDayMonthYear(dayNumber), List.IMPLICIT);
			addCommands(new Command[] {
					backCommand
			});
			
			// Ids follow the two-byte day, two bytes each at offsets 2, 4, 6 and so on.
			expenseIds = new int[(data.length-2)/2];
			for (int i=0; i < expenseIds.length; i++) {
				expenseIds[i] = DateTimeUtil.readShort(data, 2+2*i);
			}
			
			Expense[] expenses = Database.loadExpenses(expenseIds);
			for (int i=0; i < expenses.length; i++) {
				itemList.append(describeExpense(expenses[i]), null);
			}
			itemList.setSelectedIndex(0, true);
		}
	}

	/**
	 * @param expense the expense
	 * @return short description for expense
	 */
	
	private String describeExpense(Expense expense) {
		String catgyName = expense.getDescription();
		if (expense.getCategoryId() == 0) catgyName = "<no catgy>";
		return
			truncate(catgyName, 23) + 
			": " +
			expense.getFormattedAmount();
	}

	protected void onChildResult(BaseScreen child, Alert result, Object arg) {
		if (itemList == null) {
			// The day's last expense is gone, so this screen closes too and passes the alert, such
			// as Expense Deleted, up to the list screen.
			closeWithResult(result, arg);
		} else {
			super.onChildResult(child, result, arg);
		}
	}
}
