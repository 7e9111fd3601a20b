/*
 * Edits one expense through a five-row list (amount, date, category, memo, and Save or Delete),
 * where each row opens a child screen. A new expense first runs as a wizard: amount, then
 * category, then the list with Save selected. Cancelling the amount step discards it, and
 * cancelling the category step returns to amount. For a stored expense, each child's non-null
 * result is written to the expense store and mirrored into the list screen at once.
 */
package com.taldalia.uoto.midlet.screen;

import com.taldalia.uoto.midlet.data.Expense;
import com.taldalia.uoto.midlet.data.Database;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Screen to create or edit a single expense.
 */

public class ExpenseEditScreen extends BaseScreen {

	private boolean cancelShown;
	private List fieldList;
	private Expense expense;
	/**
	 * True while the new-expense wizard runs; it makes onChildResult treat amount and category
	 * results as wizard steps.
	 */
	private boolean backPending;
	
	/**
	 * Record id of the expense being edited, set by the picker before opening and reset to 0 when
	 * editing ends.
	 */
	int expenseId;
	
	/* 
	 * Child Screens
	 */
	
	private ExpenseListScreen listScreen;
	private CategoryNameForm memoScreen;
	private DateScreen dateScreen;
	private CategoryListScreen categoryScreen;
	private AmountScreen amountScreen;
	
	ConfirmScreen confirmScreen;
	
	public ExpenseEditScreen(CategoryListScreen categoryScreen) {
		this.categoryScreen = categoryScreen;
	}
	
	/**
	 * @param expenseId the expenseId
	 */
	
	public void setExpenseId(int expenseId) {
		this.expenseId = expenseId;
	}
	
	protected void onChildResult(BaseScreen child, Alert success, Object result) {
		// A confirm screen returns its message text on Ok and null on Cancel, so a non-null result
		// here means delete.
		if (child == confirmScreen && result != null) {
			
			/* delete expense */
			Database.deleteRecord(expenseId, Database.EXPENSES_STORE);

			/* remove from list screen */
			listScreen.removeExpense(expenseId);
			success = successAlert;
			success.setString("Expense Deleted");
			finishEditing(success);
			return;
		} else if (backPending) {
			if (child == amountScreen) {
				/* after the first screen move to the category */
				if (result == null) {
					backPending = false;
					finishEditing(success);
					return;
				} else {
					openScreen(categoryScreen, expense);
					return;
				}
			} else if (child == categoryScreen) {
				if (result == null) {
					/* back to the first screen */
					openScreen(amountScreen, expense);
					return;
				} else {
					/* continue to edit */
					backPending = false;
					// Selects the Save row so the user can save straight after the category step.
					fieldList.setSelectedIndex(4, true);
				}
			}
		} else {
			if (child == memoScreen) {
				if (memoScreen.isSubmitted()) {
					String memo = memoScreen.getText();
					expense.setNote(memo.length()==0 ? null : memo);
				}
			}
		}
		
		refreshFields();
		// A new expense is only written when Save is picked, while changes to a stored one are
		// saved as soon as a child returns a non-null result.
		if (!expense.isNew()) {
			if (result != null) {
				Database.updateRecord(expenseId, expense.toBytes(), Database.EXPENSES_STORE);
				listScreen.replaceExpense(expenseId, expense);
				if (child==amountScreen) {
					successAlert.setString("Expense Amount Saved");
				} else if (child==dateScreen) {
					successAlert.setString("Expense Date Saved");
				} else if (child==categoryScreen) {
					successAlert.setString("Expense Category Saved");
				} else if (child==memoScreen) {
					successAlert.setString("Expense Memo Saved");
				}
				success = successAlert;
			}
		}
		
		// Date, memo and confirm screens are built fresh for each use, so they are dropped here;
		// the amount and category screens are kept and reused.
		confirmScreen = null;
		dateScreen = null;
		memoScreen = null;

		super.onChildResult(child, success, result);
	}
	
	protected void showCurrent() {
		// Runs after init on start. For a new expense the field list is not shown yet, and the
		// wizard opens the amount screen instead.
		if (expense.isNew()) {
			backPending = true;
			openScreen(amountScreen, expense);
		} else {
			backPending = false;
			super.showCurrent();
		}
	}

	protected void init(Object arg) {
		ensureCreated();
		if (arg == null) {
			expense = Database.newExpense();
		} else {
			expense = (Expense)arg;
		}
		refreshFields();
		
		if (!expense.isNew()) {
			fieldList.setTitle("Edit Expense");
			fieldList.set(4, "[Delete]", null);
			switchCommands(true);
		} else {
			fieldList.setTitle("New Expense");
			fieldList.set(4, "[Save]", null);
			switchCommands(false);
		}
		
		fieldList.setSelectedIndex(0, true);
	}

	/**
	 * @param showCancel showCancel
	 */
	
	private void switchCommands(boolean showCancel) {
		// The flag ends up true when Back is on the list and false when Cancel is, so a stored
		// expense gets Back and a new one keeps Cancel.
		if (showCancel == cancelShown) return;
		if (cancelShown) {
			fieldList.removeCommand(backCommand);
			fieldList.addCommand(cancelCommand);
		} else {
			fieldList.removeCommand(cancelCommand);
			fieldList.addCommand(backCommand);
		}
		cancelShown = showCancel;
	}

	protected void onCommand(Command command) {
		if (command == backCommand || command == cancelCommand) {
			finishEditing(null);
		} else if (command == selectCommand || command == List.SELECT_COMMAND) {
			// Row order must match refreshFields and init: 0 amount, 1 date, 2 category, 3 memo, 4
			// save or delete.
			switch (fieldList.getSelectedIndex()) {
			case 0 :
				openScreen(amountScreen, expense);
				break;
			case 1 :
				dateScreen = new DateScreen();
				openScreen(dateScreen, expense);
				break;
			case 2 :
				openScreen(categoryScreen, expense);
				break;
			case 3 :
				memoScreen = 
					new CategoryNameForm(
							"Expense Memo", 
							null
					);
				memoScreen.setDefaultText(expense.getNote());
				openScreen(memoScreen, null);
				break;
			case 4 :
				
				/* delete or save */
				if (expense.isNew()) {

					/* save expense */
					int newExpenseId = Database.saveRecord(expense.toBytes(), Database.EXPENSES_STORE);
					listScreen.saveExpense(newExpenseId, expense);
					successAlert.setString("Expense Saved");
					finishEditing(successAlert);
				} else {
					/* delete confirm */
					confirmScreen = new ConfirmScreen();
					openScreen(confirmScreen, "Are you sure you want to delete this expense?");
				}
				break;
			}
		}
	}

	private void refreshFields() {
		fieldList.set(0, "Amount: " + expense.getFormattedAmount(), null);
		fieldList.set(1, "Date: " + expense.getFormattedDate(), null);
		fieldList.set(2, "Catgy: " + truncate(expense.getDescription(), 23), null);
		fieldList.set(3, "Memo: " + truncate(expense.getNote(), 23), null);
	}
	
	private void finishEditing(Alert result) {
		// State is cleared before close because close runs the caller's onChildResult straight
		// away.
		this.expense = null;
		this.expenseId = 0;
		
		confirmScreen = null;
		dateScreen = null;
		memoScreen = null;
		
		close(result);
	}

	protected Displayable getDisplayable() {
		return fieldList;
	}

	private synchronized void ensureCreated() {
		// amountScreen doubles as the built flag. tryEnsureCreated sets it back to null on
		// failure, so a later call builds everything again.
		if (amountScreen != null) return;
		
		/* create child screens */
		amountScreen = new AmountScreen();
		
		Thread.yield();
		
		/* create main screen */
		this.fieldList = new List("", List.IMPLICIT);
		fieldList.append("", null);
		fieldList.append("", null);
		fieldList.append("", null);
		fieldList.append("", null);
		fieldList.append("", null);
		
		Thread.yield();
		addCommands(new Command[] {cancelCommand});
		cancelShown = false;
	}
	
	public synchronized void tryEnsureCreated() {
		try {
			ensureCreated();
		} catch (Exception e) {
			this.amountScreen = null;
		}
	}

	/**
	 * @return the listScreen
	 */
	
	public ExpenseListScreen getListScreen() {
		return listScreen;
	}

	/**
	 * @param listScreen the listScreen to set
	 */
	
	public void setListScreen(ExpenseListScreen listScreen) {
		this.listScreen = listScreen;
	}
}
