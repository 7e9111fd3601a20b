package com.taldalia.uoto.midlet.screen;

import com.taldalia.uoto.midlet.data.Expense;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Edits the amount of the expense given to init, in place. Ok or FIRE closes with the expense,
 * Back closes with null.
 */
public class AmountScreen extends BaseScreen implements Runnable {

	AmountCanvas canvas = new AmountCanvas(this);

	private Expense expense;

	public AmountScreen() {
		addCommands(okBackCommands);
	}

	protected void init(Object arg) {
		expense = (Expense) arg;
		canvas.setAmount(expense.getDollars(), expense.getCents());
	}

	protected Displayable getDisplayable() {
		return canvas;
	}

	protected void onCommand(Command command) {
		if (command == backCommand) {
			expense = null;
			close(null);
		} else if (command == okCommand) {
			run();
		}
	}

	public void run() {
		expense.setCents(canvas.getCents());
		expense.setDollars(canvas.getDollars());
		Expense result = expense;
		expense = null;
		closeWithResult(null, result);
	}
}
