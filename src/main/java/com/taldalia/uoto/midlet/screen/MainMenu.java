/*
 * Builds the main menu and the long-lived screens behind it, then routes each menu choice to a
 * child screen, while Exit hands control to onExit. The expense, expense-list and category screens
 * are created once and shared; the upload and About screens are new for every choice. run prepares
 * the shared screens ahead of their first opening.
 */
package com.taldalia.uoto.midlet.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.taldalia.uoto.midlet.data.Database;

public class MainMenu extends BaseScreen implements Runnable {

	private List menu;

	private ExpenseEditScreen expenseScreen;

	private ExpenseListScreen expenseListScreen;

	private CategoryListScreen categoryScreen;

	private Runnable onExit;

	private String version;

	private String uploadUrl;

	private String installUrl;

	private static Command EXIT_COMMAND = new Command("Exit", Command.EXIT, 1);

	public MainMenu(Runnable onExit, String version, String uploadUrl,
			String installUrl) {

		this.uploadUrl = uploadUrl;
		this.installUrl = installUrl;
		this.categoryScreen = new CategoryListScreen();
		// The expense editor and the expense list refer to each other, so the list is built with
		// the editor and then handed back to it through setListScreen.
		this.expenseScreen = new ExpenseEditScreen(categoryScreen);
		this.expenseListScreen = new ExpenseListScreen(expenseScreen);
		this.expenseScreen.setListScreen(expenseListScreen);
		this.onExit = onExit;
		this.menu = new List("Expense Man!", List.IMPLICIT);
		this.version = version;
		this.menu.append("New Expense", loadImage("/Coins.png"));
		this.menu.append("Edit Expenses", loadImage("/Pencil.png"));
		this.menu.append("Categories", loadImage("/Boxes.png"));
		this.menu.append("Upload Data", loadImage("/Up.png"));
		this.menu.append("About", loadImage("/Question.png"));

		this.addCommands(new Command[] { EXIT_COMMAND });

		Database.countRecords(Database.CATEGORY_STORE);
	}

	public void showMenu() {
		this.start(null);
	}

	protected void init(Object ctx) {
		// do nothing.
	}

	protected Displayable getDisplayable() {
		return this.menu;
	}

	protected void onCommand(Command cmd) {
		if (cmd == EXIT_COMMAND) {
			onExit.run();
			return;
		}
		if (cmd == BaseScreen.selectCommand
				|| cmd == List.SELECT_COMMAND) {
			// The cases follow the append order of the menu rows in the constructor.
			switch (menu.getSelectedIndex()) {
				case 0:
					openScreen(expenseScreen, null);
					break;
				case 1:
					openScreen(expenseListScreen, null);
					break;
				case 2:
					openScreen(categoryScreen, null);
					break;
				case 3:
					openScreen(new UploadScreen(uploadUrl, installUrl), null);
					break;
				case 4:
					openScreen(new AboutScreen(version), null);
					break;
				default:
			}
		}
	}

	// Prepares the sub-screens ahead of use.
	public void run() {
		expenseScreen.tryEnsureCreated();
		categoryScreen.ensureLoaded();
		expenseListScreen.tryEnsureLoaded();
	}
}
