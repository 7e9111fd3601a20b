/*
 * Lets the user edit a money amount held as a dotted string such as "-123.45", using the keypad
 * and the direction keys. setAmount must run first to fill the string and place the cursor.
 * keyPressed then rewrites the string and the cursor index, paint draws the amount right-aligned
 * with the cursor character inverted, and getWholePart and getCents parse the result back. FIRE
 * passes control to the onOk callback.
 */
package com.taldalia.uoto.midlet.screens;

import com.taldalia.uoto.midlet.DateUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas which allows entry of an amount of money with cents.
 *
 */
public class AmountCanvas extends Canvas {

    /**
     * Top of the cursor row from the last paint. It is 0 before the first paint, so the first key
     * repaint covers the whole canvas.
     */
    int dirtyY = 0;

    // Display amount in format [-]XXX.XX
    boolean replaceMode;
    int cursor;
    String amount;

    Runnable onOk;

    protected void keyPressed (int keyCode) {

        // Deal with text key entry events (0-9, * and #)
        String digit = null;
        switch (keyCode) {
            case KEY_NUM0: digit = "0"; break;
            case KEY_NUM1: digit = "1"; break;
            case KEY_NUM2: digit = "2"; break;
            case KEY_NUM3: digit = "3"; break;
            case KEY_NUM4: digit = "4"; break;
            case KEY_NUM5: digit = "5"; break;
            case KEY_NUM6: digit = "6"; break;
            case KEY_NUM7: digit = "7"; break;
            case KEY_NUM8: digit = "8"; break;
            case KEY_NUM9: digit = "9"; break;
        }
        // amount must already be set by setAmount, or this charAt fails.
        boolean minus = amount.charAt(0) == '-';

        // Handle digits
        if (digit != null) {
            // With amount "123.45", index 2 is the last whole digit (beforeDot) and index 5 is the
            // last cents digit (afterDot).
            boolean beforeDot = cursor == amount.length() - 4;
            boolean afterDot = cursor == amount.length() - 1;

            if (replaceMode) {
                amount = amount.substring(0, cursor) + digit + amount.substring(cursor + 1);
                // Overwriting the last whole digit or the last cents digit switches to insert mode
                // and leaves the cursor in place; anywhere else the cursor steps right.
                if (beforeDot || afterDot) {
                    replaceMode = false;
                }
                else {
                    cursor++;
                }
            }
            else {
                boolean trim = false;
                int trimIndex = -1;

                // Insert mode is reached only at these two positions. At the last whole digit the
                // integral part is capped at seven digits: with the cursor at 6 (or 7 after a
                // minus), the leading digit is dropped so the new one can be appended.
                if (beforeDot) {
                    if ( ! minus && cursor == 6) { trimIndex = 0; trim = true; }
                    else if (minus && cursor == 7) { trimIndex = 1; trim = true; }
                }
                // In the cents, the first digit is dropped and the rest shift left, so typing 6 on
                // "123.45" gives "123.56".
                if (afterDot) {
                    trimIndex = amount.length() - 2;
                    trim = true;
                }

                if ( ! trim) {
                    // Inserts after the cursor and moves the cursor with it, so typing 7 on
                    // "123.45" at index 2 gives "1237.45", with the cursor still on the last whole
                    // digit.
                    amount = amount.substring(0, cursor + 1) + digit + amount.substring(cursor + 1);
                    cursor++;
                }
                else {
                    amount = amount.substring(0, trimIndex) + amount.substring(trimIndex + 1, cursor + 1) + digit + amount.substring(cursor + 1);
                }
            }
        }

        else if (keyCode == KEY_POUND) { // jump to the first cents digit
            replaceMode = true;
            cursor = amount.length() - 2;
        }
        else if (keyCode == KEY_STAR) {
            if (minus) {
                amount = amount.substring(1);
                cursor--;
            }
            else {
                amount = "-" + amount;
                cursor++;
            }
        }

        // Handle scroll left
        else if (getGameAction(keyCode) == Canvas.LEFT) {
            int beforeMinus = minus ? 1 : 0;
            if (cursor == amount.length() - 2) { // on first cents digit
                // Jumps over the dot. The lower bound below keeps the cursor off the minus sign.
                cursor = amount.length() - 4;
            }
            else if (cursor > beforeMinus) {
                cursor--;
            }
            replaceMode = true;
        }

        // Handle scroll right
        else if (getGameAction(keyCode) == Canvas.RIGHT) {
            int afterDot = amount.length() - 1;
            if (cursor == amount.length() - 4) { // on last integral digit
                cursor = amount.length() - 2;
            }
            else if (cursor < afterDot) {
                cursor++;
            }
            replaceMode = true;
        }

        // Handle increment
        else if (getGameAction(keyCode) == Canvas.UP) {
            int digitValue = Integer.parseInt(amount.substring(cursor, cursor + 1));
            digitValue++;
            if (digitValue == 10) digitValue = 0;
            amount = amount.substring(0, cursor) + digitValue + amount.substring(cursor + 1);
        }

        // Handle decrement
        else if (getGameAction(keyCode) == Canvas.DOWN) {
            int digitValue = Integer.parseInt(amount.substring(cursor, cursor + 1));
            digitValue--;
            if (digitValue == -1) digitValue = 9;
            amount = amount.substring(0, cursor) + digitValue + amount.substring(cursor + 1);
        }

        // Handle OK
        else if (getGameAction(keyCode) == Canvas.FIRE) {
            onOk.run();
            return;
        }

        // The label above the amount never changes, so only the strip from the cursor row down is
        // redrawn.
        repaint(0, dirtyY, getWidth(), getHeight() - dirtyY);
    }
    
    public void setAmount (int wholePart, int cents) {
        replaceMode = true;
        this.amount = DateUtil.formatDotted(wholePart, cents);
        if (amount.charAt(0) == '-') cursor = 1;
        else cursor = 0;
        
        // Although keyPressed is always followed by repaint, this is not the case
    	// for calls to this method, so specifically tell canvas to repaint
    	repaint();
       }

    public int getWholePart () {
         // Everything before the dot, sign included: "-12.34" yields -12.
         return Integer.parseInt(this.amount.substring(0, amount.length() - 3));
    }

    public int getCents () {
          // The last two digits only: "-12.34" yields 34, because the sign is carried by the whole
          // part.
          return Integer.parseInt(this.amount.substring(amount.length() - 2));
    }
    
        
    protected void paint (Graphics g) {
        int width = getWidth();
        int height = getHeight();
    	
        // Blank out background
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        
    	// Draw screen text
    	g.setColor(0);
    	g.drawString("Сумма Ввода:", 2, 2, Graphics.LEFT | Graphics.TOP);

        g.drawString(amount, width - 2, height - 15, Graphics.RIGHT | Graphics.BOTTOM);

        Font font = g.getFont();
        // Left edge of the cursor character: the right edge, minus the full text width, plus the
        // width of the text before the cursor.
        int cursorX = width - 2 - font.stringWidth(amount) + font.substringWidth(amount, 0, cursor);
        int cursorWidth = font.substringWidth(amount, cursor, 1);
        int cursorY = height - 15 - font.getHeight();
        int cursorHeight = font.getHeight();
        // Clipping to the cursor cell, then redrawing the string in white over a dark blue fill,
        // inverts only that one character.
        g.setClip(cursorX, cursorY, cursorWidth, cursorHeight);
        g.setColor(0x000088);
        g.fillRect(cursorX, cursorY, cursorWidth, cursorHeight);
        g.setColor(0xffffff);
        g.drawString(amount, width - 2, height - 15, Graphics.RIGHT | Graphics.BOTTOM);

        dirtyY = cursorY;
    }

    public AmountCanvas (Runnable onOk) {
        this.onOk = onOk;
    }

}
