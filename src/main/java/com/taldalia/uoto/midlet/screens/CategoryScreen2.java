/*
 * Shows the stored categories as a list whose last row opens a name prompt for creating a new
 * category. When entered with an Expense, it acts as a picker: a leading no-category row is added,
 * the expense's current category is preselected, and choosing a row writes the category into the
 * expense and finishes with it. When entered with null, choosing a category opens a CategoryScreen
 * editor for it instead. The on-screen List and the CategoryStore are kept in step, and list
 * indexes are shifted by one while the no-category row is present.
 */
package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.data.CategoryQuery;
import com.taldalia.uoto.midlet.data.CategoryStore;
import com.taldalia.uoto.midlet.data.Database;
import com.taldalia.uoto.midlet.data.Expense;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class CategoryScreen2 extends BaseScreen {
	List categoryList;
	Expense expense;
	CategoryNameScreen prompt;
	CategoryScreen editor;
	/**
	 * True while list row 0 is the no-category row, which has no entry in the store; toCategoryId,
	 * toListIndex and toListIndexAfterInsert adjust for it.
	 */
	boolean hasNoCategory;
	CategoryStore categories;

	protected static final Command addCommand = new Command("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c", Command.ITEM, 1);
	protected static final Command editCommand = new Command("\u0420\u0435\u0434\u0430\u043a\u0442.", Command.ITEM, 1);
	protected static final Command deleteCommand = new Command("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", Command.ITEM, 1);
	
	/**
	 * Only a pending new-name prompt is handled here; every other result goes to the base class.
	 * Both prompt and editor are cleared in every case, so the next command builds fresh ones.
	 */
	protected void onResult(BaseScreen child, Alert feedback, Object result) {
		if (child==prompt && prompt.isPending()) {
			String name = prompt.getText();
			// The record is saved first so its returned id can be used for the sorted insert;
			// insertCategory also selects the new row, which is what the next saveSelection reads.
			insertCategory(Database.saveRecord(new CategoryQuery(name).toBytes(), Database.CATEGORY_STORE), name);
			if (expense!=null) {
				// In picker mode a newly created category is picked at once, and the screen
				// finishes.
				saveSelection(categoryList.getSelectedIndex());
			}
			else {
				successAlert.setString("\u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f \u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0430");
				setCurrent(successAlert, categoryList);
			}
		}
		else {
			super.onResult(child, feedback, result);
		}
		prompt = null;
		editor = null;
	}
	
	protected void onCommand(Command command) {
		if (command == backCommand) {
			expense = null;
			showAlert(null);
		}
		else if (command==selectCommand || command==List.SELECT_COMMAND) {
			int index = categoryList.getSelectedIndex();
			// Example: with 3 stored categories and the no-category row, size() is 5, so index 4
			// is the new-category row.
			if (index == categoryList.size()-1) { // the last item is [New Category]
				prompt = createNamePrompt();
				prompt.setText("");
				openChild(prompt, null);
			} else {
				if (expense != null) {
					saveSelection(index);
				} else { // list editing
					int id = toCategoryId(index);
					prompt = createNamePrompt();
					editor = new CategoryScreen(prompt,this);
					// Editing mode never has the no-category row, so the list index is also the
					// store index here.
					String name = (String) categories.getValueAt(index);
					
					editor.setCategory(id, name);
					openChild(editor, null);
				}
			}
		}
	}
	
	private CategoryNameScreen createNamePrompt() {
		return new CategoryNameScreen("\u0418\u043c\u044f \u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438",
				"\u0418\u043c\u044f \u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438 \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043f\u0443\u0441\u0442\u044b\u043c",
				"\u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f '", categories.getValues(),
				"' \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442");
	}

	private boolean hasNoCategoryItem() {
		return hasNoCategory;
	}

	/**
	 * Returns early when nothing changes, so repeated onEnter calls never insert the row twice or
	 * delete a real category.
	 */
	private void setNoCategoryItem(boolean has) {
		if (hasNoCategory == has)
			return;
		if (hasNoCategory) {
			categoryList.delete(0);
		} else {
			categoryList.insert(0, "<\u0431\u0435\u0437 \u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438>", null);
		}
		hasNoCategory = has;
	}
	
	/**
	 * Row 0 with the no-category row maps to id 0 and a null description; any other row copies its
	 * id and list text.
	 */
	private void saveSelection(int index) {
		if (hasNoCategoryItem() && index==0) {
			expense.setCategoryId(0);
			expense.setDescription(null);
		}
		else {
			expense.setCategoryId(toCategoryId(index));
			expense.setDescription(categoryList.getString(index));
		}
		Expense e = expense;
		// The field is cleared before finish, so the screen keeps no reference to the returned
		// expense.
		expense = null;
		finish(null, e);
	}
	
	public void onEnter(Object input) {
		expense = (Expense) input;
		// Builds the list only on the first entry; later entries just adjust the no-category row
		// and the selection.
		loadCategories();
		if (expense != null) {
			setNoCategoryItem(true);
			int id = expense.getCategoryId();
			if (id != 0) {
				categoryList.setSelectedIndex(toListIndex(id), true);
			} else {
				categoryList.setSelectedIndex(0, true);
			}
		} else {
			setNoCategoryItem(false);
			categoryList.setSelectedIndex(0, true);
		}
	}
	
	protected Displayable getView() {
		return categoryList;
	}

	public void insertCategory(int id, String name) {
		int index = toListIndexAfterInsert(id, name);
		// Only the displayed text is passed through truncate with 27; the store keeps the full
		// name given to insertSorted.
		categoryList.insert(index, truncate(name,27), null);
		categoryList.setSelectedIndex(index, true);
	}

	public void updateCategory(int id, String name) {
		// The store keeps the new name too, and both move to its sorted place.
		removeCategory(id);
		insertCategory(id, name);
	}

	public void removeCategory(int id) {
		int index = toListIndex(id);
		categories.removeAt(index);
		categoryList.delete(index);
	}

	/**
	 * Builds the list and loads the store once; while categoryList is non-null, later changes
	 * reach it only through insertCategory, updateCategory and removeCategory.
	 */
	private synchronized void loadCategories() {
		if (categoryList!=null) 
			return;
		categoryList = new List("\u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438",Choice.IMPLICIT);
		
		categories = Database.loadCategories();
		
		for (int i=0; i < categories.size(); i++) {
			String name = (String) categories.getValueAt(i);
			categoryList.append(truncate(name,27), null);			
			// Yields after each row so other threads can run during a long load.
			Thread.yield();
		}

		categoryList.append("[\u041d\u043e\u0432\u0430\u044f \u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f]", null);
		addCommands(new Command[] {backCommand});
		Thread.yield();
	}

	public synchronized void refresh() {
		try {
			Thread.yield();
			loadCategories();
		} catch (Exception e) {
			// Any failure drops the list, so the next load starts over from the database.
			categoryList = null;
		}
	}

	protected int toCategoryId(int listIndex) {
		// Example: with the no-category row, list index 3 reads store index 2.
		int i = hasNoCategoryItem() ? listIndex-1 : listIndex;
		return categories.getKeyAt(i);
	}
	
	protected int toListIndex(int id) {
		int index = categories.indexOfKey(id);
		return hasNoCategoryItem() ? index+1 : index;
	}

	protected int toListIndexAfterInsert(int id, String name) {
		int index = categories.insertSorted(id, name);
		return hasNoCategoryItem() ? index+1 : index;
	}

}
