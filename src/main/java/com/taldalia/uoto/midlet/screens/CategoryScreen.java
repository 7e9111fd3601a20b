package com.taldalia.uoto.midlet.screens;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.taldalia.uoto.midlet.data.CategoryQuery;
import com.taldalia.uoto.midlet.data.Database;

/**
 * The screen which is displayed for editing a category.
 *
 */
public class CategoryScreen extends BaseScreen {

    List list;
    String categoryName;
    int categoryId;
    CategoryNameScreen renameBox;
    ConfirmScreen deleteConfirm;
    /**
     * listScreen holds the in-memory category list, which is kept in step with the database by id.
     */
    private CategoryScreen2 listScreen;

    public void setCategory (int id, String name) {
        categoryName = name;
        categoryId = id;
    }

    protected void onEnter (Object args) {

        // Sanity check
        if (categoryName == null) throw new IllegalStateException();

        // Build screen
        if (list == null) {
        	list = new List("", List.IMPLICIT);
        	list.append("Переименовать", null);
            list.append("Удалить", null);
            deleteConfirm = new ConfirmScreen();
            addCommands(new Command[] {backCommand});
        }

        // Update title with category name
        list.setTitle(categoryName);
        // Each entry starts with the first item selected.
        list.setSelectedIndex(0, true);
    }

    protected Displayable getView () {
        return list;
    }

    protected void onCommand (Command c) {

        if (c == backCommand) {
            reset(null);
        }

        else if (c == selectCommand || c == List.SELECT_COMMAND) {
            int index = list.getSelectedIndex();
            if (index == 0) {
                renameBox.setText(categoryName);
                openChild(renameBox, null);
            }
            else if (index == 1) {
                deleteConfirm.setTitle(categoryName);
                openChild(deleteConfirm, "Вы уверены что хотите удалить категорию?");
            }
        }

    }

    protected void onResult (BaseScreen screen, Alert result, Object arg) {

        // See if rename happened
        if (screen == renameBox && renameBox.isPending()) {
            String newCategoryName = renameBox.getText();
            CategoryQuery category = new CategoryQuery(newCategoryName);

            // Save in memory and in data store
            byte[] data = category.toBytes();
            // The database and the in-memory list both find the category by its id.
            Database.updateRecord(categoryId, data, Database.CATEGORY_STORE);
            listScreen.updateCategory(categoryId, newCategoryName);

            // Report result
            successAlert.setString("Сохр. кат-ия");
            reset(successAlert);
        }

        // See if delete happened
        else if (screen == deleteConfirm && arg != null) {
            Database.deleteRecord(categoryId, Database.CATEGORY_STORE);
            listScreen.removeCategory(categoryId);

            // Report result
            successAlert.setString("Категория Удалена");
            reset(successAlert);
        }

        // Unknown, cancel took place (rename or delete)
        else {
            reset(null);
        }

    }

    /**
     * Clearing the name makes onEnter reject the next entry until setCategory is called again.
     */
    private void reset (Alert result) {
        categoryName = null;
        categoryId = 0;
        showAlert(result);
    }

    public CategoryScreen (CategoryNameScreen renameBox, CategoryScreen2 listScreen) {
        this.renameBox = renameBox;
        this.listScreen = listScreen;
    }

}
