/*
 * Lists the expenses of one day, read from a summary record made of a date short followed by
 * expense id shorts. Selecting a row loads that expense and opens the shared edit screen on it.
 */
package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.DateUtil;
import com.taldalia.uoto.midlet.data.Database;
import com.taldalia.uoto.midlet.data.Expense;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ExpenseRecordsScreen extends BaseScreen
{
	private List recordList;

	private ExpenseEditScreen editScreen;

	/**
	 * Row i shows the expense whose id is recordIds[i].
	 */
	private int[] recordIds;

	public ExpenseRecordsScreen(ExpenseEditScreen editScreen)
	{
		this.editScreen = editScreen;
	}

	protected void onCommand(Command c)
	{
		if (c == backCommand)
		{
			showAlert(null);
		} else if (c == List.SELECT_COMMAND)
		{
			int selected = recordList.getSelectedIndex();
			int expenseId = recordIds[selected];

			Expense expense = Database.loadExpense(expenseId);
			editScreen.setExpenseId(expenseId);

			openChild(editScreen, expense);
		}
	}

	public void loadRecords(byte[] rec)
	{
		if (rec == null)
		{
			recordList = null;
		} else
		{
			int date = DateUtil.readShort(rec, 0);

			recordList = new List(DateUtil.formatDayMonthYear(date), List.IMPLICIT);
			// Each load makes a new List, so commands and the listener are attached again; this
			// must come after the assignment, since getView returns recordList.
			addCommands(new Command[] { backCommand });

			recordIds = new int[(rec.length - 2) / 2];
			for (int i = 0; i < recordIds.length; i++)
			{
				recordIds[i] = DateUtil.readShort(rec, 2 + 2 * i);
			}

			Expense[] expenses = Database.loadExpenses(recordIds);
			for (int i = 0; i < expenses.length; i++)
			{
				Expense expense = expenses[i];
				recordList.append(formatRecord(expense), null);
			}

			recordList.setSelectedIndex(0, true);
		}
	}

	public void onEnter(Object input)
	{
	}

	protected Displayable getView()
	{
		return recordList;
	}

	private String formatRecord(Expense expense)
	{
		String category = expense.getDescription();
		// A category id of 0 is shown as having no category.
		if (expense.getCategoryId() == 0)
		{
			category = "<Нет кат-ии>";
		}

		return truncate(category, 23) + ": " + expense.getFormattedAmount();
	}

	protected void onResult(BaseScreen child, Alert alert, Object result)
	{
		// loadRecords(null) marked this day as gone, so the result goes straight on to the parent
		// instead of showing an empty view.
		if (recordList == null)
		{
			finish(alert, result);
		} else
		{
			super.onResult(child, alert, result);
		}
	}
}
