/*
 * Shows an About form with the app icon, the version given to the constructor, and the device's
 * locale, profiles and default time zone, and closes again on Back.
 */
package com.taldalia.uoto.midlet.screen;

import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public class AboutScreen extends BaseScreen {
	Form form;

	String version;

	public AboutScreen(String version) {
		this.version = version;
	}

	protected void init(Object ctx) {
		// The form is built on the first entry only, so the properties and time zone are read once
		// and later entries reuse that text even if they change.
		if (form == null) {
			String locale = System.getProperty("microedition.locale");
			String profiles = System.getProperty("microedition.profiles");
			String timeZone = TimeZone.getDefault().getID();
			form = new Form("About");
			form.append(new ImageItem(null, loadImage("/man.png"),
					ImageItem.LAYOUT_CENTER
							| ImageItem.LAYOUT_NEWLINE_AFTER, null));

			form.append(new StringItem(null, "Expense Man v" + version
					+ " is a product of "
					+ "Bluefield Software Ltd.  Locale is '" + locale
					+ "', profile is '" + profiles + "', timezone is '" + timeZone
					+ "'. "
					+ "THIS PRODUCT IS PROVIDED 'AS IS' "
					+ "WITHOUT WARRANTY OF ANY KIND INCLUDING, BUT NOT LIMITED TO, THE "
					+ "IMPLIED WARRANTIES OF TITLE, NON-INFRINGEMENT, MERCHANTABILITY "
					+ "AND FITNESS FOR A PARTICULAR PURPOSE. For more information "
					+ "please visit ledgerapp.example "));
			addCommands(new Command[] { BaseScreen.backCommand });
		}
	}

	protected Displayable getDisplayable() {
		return form;
	}

	protected void onCommand(Command cmd) {

		if (cmd == BaseScreen.backCommand) {
			// Closing passes no alert back to the parent screen.
			close(null);
		}

	}

}
