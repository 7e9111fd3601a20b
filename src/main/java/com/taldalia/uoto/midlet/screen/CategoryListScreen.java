/*
 * Shows the categories in store order with a trailing "[New Category]" row, and works in two modes
 * chosen by init's context. With an Expense it is a picker: a "<no category>" row goes on top, and
 * choosing a row writes that category onto the expense and closes with the expense as the result.
 * Without one, choosing a row opens a CategoryEditScreen to rename or delete it. List rows and
 * categoryStore entries stay parallel, offset by one while the no-category row is shown, and
 * toCategoryId, toListIndex and findInsertIndex apply that offset.
 */
package com.taldalia.uoto.midlet.screen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.taldalia.uoto.midlet.data.CategoryQuery;
import com.taldalia.uoto.midlet.data.CategoryStore;
import com.taldalia.uoto.midlet.data.Expense;
import com.taldalia.uoto.midlet.data.Database;

public class CategoryListScreen extends BaseScreen {
	List list;

	CategoryStore categoryStore;

	Expense editingExpense;

	CategoryNameForm nameForm;

	protected static final Command ADD_COMMAND = new Command("Add",
			Command.ITEM, 1);

	protected static final Command EDIT_COMMAND = new Command("Edit",
			Command.ITEM, 1);

	protected static final Command DELETE_COMMAND = new Command("Delete",
			Command.ITEM, 1);

	CategoryEditScreen editScreen;

	/**
	 * True while row 0 is the "<no category>" entry; every conversion between list and store
	 * indices adds or subtracts one based on it.
	 */
	boolean hasNoCategoryRow;

	protected Displayable getDisplayable() {
		return list;
	}

	public void init(Object ctx) {
		this.editingExpense = (Expense) ctx;

		// load items.
		loadCategories();

		if (this.editingExpense != null) {
			this.setNoCategoryRow(true);
			int expCat = editingExpense.getCategoryId();
			if (expCat != 0) {
				// Picking mode preselects the expense's current category; id 0 means none and maps
				// to the no-category row at index 0.
				list.setSelectedIndex(toListIndex(expCat), true);
			} else {
				list.setSelectedIndex(0, true);
			}
		} else {
			setNoCategoryRow(false);
			list.setSelectedIndex(0, true);
		}
	}

	protected void onCommand(Command cmd) {
		if (cmd == BaseScreen.backCommand) {
			this.editingExpense = null;
			close(null);
		} else if (cmd == BaseScreen.selectCommand
				|| cmd == List.SELECT_COMMAND) {
			// The last row is the "[New Category]" entry, because insertions land at a sorted
			// index no later than it.
			if (list.getSelectedIndex() == list.size() - 1) {
				nameForm = createNameForm();
				nameForm.setDefaultText("");
				openScreen(nameForm, null);
			} else if (editingExpense != null) {
				saveSelection(list.getSelectedIndex());
			} else {
				final int catId = toCategoryId(list.getSelectedIndex());
				this.nameForm = createNameForm();
				editScreen = new CategoryEditScreen(nameForm, this);
				String name = (String) categoryStore.getValueAt(list
						.getSelectedIndex());
				editScreen.setCategory(catId, name);
				openScreen(editScreen, null);
			}
		}
	}

	private CategoryNameForm createNameForm() {
		return new CategoryNameForm("Category Name",
				"Category name cannot be empty", "Category '", categoryStore
						.getValues(), "' already exists");
	}

	private boolean isNoCategoryRow() {
		return hasNoCategoryRow;
	}

	private void setNoCategoryRow(boolean value) {
		// Skipping an unchanged value stops repeated init calls from inserting a second row or
		// deleting a real category row.
		if (hasNoCategoryRow == value) {
			return;
		}
		if (hasNoCategoryRow) {
			list.delete(0);
		} else {
			list.insert(0, "<no category>", null);
		}
		hasNoCategoryRow = value;
	}

	private void saveSelection(int listIndex) {
		if (isNoCategoryRow() && listIndex == 0) {
			editingExpense.setCategoryId(0);
			editingExpense.setDescription(null);
		} else {
			editingExpense.setCategoryId(toCategoryId(listIndex));
			// The description is the row text as shown, that is, the name after truncate with 27.
			editingExpense.setDescription(list.getString(listIndex));
		}
		Expense exp = this.editingExpense;
		this.editingExpense = null;
		closeWithResult(null, exp);
	}

	public CategoryListScreen() {
	}

	protected void onChildResult(BaseScreen screen, Alert result,
			Object resultContext) {
		if (screen == this.nameForm && this.nameForm.isSubmitted()) {
			String name = nameForm.getText();
			byte[] data = new CategoryQuery(name).toBytes();
			int catId = Database.saveRecord(data, Database.CATEGORY_STORE);
			this.insertCategory(catId, name);
			if (this.editingExpense != null) {
				// insertCategory has just selected the new row, so in picking mode the new
				// category goes onto the expense straight away.
				this.saveSelection(list.getSelectedIndex());
			} else {
				successAlert.setString("Category Saved");
				showDisplay(successAlert, list);
			}
		} else {
			super.onChildResult(screen, result, resultContext);
		}
		// Both children are dropped after any result; a fresh form and edit screen are built on
		// the next selection.
		nameForm = null;
		editScreen = null;
	}

	/**
	 * Insert category id {@code id} with name {@code name} into the list in the
	 * correct position.
	 */
	public void insertCategory(int id, String name) {
		int index = findInsertIndex(id, name);
		list.insert(index, truncate(name, 27), null);
		list.setSelectedIndex(index, true);
	}

	public void updateCategory(int id, String newName) {
		// The store keeps the new name too, and both move to its sorted place.
		deleteCategory(id);
		insertCategory(id, newName);
	}

	public void deleteCategory(int id) {
		// find list item.
		int index = toListIndex(id);
		// This is reached from the edit screen, which opens only without an expense, so no offset
		// row is present and the list index equals the store index.
		categoryStore.removeAt(index);
		list.delete(index);
	}

	private synchronized void loadCategories() {
		if (list != null)
			return; // already loaded.

		this.list = new List("Categories", List.IMPLICIT);

		categoryStore = Database.loadCategories();
		// and fill the list.
		for (int i = 0; i < categoryStore.size(); i++) {
			String name = (String) categoryStore.getValueAt(i);
			list.append(truncate(name, 27), null);
			Thread.yield(); // yield often so that we don't block the UI for too
			// long.
		}

		list.append("[New Category]", null); // new item row.

		// commands.
		addCommands(new Command[] { backCommand });
		Thread.yield();

	}

	public synchronized void ensureLoaded() {
		try {
			Thread.yield();
			this.loadCategories();
		} catch (Exception e) {
			// Clearing the list after a failure makes the next loadCategories call start over
			// instead of returning as already loaded.
			list = null;
		}
	}

	protected int toCategoryId(int listIndex) {
		int realIndex = this.isNoCategoryRow() ? listIndex - 1 : listIndex;
		return categoryStore.getKeyAt(realIndex);
	}

	protected int toListIndex(int categoryId) {
		int storeIdx = categoryStore.indexOfKey(categoryId);
		return isNoCategoryRow() ? storeIdx + 1 : storeIdx;
	}

	protected int findInsertIndex(int catId, String name) {
		int index = categoryStore.insertSorted(catId, name);
		return isNoCategoryRow() ? index + 1 : index;
	}
}
