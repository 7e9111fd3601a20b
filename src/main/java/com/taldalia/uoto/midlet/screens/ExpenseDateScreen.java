/*
 * Lets the user pick an expense's date in a DateField form. The chosen date becomes a day number
 * that must lie between 0 and Expense.MAX_DATE; it is then written into the expense, and the
 * screen finishes.
 */
package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.DateUtil;
import com.taldalia.uoto.midlet.data.Expense;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * On enter we receive the expense object. On return we return a Date object.
 */
public class ExpenseDateScreen extends BaseScreen {
	private Expense expense;
	private Form form = new Form("Expense Date");
	private DateField dateField = new DateField("",  DateField.DATE);
	
	public ExpenseDateScreen() {
		form.append(dateField);
		addCommands(formCommands);
	}
	
	public void onEnter(Object input) {
		expense = (Expense) input;
		// The expense stores a day number, which dateOfDay turns into a Date to prefill the field.
		Date day = DateUtil.dateOfDay(expense.getDate());
		dateField.setDate(day);
	}
	
	protected void onCommand(Command command) {
		if (command == backCommand) {
			expense = null;
			showAlert(null);
		} else if (command==okCommand) {
			Date date = dateField.getDate();
			int day = DateUtil.dayNumberOf(date);
			// A rejected date shows an error alert over the form and leaves the expense unchanged.
			if (day > Expense.MAX_DATE) {
				showError("Date cannot be after 2099");
			} else if (day < 0) {
				showError("Date cannot be before 1970");
			} else {
				expense.setDate(day);
				expense = null;
				finish(null, date);
			}
		}
	}

	private void showError(String message) {
		setCurrent(new Alert("Error", message, null, AlertType.ERROR), form);
	}
	
	protected Displayable getView() {
		return form;
	}
}
