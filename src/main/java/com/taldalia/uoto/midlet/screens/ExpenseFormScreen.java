/*
 * Edits an expense's amount on an AmountCanvas. onEnter loads the dollars and cents into the
 * canvas, and OK calls run, which copies them back and finishes with the same expense object.
 */
package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.data.Expense;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class ExpenseFormScreen extends BaseScreen implements Runnable {
	AmountCanvas canvas = new AmountCanvas(this);
	private Expense expense;
	
	public ExpenseFormScreen() {
		addCommands(formCommands);
	}

	public void onEnter(Object input) {
		expense = (Expense)input;
		canvas.setAmount(expense.getDollars(),expense.getCents());

	}
	
	protected void onCommand(Command command) {
		if (command == backCommand) {
			expense = null;
			showAlert(null);
		} else if (command==okCommand) {
			run();
		}
	}

	protected Displayable getView() {
		return canvas;
	}

	public void run() {
		expense.setCents(canvas.getCents());
		expense.setDollars(canvas.getWholePart());
		// The expense is passed as the result before the field is cleared.
		finish(null, expense);
		expense = null;		
	}
}
