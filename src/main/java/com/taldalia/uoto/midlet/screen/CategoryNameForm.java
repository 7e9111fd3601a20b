/*
 * Asks for one line of text, refuses it while it breaks the configured rules, and closes with the
 * accepted string as result. Ok runs the checks in order, empty first and then case-insensitive
 * duplicate. Any failure shows an error alert that returns to the same text box with its text
 * kept. The submitted flag and the text survive between openings, since init resets neither, so a
 * caller can read isSubmitted and getText after the form closes.
 */
package com.taldalia.uoto.midlet.screen;

import com.taldalia.uoto.midlet.DateTimeUtil;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text entry for a category name or a memo. A null emptyError skips the empty-name check, and
 * null names skip the duplicate check.
 */
public class CategoryNameForm extends BaseScreen {

	TextBox textBox;

	/**
	 * True only after Ok with a valid name; Back clears it.
	 */
	boolean submitted;

	String emptyError;

	String duplicatePrefix;

	String duplicateSuffix;

	Vector existingNames;

	public CategoryNameForm(String title, String emptyError,
			String duplicatePrefix, Vector existingNames, String duplicateSuffix) {
		this.emptyError = emptyError;
		this.duplicatePrefix = duplicatePrefix;
		this.existingNames = existingNames;
		this.duplicateSuffix = duplicateSuffix;
		// Input is capped at 50 characters of any kind.
		textBox = new TextBox(title, "", 50, TextField.ANY);
		addCommands(okBackCommands);
	}

	public CategoryNameForm(String title, String emptyError) {
		this(title, emptyError, null, null, null);
	}

	public void setDefaultText(String text) {
		textBox.setString(DateTimeUtil.nullToEmpty(text));
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public String getText() {
		return textBox.getString();
	}

	protected void init(Object arg) {
	}

	protected Displayable getDisplayable() {
		return textBox;
	}

	protected void onCommand(Command command) {
		if (command == backCommand) {
			submitted = false;
			close(null);
		} else if (command == okCommand) {
			String name = getText();
			if (emptyError != null && name.length() == 0) {
				showError(emptyError);
				return;
			}
			String exists = null;
			// Names are compared lower-cased and the scan does not stop at a match, so with
			// several matches the last one found is named; typing "FOOD" against a stored "Food"
			// reports "Food", in the stored spelling.
			if (existingNames != null) {
				Enumeration names = existingNames.elements();
				while (names.hasMoreElements()) {
					String existing = (String) names.nextElement();
					if (name.toLowerCase().equals(existing.toLowerCase())) {
						exists = existing;
					}
				}
			}
			if (exists != null) {
				showError(duplicatePrefix + exists + duplicateSuffix);
			} else {
				// Set before closing, so a caller that reads isSubmitted when the form closes sees
				// true.
				submitted = true;
				closeWithResult(null, name);
			}
		}
	}

	/**
	 * After the alert the display returns to the text box, so the form stays open for another try.
	 */
	private void showError(String message) {
		showDisplay(new Alert("Error", message, null, AlertType.ERROR), textBox);
	}
}
