package com.taldalia.uoto.midlet.screen;

import com.taldalia.uoto.midlet.DateTimeUtil;
import com.taldalia.uoto.midlet.data.Expense;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Edits the date of the expense given to init. Ok sets the date and closes with the chosen Date.
 */
public class DateScreen extends BaseScreen {

	private Expense expense;

	private Form form = new Form("Expense Date");

	private DateField dateField = new DateField("", DateField.DATE);

	public DateScreen() {
		form.append(dateField);
		addCommands(okBackCommands);
	}

	protected void init(Object arg) {
		expense = (Expense) arg;
		dateField.setDate(DateTimeUtil.dayToDate(expense.getDate()));
	}

	protected Displayable getDisplayable() {
		return form;
	}

	protected void onCommand(Command command) {
		if (command == backCommand) {
			expense = null;
			close(null);
		} else if (command == okCommand) {
			Date date = dateField.getDate();
			int day = DateTimeUtil.dateToDay(date);
			// Out of range days are refused and the form stays open.
			if (day > Expense.MAX_DATE) {
				showError("Date cannot be after 2099");
			} else if (day < 0) {
				showError("Date cannot be before 1970");
			} else {
				expense.setDate(day);
				expense = null;
				closeWithResult(null, date);
			}
		}
	}

	private void showError(String message) {
		showDisplay(new Alert("Error", message, null, AlertType.ERROR), form);
	}
}
