/*
 * Collects a category name of up to 50 characters and checks it when OK is pressed. The checks are
 * an optional non-empty check, then a case-insensitive duplicate check against existingNames. A
 * valid name sets pending and finishes the screen with that name, while Back clears pending.
 * Parents such as CategoryScreen read isPending and getText in their result handler to tell a
 * confirmed name from a cancel.
 */
package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.DateUtil;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class CategoryNameScreen extends BaseScreen {

    TextBox textBox;
    /**
     * True only after OK has passed the checks. Back sets it to false, and a failed check leaves
     * it unchanged.
     */
    boolean pending;
    String emptyError;
    String duplicatePrefix;
    String duplicateSuffix;
    /**
     * Null skips the duplicate check, as the two-argument constructor does.
     */
    Vector existingNames;

    /**
     * If a null value is supplied for emptyError then no check is 
     * done to ensure that category names are non-blank.
     */
    public CategoryNameScreen (String title, String emptyError, String duplicatePrefix, Vector existingNames, String duplicateSuffix) {
        this.duplicatePrefix = duplicatePrefix;
        this.duplicateSuffix = duplicateSuffix;
        this.existingNames = existingNames;
        this.emptyError = emptyError;
        textBox = new TextBox(title, "", 50, TextField.ANY);
        addCommands(formCommands);
    }
    
    public CategoryNameScreen (String title, String emptyError) {
        this(title, emptyError, null, null, null);
    }

    public void setText (String text) {
        textBox.setString(DateUtil.nullToEmpty(text));
    }

    public boolean isPending () {
        return pending;
    }

    public String getText () {
        return textBox.getString();
    }

	public void onEnter(Object o) {
		
	}

    protected void onCommand (Command c) {

        if (c == backCommand) {
            pending = false;
            showAlert(null);
        }

        else if (c == okCommand) {

            // Validate name
            String name = getText();
            // Only the length is checked, so a name made of spaces passes.
            if (emptyError != null && name.length() == 0) {
                // The error alert returns to the same text box so the user can correct the name.
                setCurrent(new Alert("Error", emptyError, null, AlertType.ERROR), textBox);
            }
            else {
                // See if name exists in existing names list
                String exists = null;
                if (existingNames != null) {
                    Enumeration allNames = existingNames.elements();
                    while (allNames.hasMoreElements()) {
                        String existing = (String) allNames.nextElement();
                        // The loop goes on after a match, so the last matching entry is kept and
                        // the message quotes its stored spelling: typing "food" against "Food"
                        // reports "Food".
                        if (name.toLowerCase().equals(existing.toLowerCase())) exists = existing;
                    }
                }

                // Report error if duplicate
                if (exists != null) {
                    setCurrent(new Alert("Error", duplicatePrefix + exists + duplicateSuffix , null, AlertType.ERROR), textBox);
                }

                // Otherwise proceed with pending rename
                else {
                    pending = true;
                    finish(null, name);
                }
            }            

        }

    }

    protected Displayable getView() {
        return textBox;
    }

}
