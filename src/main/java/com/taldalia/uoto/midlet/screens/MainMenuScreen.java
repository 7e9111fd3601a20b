/*
 * Builds the main menu and the screens it opens. A single CategoryScreen2 is shared by the expense
 * edit screen and the categories menu row. The CategoryListScreen and the ExpenseEditScreen refer
 * to each other. Picking a menu row opens the matching child screen; the upload and about screens
 * are created anew on each pick. run prepares the shared screens ahead of use by initialising the
 * edit screen and refreshing both lists.
 */
package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.data.Database;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenuScreen extends BaseScreen implements Runnable {
	private Runnable onExit;
	private List menu;
	
	private ExpenseEditScreen expenseScreen;
	private CategoryListScreen expenseListScreen;
	private CategoryScreen2 categoryScreen;
	
	private String uploadUrl;
	
	static private Command exitCommand = new Command("\u0412\u044b\u0445\u043e\u0434",Command.STOP,1);
	
	private String version;

	private String installUrl;
	
	public MainMenuScreen(Runnable onExit, String version, String uploadUrl, String installUrl) {
		this.uploadUrl = uploadUrl;
		this.installUrl = installUrl;
		// Construction order matters: the edit screen needs the category screen, the list screen
		// needs the edit screen, and setListScreen then completes the two-way link.
		categoryScreen = new CategoryScreen2();
		expenseScreen = new ExpenseEditScreen(categoryScreen);
		expenseListScreen = new CategoryListScreen(expenseScreen);
		expenseScreen.setListScreen(expenseListScreen);
		this.onExit = onExit;
		menu = new List("Expense Man!", Choice.IMPLICIT);
		this.version = version;
		menu.append("\u041d\u043e\u0432\u044b\u0439 \u0420\u0430\u0441\u0445\u043e\u0434", loadImage("/Coins.png"));
		menu.append("\u0420\u0435\u0434\u0430\u043a\u0442. \u0417\u0430\u0442\u0440\u0430\u0442\u044b",  loadImage("/Pencil.png"));
		menu.append("\u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438", loadImage("/Boxes.png"));
		menu.append("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u0434\u0430\u043d\u043d\u044b\u0445", loadImage("/Up.png"));
		menu.append("\u041e \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u0435", loadImage("/Question.png"));
		addCommands(new Command[] {exitCommand});
		
		Database.countRecords(Database.CATEGORY_STORE);
	}
	
	public void showMenu() {
		start(null);
	}
	
	protected void onCommand(Command command) {
		if (command == exitCommand) {
			// Exiting is left to the callback given to the constructor.
			onExit.run();
		} else if (command == selectCommand || command == List.SELECT_COMMAND) {
			int index = menu.getSelectedIndex();
			// Cases follow the order of the appends in the constructor, so reordering the menu
			// needs the same change here; any other index does nothing.
			switch (index) {
			case 0: 
				openChild(expenseScreen, null);
				break;
			case 1:
				openChild(expenseListScreen, null);
				break;
			case 2:
				openChild(categoryScreen, null);
				break;
			case 3:
				openChild(new UploadScreen(uploadUrl, installUrl), null);
				break;
			case 4:
				openChild(new AboutScreen(version), null);
				break;
			}
		}
	}

	protected void onEnter(Object input) {
	}

	protected Displayable getView() {
		return menu;
	}

	public void run() {
		expenseScreen.ensureInit();
		// CategoryScreen2.refresh builds its list only the first time, so later calls leave the
		// category list as it is.
		categoryScreen.refresh();
		expenseListScreen.refresh();
	}
}
