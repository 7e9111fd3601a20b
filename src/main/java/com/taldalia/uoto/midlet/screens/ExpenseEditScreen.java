/*
 * Edits one expense through a five-row list: the amount, date, category and note rows each open a
 * child screen, and row 4 saves a new expense or asks to delete an existing one. A new expense
 * first steps through the amount and category screens before the list appears. For an existing
 * expense, each child that returns a non-null result has the change written to the expenses store
 * at once and passed to the CategoryListScreen. That screen must be set with setListScreen before
 * use, and expenseId must be set before an existing expense is opened.
 */
package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.data.Database;
import com.taldalia.uoto.midlet.data.Expense;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ExpenseEditScreen extends BaseScreen
{
	int expenseId;

	private List fieldList;

	private CategoryNameScreen memoScreen;

	private ExpenseDateScreen dateScreen;

	private CategoryScreen2 categoryScreen;

	private ExpenseFormScreen amountScreen;

	private CategoryListScreen listScreen;

	ConfirmScreen deleteScreen;

	private Expense expense;

	private boolean pendingReturn;

	private boolean deleteMode;

	public void setExpenseId(int expenseId)
	{
		this.expenseId = expenseId;
	}

	protected void onResult(BaseScreen child, Alert alert, Object result)
	{
		if (child == deleteScreen && result != null)
		{
			// Removes the expense itself, then its id from the day summary;
			// listScreen.deleteRecord relies on that day's row still being selected.
			Database.deleteRecord(expenseId, Database.EXPENSES_STORE);
			listScreen.deleteRecord(expenseId);

			successAlert.setString("Затраты Удалены");
			close(successAlert);

			return;
		} else if (pendingReturn)
		{
			// Wizard step: a cancelled amount ends the whole edit, and a confirmed amount moves on
			// to the category.
			if (child == amountScreen)
			{
				if (result == null)
				{
					pendingReturn = false;
					close(alert);
					return;
				} else
				{
					openChild(categoryScreen, expense);
					return;
				}
			} else if (child == categoryScreen)
			{
				if (result == null)
				{
					// A cancelled category goes back to the amount.
					openChild(amountScreen, expense);
					return;
				} else
				{
					pendingReturn = false;
					// Wizard done: the cursor goes to row 4 so the next select saves.
					fieldList.setSelectedIndex(4, true);
				}
			}
		} else if (child == memoScreen && memoScreen.isPending())
		{
			String note = memoScreen.getText();
			// An empty note is stored as null.
			expense.setNote(note.length() == 0 ? null : note);
		}

		updateFields();
		// New expenses are saved only from row 4; existing ones are saved after each change.
		if (!expense.isNew() && result != null)
		{
			Database.updateRecord(expenseId, expense.toBytes(), Database.EXPENSES_STORE);
			listScreen.updateSelected(expenseId, expense);

			if (child == amountScreen)
			{
				successAlert.setString("Сохраненна Сумма Расхода");
			} else if (child == dateScreen)
			{
				successAlert.setString("Сохраненна Дата Расхода");
			} else if (child == categoryScreen)
			{
				successAlert.setString("Сохраненна Категория Расхода");
			} else if (child == memoScreen)
			{
				successAlert.setString("Расход памяти Сохранен");
			}
			alert = successAlert;
		}

		// These three are created for each use, so they are dropped once their result is handled;
		// amountScreen and categoryScreen are kept and reused.
		deleteScreen = null;
		dateScreen = null;
		memoScreen = null;

		super.onResult(child, alert, result);
	}

	protected void show()
	{
		if (expense.isNew())
		{
			// A new expense walks through amount and category before the field list is shown
			pendingReturn = true;
			openChild(amountScreen, expense);
		} else
		{
			pendingReturn = false;
			super.show();
		}
	}

	public ExpenseEditScreen(CategoryScreen2 categoryScreen)
	{
		this.categoryScreen = categoryScreen;
	}

	public void onEnter(Object input)
	{
		buildScreen();

		if (input == null)
		{
			expense = Database.newExpense();
		} else
		{
			expense = (Expense) input;
		}
		updateFields();

		if (!expense.isNew())
		{
			fieldList.setTitle("Редакт. Расхода");
			fieldList.set(4, "[Удалить]", null);
			setDeleteMode(true);
		} else
		{
			fieldList.setTitle("Новый Расход");
			fieldList.set(4, "[Сохранить]", null);
			setDeleteMode(false);
		}
		fieldList.setSelectedIndex(0, true);
	}

	private void setDeleteMode(boolean delete)
	{
		if (delete == this.deleteMode)
			return;

		// deleteMode still holds the old value here: leaving delete mode swaps back for reset, and
		// entering it swaps reset for back.
		if (deleteMode)
		{
			fieldList.removeCommand(backCommand);
			fieldList.addCommand(resetCommand);
		} else
		{
			fieldList.removeCommand(resetCommand);
			fieldList.addCommand(backCommand);
		}

		this.deleteMode = delete;
	}

	protected void onCommand(Command c)
	{
		if (c == backCommand || c == resetCommand)
		{
			close(null);
		} else if (c == selectCommand || c == List.SELECT_COMMAND)
		{
			switch (fieldList.getSelectedIndex())
			{
			case 0:
				openChild(amountScreen, expense);
				break;
			case 1:
				dateScreen = new ExpenseDateScreen();
				openChild(dateScreen, expense);
				break;
			case 2:
				openChild(categoryScreen, expense);
				break;
			case 3:
				memoScreen = new CategoryNameScreen("Расход памяти", null);
				memoScreen.setText(expense.getNote());
				openChild(memoScreen, null);
				break;
			case 4:
				if (expense.isNew())
				{
					// The key the store returns becomes the id recorded in the day summary.
					int id = Database.saveRecord(expense.toBytes(), Database.EXPENSES_STORE);
					listScreen.addRecord(id, expense);
					successAlert.setString("Расход Сохранен");
					close(successAlert);
				} else
				{
					deleteScreen = new ConfirmScreen();
					openChild(deleteScreen, "Вы уверены что хотите удалить этот расход?");
				}
				break;
			}
		}
	}

	private void updateFields()
	{
		fieldList.set(0, "Сумма:" + expense.getFormattedAmount(), null);
		fieldList.set(1, "Дата:" + expense.getFormattedDate(), null);
		// Example: a 30-character description shows as its first 23 characters plus "...".
		fieldList.set(2, "Кат-ия:" + truncate(expense.getDescription(), 23), null);
		fieldList.set(3, "Пам.:" + truncate(expense.getNote(), 23), null);
	}

	private void close(Alert alert)
	{
		// Clears the per-expense state so the next entry starts fresh.
		expense = null;
		expenseId = 0;
		deleteScreen = null;
		dateScreen = null;
		memoScreen = null;
		showAlert(alert);
	}

	protected Displayable getView()
	{
		return fieldList;
	}

	private synchronized void buildScreen()
	{
		// amountScreen doubles as the built flag; ensureInit clears it after a failure so the
		// build runs again.
		if (amountScreen == null)
		{
			amountScreen = new ExpenseFormScreen();
			Thread.yield();

			fieldList = new List("", List.IMPLICIT);
			fieldList.append("", null);
			fieldList.append("", null);
			fieldList.append("", null);
			fieldList.append("", null);
			fieldList.append("", null);
			Thread.yield();

			addCommands(new Command[] { resetCommand });
			deleteMode = false;
		}
	}

	public synchronized void ensureInit()
	{
		try
		{
			buildScreen();
		} catch (Exception e)
		{
			amountScreen = null;
		}
	}

	public CategoryListScreen getListScreen()
	{
		return listScreen;
	}

	public void setListScreen(CategoryListScreen listScreen)
	{
		this.listScreen = listScreen;
	}
}
