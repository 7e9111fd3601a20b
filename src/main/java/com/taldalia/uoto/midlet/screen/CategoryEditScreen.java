/*
 * Offers Rename and Delete for one category picked on the category list, writes the change to the
 * category store and mirrors it into the owning list screen. setCategory must be called before
 * each opening, because every exit through reset clears the name and init rejects a null name.
 */
package com.taldalia.uoto.midlet.screen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.taldalia.uoto.midlet.data.CategoryQuery;
import com.taldalia.uoto.midlet.data.Database;

public class CategoryEditScreen extends BaseScreen {

	List list;
	String categoryName;
	int categoryId;
	CategoryNameForm renameForm;
	ConfirmScreen deleteDialog;
	private CategoryListScreen listScreen;

	public void setCategory(int id, String name) {
		this.categoryName = name;
		this.categoryId = id;
	}

	protected Displayable getDisplayable() {
		return list;
	}

	protected void init(Object ctx) {
		if (this.categoryName == null) {
			throw new IllegalStateException();
		}

		// The list and the delete dialog are created once and reused; the title and selection are
		// refreshed on every entry.
		if (this.list == null) {
			this.list = new List("", List.IMPLICIT);
			list.append("Rename", null);
			list.append("Delete", null);

			this.deleteDialog = new ConfirmScreen();

			// commands.
			addCommands(new Command[] { backCommand });

		}

		list.setTitle(categoryName);
		list.setSelectedIndex(0, true);

	}

	protected void onCommand(Command cmd) {
		if (cmd == BaseScreen.backCommand) {
			reset(null);
		} else if (cmd == BaseScreen.selectCommand
				|| cmd == List.SELECT_COMMAND) {
			int i = list.getSelectedIndex();
			if (i == 0) {
				renameForm.setDefaultText(this.categoryName);
				this.openScreen(renameForm, null);
			} else if (i == 1) {
				deleteDialog.setTitle(this.categoryName);
				// The question text is passed to the dialog as its context.
				this.openScreen(deleteDialog,
						"Are you sure you want to delete this category?");
			}
		}
	}

	protected void onChildResult(BaseScreen screen, Alert result,
			Object resultContext) {
		if (screen == this.renameForm && renameForm.isSubmitted()) {
			String newVal = renameForm.getText();
			byte[] cat = new CategoryQuery(newVal).toBytes();
			// The record keeps its id, so the list screen only has to move the entry to its new
			// sorted place.
			Database.updateRecord(this.categoryId, cat, Database.CATEGORY_STORE);
			this.listScreen.updateCategory(this.categoryId, newVal);

			successAlert.setString("Category Saved");
			reset(successAlert);
		} else if (screen == this.deleteDialog && resultContext != null) {
			// A non-null context from the dialog is taken as confirmation of the delete.
			Database.deleteRecord(this.categoryId, Database.CATEGORY_STORE);
			this.listScreen.deleteCategory(this.categoryId);

			successAlert.setString("Category Deleted");
			reset(successAlert);
		} else {
			// Anything else, such as a rename form closed without submitting, returns without an
			// alert.
			reset(null);
		}
	}

	private void reset(Alert result) {
		this.categoryName = null;
		this.categoryId = 0;
		close(result);
	}

	public CategoryEditScreen(CategoryNameForm renameForm,
			CategoryListScreen listScreen) {
		this.renameForm = renameForm;
		this.listScreen = listScreen;
	}
}
