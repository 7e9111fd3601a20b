package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.data.Database;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenuScreen extends BaseScreen implements Runnable {
	private Runnable onExit;
	private List menu;
	
	private ExpenseEditScreen syncScreen;
	private CategoryListScreen exportScreen;
	private CategoryScreen2 categoryScreen;
	
	private String serverUrl;
	
	static private Command exitCommand = new Command("\u0412\u044b\u0445\u043e\u0434",Command.STOP,1);
	
	private String productInfo;

	private String serverKey;
	
	public MainMenuScreen(Runnable onExit, String productInfo, String serverUrl, String serverKey) {
		this.serverUrl = serverUrl;
		this.serverKey = serverKey;
		// The edit screen shares this category screen. The edit and list screens refer to each
		// other, so the back link is set after both exist.
		categoryScreen = new CategoryScreen2();
		syncScreen = new ExpenseEditScreen(categoryScreen);
		exportScreen = new CategoryListScreen(syncScreen);
		syncScreen.setListScreen(exportScreen);
		this.onExit = onExit;
		menu = new List("Expense Man!", Choice.IMPLICIT);
		this.productInfo = productInfo;
		// The append order must match the switch cases in onCommand.
		menu.append("\u041d\u043e\u0432\u044b\u0439 \u0420\u0430\u0441\u0445\u043e\u0434", loadImage("/Coins.png"));
		menu.append("\u0420\u0435\u0434\u0430\u043a\u0442. \u0417\u0430\u0442\u0440\u0430\u0442\u044b",  loadImage("/Pencil.png"));
		menu.append("\u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438", loadImage("/Boxes.png"));
		menu.append("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u0434\u0430\u043d\u043d\u044b\u0445", loadImage("/Up.png"));
		menu.append("\u041e \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u0435", loadImage("/Question.png"));
		addCommands(new Command[] {exitCommand});
		
		// The returned count is not used.
		Database.countRecords(Database.CATEGORY_STORE);
	}
	
	public void showMenu() {
		start(null);
	}
	
	protected void onCommand(Command command) {
		if (command == exitCommand) {
			onExit.run();
		} else if (command == selectCommand || command == List.SELECT_COMMAND) {
			int index = menu.getSelectedIndex();
			// The upload and about screens are built fresh on each open. The others are reused.
			switch (index) {
			case 0: 
				openChild(syncScreen, null);
				break;
			case 1:
				openChild(exportScreen, null);
				break;
			case 2:
				openChild(categoryScreen, null);
				break;
			case 3:
				openChild(new UploadScreen(serverUrl, serverKey), null);
				break;
			case 4:
				openChild(new AboutScreen(productInfo), null);
				break;
			}
		}
	}

	protected void onEnter(Object pan) {
	}

	protected Displayable getView() {
		return menu;
	}

	/**
	 * Prepares the shared screens ahead of use. The category list is built only once, so later
	 * calls do little.
	 */
	public void run() {
		syncScreen.ensureInit();
		categoryScreen.refresh();
		exportScreen.refresh();
	}
}
