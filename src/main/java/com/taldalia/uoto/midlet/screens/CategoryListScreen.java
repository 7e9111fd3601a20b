/*
 * Lists the days in the summary store, labelling each row with its date and the number of expenses
 * it holds. It keeps that store and the list in step as expenses are added, moved or deleted.
 * Selecting a day opens an ExpenseRecordsScreen for that day's ids, and the edit screen then calls
 * addRecord, updateSelected and deleteRecord. The last row asks for confirmation and then wipes
 * the database. build runs lazily; refresh can run it ahead of time and swallows any failure.
 */
package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.DateUtil;
import com.taldalia.uoto.midlet.data.CategoryStore;
import com.taldalia.uoto.midlet.data.Database;
import com.taldalia.uoto.midlet.data.Expense;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * One row per date in the summary storage, then a fixed "[Удалить всё]" row that stays last. Row i
 * of dayList matches entry i of storage, so every insert, set and delete must hit both at the
 * same index.
 */
public class CategoryListScreen extends BaseScreen
{
	List dayList;

	private CategoryStore storage;

	private ConfirmScreen confirmScreen;

	private ExpenseRecordsScreen recordsScreen;

	private ExpenseEditScreen editScreen;

	public CategoryListScreen(ExpenseEditScreen editScreen)
	{
		this.editScreen = editScreen;
	}

	protected void onEnter(Object input)
	{
		build();
	}

	protected Displayable getView()
	{
		return dayList;
	}

	protected void onCommand(Command c)
	{
		if (c == backCommand)
		{
			showAlert(null);
		} else if (c == List.SELECT_COMMAND)
		{
			// The delete-all row is always last, so its index is size - 1.
			if (dayList.getSelectedIndex() == dayList.size() - 1)
			{
				confirmScreen = new ConfirmScreen();
				openChild(confirmScreen, "Вы уверены что хотите удалить всё?");
			} else
			{
				int selected = dayList.getSelectedIndex();
				// The row index is also the storage index.
				byte[] rec = (byte[]) storage.getValueAt(selected);

				recordsScreen = new ExpenseRecordsScreen(editScreen);
				recordsScreen.loadRecords(rec);
				openChild(recordsScreen, null);
			}
		}
	}

	private synchronized void build()
	{
		// Built only once. Later calls do nothing until refresh clears dayList after a failed
		// build.
		if (dayList != null)
		{
			return;
		}

		dayList = new List("Редакт. Затрат", List.IMPLICIT);

		storage = Database.loadSummary();

		int sz = storage.size();
		for (int i = 0; i < sz; i++)
		{
			byte[] bytes = (byte[]) storage.getValueAt(i);
			insertRow(i, bytes);
		}
		dayList.append("[Удалить всё]", null);

		addCommands(new Command[] { backCommand });
	}

	// A summary record is a date short followed by one short per expense id
	private void insertRow(int position, byte[] bytes)
	{
		int date = DateUtil.readShort(bytes, 0);
		// Two bytes of date, then two per id: an 8-byte record gives (8 - 2) / 2 = 3 expenses.
		int length = (bytes.length - 2) / 2;
		dayList.insert(position, formatLabel(date, length), null);
	}

	public synchronized void addRecord(int id, Expense expense)
	{
		build();

		int date = expense.getDate();
		int position = storage.indexOfDate(date);
		if (position == -1)
		{
			// A day not yet stored gets a 4-byte record: the date short, then this first id.
			byte[] bytes = new byte[4];
			DateUtil.writeShort(date, bytes, 0);
			DateUtil.writeShort(id, bytes, 2);

			int key = Database.saveRecord(bytes, Database.SUMMARY_STORE);

			// insertSortedBytes returns the index where the record landed, and the row goes in at
			// that same index so list and storage stay aligned; that index is never past the
			// delete-all row.
			int insertAt = storage.insertSortedBytes(key, bytes);
			insertRow(insertAt, bytes);
		} else
		{
			byte[] rec = (byte[]) storage.getValueAt(position);
			// For a day already stored, the id is appended and the record is rewritten under its
			// existing key.
			byte[] appended = appendId(rec, id);

			int key = storage.getKeyAt(position);
			Database.updateRecord(key, appended, Database.SUMMARY_STORE);

			storage.putRecord(position, key, appended);

			int length = (appended.length - 2) / 2;
			dayList.set(position, formatLabel(date, length), null);
		}
	}

	private String formatLabel(int date, int length)
	{
		return "" + DateUtil.formatDayMonthYear(date) + "  (" + length + ")";
	}

	/**
	 * Returns a copy two bytes shorter with the first id short equal to id removed; the date
	 * short at offset 0 is copied, not compared. Throws IllegalArgumentException when no id
	 * matches.
	 */
	private byte[] removeId(byte[] rec, int id)
	{
		byte[] result = new byte[rec.length - 2];

		int pos = 0;
		for (int i = 0; i < rec.length; i += 2)
		{
			int value = DateUtil.readShort(rec, i);
			if (i > 0 && value == id)
			{
				System.arraycopy(rec, i + 2, result, pos, result.length - pos);
				return result;
			}
			result[pos] = rec[pos];
			result[pos + 1] = rec[pos + 1];
			pos += 2;
		}
		throw new IllegalArgumentException();
	}

	private byte[] appendId(byte[] rec, int id)
	{
		byte[] result = new byte[rec.length + 2];
		System.arraycopy(rec, 0, result, 0, rec.length);
		// Big-endian: id 300 is written as 0x01 then 0x2C.
		result[rec.length] = (byte) (0xff & (id >> 8));
		result[rec.length + 1] = (byte) (0xff & id);
		return result;
	}

	public void updateSelected(int id, Expense expense)
	{
		// Relies on the selected row being the day that currently holds id.
		int selected = dayList.getSelectedIndex();
		byte[] rec = (byte[]) storage.getValueAt(selected);

		int date = DateUtil.readShort(rec, 0);
		if (date != expense.getDate())
		{
			// The date changed, so the id moves from the old day to the new one. deleteRecord may
			// drop the old row and clear the records screen, so the new day is looked up again,
			// selected and reloaded into it.
			deleteRecord(id);
			addRecord(id, expense);

			int position = storage.indexOfDate(expense.getDate());
			dayList.setSelectedIndex(position, true);
			rec = (byte[]) storage.getValueAt(position);
			recordsScreen.loadRecords(rec);
		} else
		{
			recordsScreen.loadRecords(rec);
		}
	}

	public void deleteRecord(int id)
	{
		int selected = dayList.getSelectedIndex();
		byte[] rec = (byte[]) storage.getValueAt(selected);

		rec = removeId(rec, id);
		int key = storage.getKeyAt(selected);
		int length = (rec.length - 2) / 2;
		// When the last id is gone, the day's record and row are removed, and loadRecords(null)
		// makes the records screen pass the next result up past itself.
		if (length == 0)
		{
			Database.deleteRecord(key, Database.SUMMARY_STORE);
			storage.removeAt(selected);
			dayList.delete(selected);
			recordsScreen.loadRecords(null);
		} else
		{
			Database.updateRecord(key, rec, Database.SUMMARY_STORE);
			storage.putRecord(selected, key, rec);

			int date = DateUtil.readShort(rec, 0);
			dayList.set(selected, formatLabel(date, length), null);
			recordsScreen.loadRecords(rec);
		}
	}

	public synchronized void refresh()
	{
		try
		{
			Thread.yield();
			build();
		} catch (Exception e)
		{
			// Clearing dayList lets the next build start over.
			dayList = null;
		}
	}

	protected void onResult(BaseScreen child, Alert alert, Object result)
	{
		// ConfirmScreen returns its message on OK and null on reset, so a non-null result means
		// delete everything.
		if (child == confirmScreen && result != null)
		{
			Database.deleteAll();
			storage = new CategoryStore();

			// Removes every day row, leaving only the delete-all row at index 0.
			while (dayList.size() > 1)
			{
				dayList.delete(0);
			}

			successAlert.setString("Затраты Удалены");
			alert = successAlert;

			dayList.setSelectedIndex(0, true);
		}
		super.onResult(child, alert, result);
	}
}
