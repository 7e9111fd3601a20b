package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.data.Expense;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class ExpenseFormScreen extends BaseScreen implements Runnable {
	AmountCanvas form = new AmountCanvas(this);
	private Expense expense;
	
	public ExpenseFormScreen() {
		addCommands(formCommands);
	}

	public void onEnter(Object pan) {
		expense = (Expense)pan;
		// The expense is required, and its amount is edited in place.
		form.setAmount(expense.getDollars(),expense.getCents());

	}
	
	protected void onCommand(Command command) {
		if (command == backCommand) {
			expense = null;
			showAlert((Alert)null);
		} else if (command==okCommand) {
			run();
		}
	}

	protected Displayable getView() {
		return form;
	}

	public void run() {
		expense.setCents(form.getCents());
		expense.setDollars(form.getWholePart());
		// The same expense object is passed back as the result, then the reference is dropped.
		finish(null, expense);
		expense = null;		
	}
}
