/*
 * Provides static access to the MIDP record stores for expenses, daily summaries and categories.
 * Each public method opens the store it needs, creating it if missing, does its work, closes the
 * store, and rethrows RecordStoreException as RuntimeException. Opening the category store also
 * seeds default records when the store looks newly created. Expense loading reads each record and
 * fills in the category name from the category store. loadSummary checks that the summary entries
 * add up to the number of stored expenses.
 */
package com.taldalia.uoto.midlet.data;

import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Database {
	//Uses persistent storage instead of database
	public static final String EXPENSES_STORE = "EXPS-002";

	public static final String SUMMARY_STORE = "SUMM-001";

	public static final String CATEGORY_STORE = "CATG-001";

	private Database() {
	}

	/**
	 * Timestamps taken before and after the open bracket it. A last-modified time inside that
	 * window, or zero, is treated as a freshly created store and gets seeded.
	 */
	private static RecordStore openStore(String name)
			throws RecordStoreException {
		long nowMillis = System.currentTimeMillis();
		RecordStore store = RecordStore.openRecordStore(name, true);
		long afterMillis = System.currentTimeMillis();
		// Compares references, so a name that is equal in text but is a different String object
		// skips seeding.
		if (name == CATEGORY_STORE) {
			long lastUpdate = store.getLastModified();
			// Check if the store was just created
			if ((lastUpdate >= nowMillis && lastUpdate <= afterMillis)
					|| lastUpdate == 0) {
				// Add the categories to the (empty) store
				byte[][] initialCategories = {
						{ 0, 4, 65, 117, 116, 111 },
						{ 0, 5, 66, 105, 108, 108, 115 },
						{ 0, 7, 67, 104, 97, 114, 105, 116, 121 },
						{ 0, 8, 67, 108, 111, 116, 104, 105, 110, 103 },
						{ 0, 6, 68, 105, 110, 105, 110, 103 },
						{ 0, 13, 69, 110, 116, 101, 114, 116, 97, 105, 110, 109,
								101, 110, 116 },
						{ 0, 5, 71, 105, 102, 116, 115 },
						{ 0, 9, 71, 114, 111, 99, 101, 114, 105, 101, 115 },
						{ 0, 7, 77, 101, 100, 105, 99, 97, 108 },
						{ 0, 4, 77, 105, 115, 99 }, { 0, 4, 82, 101, 110, 116 },
						{ 0, 6, 84, 114, 97, 118, 101, 108 }
						};
				// Each seed record is already in writeUTF layout, with a two-byte length followed
				// by that many bytes, so CategoryQuery.fromBytes can read it.
				for (int i = 0; i < initialCategories.length; i++) {
					store.addRecord(initialCategories[i], 0,
							initialCategories[i].length);
				}
			}
		}
		return store;
	}

	public static Expense newExpense() {
		return new Expense();
	}

	/**
	 * Categories are kept. If the first delete throws, the summary store is not deleted.
	 */
	public static void deleteAll() {
		try {
			RecordStore.deleteRecordStore(EXPENSES_STORE);
			RecordStore.deleteRecordStore(SUMMARY_STORE);
		} catch (RecordStoreException e) {
			throw new RuntimeException("Error deleting expenses: "
					+ e.getClass().getName());
		}
	}

	public static void deleteRecord(int key, String storeName) {
		try {
			RecordStore store = openStore(storeName);
			try {
				store.deleteRecord(key);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException("Error deleting expense: "
					+ e.getClass().getName());
		}
	}

	/**
	 * The result order follows the keys. A missing key raises a RecordStoreException, which is
	 * rethrown as RuntimeException once the stores are closed.
	 */
	public static Expense[] loadExpenses(int[] key) {
		Expense[] loaded = new Expense[key.length];
		try {
			RecordStore expenseStore = openStore(EXPENSES_STORE);
			RecordStore categoryStore = openStore(CATEGORY_STORE);
			try {
				for (int i = 0; i < key.length; i++) {
					loaded[i] = readExpense(expenseStore, categoryStore, key[i]);
				}
			} finally {
				expenseStore.closeRecordStore();
				categoryStore.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException("Error loading expense: "
					+ e.getClass().getName());
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return loaded;
	}

	public static Expense[] loadAllExpenses() {
		try {
			RecordStore expenseStore = openStore(EXPENSES_STORE);
			RecordStore categoryStore = openStore(CATEGORY_STORE);
			// The array is sized before enumerating. With no comparator, records come back in no
			// defined order.
			Expense[] loaded = new Expense[expenseStore.getNumRecords()];
			RecordEnumeration recordEnum = expenseStore.enumerateRecords(null,
					null, false);
			int i = 0;
			try {
				while (recordEnum.hasNextElement()) {
					loaded[i] = readExpense(expenseStore, categoryStore, recordEnum
							.nextRecordId());
					i++;
				}
			} finally {
				expenseStore.closeRecordStore();
				categoryStore.closeRecordStore();
			}
			return loaded;
		} catch (RecordStoreException e) {
			throw new RuntimeException("Error loading expense: "
					+ e.getClass().getName());
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	private static Expense readExpense(RecordStore expenseStore,
			RecordStore categoryStore, int key) throws IOException,
			RecordStoreException {
		Expense expense = new Expense(expenseStore.getRecord(key));
		// Record ids start at 1, so a category id of 0 means no category and no lookup is made.
		if (expense.getCategoryId() != 0) {
			try {
				expense.setDescription(CategoryQuery.fromBytes(categoryStore
						.getRecord(expense.getCategoryId())));
			} catch (InvalidRecordIDException e) {
				// Handle deleted categories
				expense.setCategoryId(0);
				expense.setDescription(null);
			}
		}
		return expense;
	}

	/**
	 * Returns the new record id, which is the key later passed to loadExpense, updateRecord and
	 * deleteRecord.
	 */
	public static int saveRecord(byte[] data, String storeName) {
		try {
			RecordStore store = openStore(storeName);
			int key = store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			return key;
		} catch (RecordStoreException e) {
			throw new RuntimeException("Error saving expense: "
					+ e.getClass().getName());
		}
	}

	public static void updateRecord(int key, byte[] data, String storeName) {
		try {
			RecordStore store = openStore(storeName);
			try {
				// setRecord replaces the whole record, so data must be the complete serialized
				// form.
				store.setRecord(key, data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException("Error saving expense: "
					+ e.getClass().getName());
		}
	}

	public static CategoryStore loadCategories() {
		try {
			RecordStore categoryStore = openStore(CATEGORY_STORE);
			CategoryStore categories = new CategoryStore();
			RecordEnumeration enm = categoryStore.enumerateRecords(null, null,
					false);
			while (enm.hasNextElement()) {
				int key = enm.nextRecordId();
				// Sorting here makes the result alphabetical whatever order the store returns.
				categories.insertSorted(key, CategoryQuery
						.fromBytes(categoryStore.getRecord(key)));
				// Yielding after each record lets other threads run during a long load.
				Thread.yield();
			}
			categoryStore.closeRecordStore();
			return categories;
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static CategoryStore loadSummary() {
		try {
			RecordStore summaryStore = openStore(SUMMARY_STORE);
			CategoryStore summary = new CategoryStore();
			int total = 0;
			RecordEnumeration enm = summaryStore.enumerateRecords(null, null,
					false);
			while (enm.hasNextElement()) {
				int key = enm.nextRecordId();
				byte[] data = summaryStore.getRecord(key);
				// A summary record is a two-byte date followed by two bytes per listed expense, so
				// an 8-byte record counts 3.
				total += (data.length - 2) / 2;
				summary.insertSortedBytes(key, data);
				Thread.yield();
			}
			summaryStore.closeRecordStore();
			// A mismatch means the summary store and the expense store have diverged, and the load
			// fails rather than returning a partial view.
			if (total != countRecords(EXPENSES_STORE)) {
				throw new RuntimeException("Summary not correct!");
			} else {
				return summary;
			}
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public static Expense loadExpense(int key) {
		// Shares the open and close handling of the batch path, so a missing key fails the same
		// way.
		return loadExpenses(new int[] { key })[0];
	}
	
	public static int countRecords(String storeName) {
		try {
			// Opening creates a missing store, so an absent store counts 0.
			RecordStore store = openStore(storeName);
			int count = store.getNumRecords();
			store.closeRecordStore();
			return count;
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
