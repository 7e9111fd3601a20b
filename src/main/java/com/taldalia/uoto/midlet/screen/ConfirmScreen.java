/*
 * Shows a message with Ok and Cancel. Ok closes with the shown message text as the result and
 * Cancel closes with null, so callers treat any non-null result as confirmation.
 */
package com.taldalia.uoto.midlet.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Asks the user to confirm; returns the message as result on Ok.
 */

public class ConfirmScreen extends BaseScreen {

	Form form = new Form("Please Confirm");
	
	StringItem messageItem = new StringItem(null, null);

	public ConfirmScreen() {
		form.append(messageItem);
		addCommands(new Command[] {
				okCommand,
				cancelCommand
		});
	}
	
	protected void init(Object arg) {
		// The argument must be a String; it becomes the message shown.
		messageItem.setText((String)arg);
	}

	protected Displayable getDisplayable() {
		return form;
	}

	protected void onCommand(Command command) {
		if (command == cancelCommand) {
			close(null);
		} else if (command == okCommand) {
			closeWithResult(null, messageItem.getText());
		}
	}

	public void setTitle(String title) {
		form.setTitle(title);
	}
}
