/*
 * Shows an information screen with a centred image and a block of Russian text that includes the
 * version string given to the constructor, the device locale, the device profiles and the default
 * time-zone id. The form is built on the first onEnter and reused after that, and Back leaves the
 * screen.
 */
package com.taldalia.uoto.midlet.screens;

import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * The screen which is displayed in response to an 'About' command
 *
 */
public class AboutScreen extends BaseScreen {

    /**
     * Stays null until the first onEnter builds it; later entries reuse the same instance.
     */
    Form form;
    String version;

    public AboutScreen(String version) {
        this.version = version;
    }

    /**
     * Called upon entering screen. (overriden)
     */
    protected void onEnter (Object args) {
        // The form is built only once, so the locale, profiles and time zone shown are the values
        // read on first entry.
        if (form == null) {
            String locale = System.getProperty("microedition.locale");
            String profiles = System.getProperty("microedition.profiles");
            String timeZone = TimeZone.getDefault().getID();
        	form = new Form("О программе");
        	form.append(new ImageItem(null, loadImage("/man.png"), Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER, null));
        	form.append(new StringItem(null, "Расходы человека" + version + "на его продукты"
                    + "и др. важные процессы" + locale + "позволяет"+ profiles+
                            "контролировать их."+timeZone+"" +
                            "ЭТОТ ПРОДУКТ ДАЁТ" +
                            "ГАРАНТИЮ И ТАЙНУ" +
                            "НА НЕ ПОСЯГАТЕЛЬСТВА НА" +
                            "ВАШУ КОМЕРЧЕСКУЮ СОБСТВЕННОСТЬ." +
                            "Обратитесь в appsite.example "));
            // Back is the only command this screen adds.
            addCommands(new Command[] {backCommand});
        }
    }

    /**
      * Gets screen to display. (overriden)
      */
    protected Displayable getView () {
        return form;
    }

    /**
     * Handle command. (overriden)
     */
    protected void onCommand (Command c) {
        if (c == backCommand) {
            showAlert(null);
        }
    }

}
