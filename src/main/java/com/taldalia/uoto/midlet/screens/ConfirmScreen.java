/*
 * Shows a question; OK finishes with the message text as a non-null result, and reset finishes
 * with null, which callers read as a refusal.
 */
package com.taldalia.uoto.midlet.screens;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class ConfirmScreen extends BaseScreen
{
	Form form = new Form("Подтвердить");

	StringItem messageItem = new StringItem(null, null);

	public ConfirmScreen()
	{
		form.append(messageItem);
		// form is set by its field initializer before this body runs, so getView already returns
		// it.
		addCommands(new Command[] { okCommand, resetCommand });
	}

	protected void onEnter(Object input)
	{
		messageItem.setText((String) input);
	}

	protected Displayable getView()
	{
		return form;
	}

	protected void onCommand(Command c)
	{
		if (c == resetCommand)
		{
			showAlert(null);
		} else if (c == okCommand)
		{
			finish(null, messageItem.getText());
		}
	}

	public void setTitle(String title)
	{
		form.setTitle(title);
	}
}
