/*
 * Lets the user key in a signed money amount held as a dotted string (dollar digits, a dot, two
 * cent digits), with one highlighted digit as the cursor. Keys edit the string in place and
 * repaint only the amount band. FIRE hands control to onDone, after which the caller reads
 * getDollars and getCents. setAmount must run before the first key press, because keyPressed reads
 * the first character of amount.
 */
package com.taldalia.uoto.midlet.screen;

import com.taldalia.uoto.midlet.DateTimeUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AmountCanvas extends Canvas {
	/**
	 * True means typed digits overwrite the cursor digit. False means they are inserted, and it is
	 * only set once the cursor sits on the last dollar or last cent digit.
	 */
	boolean editing;

	int cursor;

	String amount;

	int repaintTop = 0;

	Runnable onDone;

	protected void keyPressed(int keyCode) {
		String addition = null;

		switch (keyCode) {
			case '0':
				addition = "0";
				break;
			case '1':
				addition = "1";
				break;
			case '2':
				addition = "2";
				break;
			case '3':
				addition = "3";
				break;
			case '4':
				addition = "4";
				break;
			case '5':
				addition = "5";
				break;
			case '6':
				addition = "6";
				break;
			case '7':
				addition = "7";
				break;
			case '8':
				addition = "8";
				break;
			case '9':
				addition = "9";
				break;
		}

		boolean neg = amount.charAt(0) == '-';

		if (addition != null) {
			// Positions are counted from the end: length-4 is the last dollar digit, length-3 the
			// dot, and length-2 and length-1 the cents, so for "12.34" they are 1, 2, 3 and 4.
			boolean atDollarEnd = cursor == amount.length() - 4;
			boolean atCents = cursor == amount.length() - 1;
			if (editing) {
				amount = amount.substring(0, cursor) + addition
						+ amount.substring(cursor + 1);
				if (atDollarEnd || atCents) {
					editing = false;
				} else {
					cursor++;
				}
			} else {
				int removeAt = -1;
				if (atDollarEnd) {
					// The dollar part is capped at seven digits, so typing at a full dollar end
					// drops the leading digit: "1234567.89" with cursor 6 and key 0 becomes
					// "2345670.89", and the cursor stays at 6.
					if (!neg && cursor == 6) {
						removeAt = 0;
					} else if (neg && cursor == 7) {
						removeAt = 1;
					}
				}
				if (atCents) {
					// At the cents end the digits shift left: "12.34" with cursor 4 and key 5
					// becomes "12.45".
					removeAt = amount.length() - 2;
				}
				if (removeAt == -1) {
					amount = amount.substring(0, cursor + 1) + addition
							+ amount.substring(cursor + 1);
					cursor++;
				} else {
					amount = amount.substring(0, removeAt)
							+ amount.substring(removeAt + 1, cursor + 1)
							+ addition + amount.substring(cursor + 1);
				}
			}
		} else if (keyCode == KEY_POUND) {

			editing = true;
			cursor = amount.length() - 2;

		} else if (keyCode == KEY_STAR) {
			// toggle neg.
			if (neg) {
				amount = amount.substring(1);
				// The cursor moves with the sign so it stays on the same digit.
				cursor--;
			} else {
				amount = "-" + amount;
				cursor++;
			}
		} else if (getGameAction(keyCode) == LEFT) {
			int min = neg ? 1 : 0;
			// Jumping two places skips the dot, so the cursor never lands on it and UP/DOWN always
			// parse a digit.
			if (cursor == amount.length() - 2) {
				cursor = amount.length() - 4;
			} else if (cursor > min) {
				cursor--;
			}
			editing = true;
		} else if (getGameAction(keyCode) == RIGHT) {
			int max = amount.length() - 1;
			if (cursor == amount.length() - 4) {
				cursor = amount.length() - 2;
			} else if (cursor < max) {
				cursor++;
			}
			editing = true;
		} else if (getGameAction(keyCode) == UP) {
			int digit = Integer.parseInt(amount.substring(cursor, cursor + 1));
			digit += 1;
			if (digit == 10) {
				digit = 0;
			}
			amount = amount.substring(0, cursor) + digit
					+ amount.substring(cursor + 1);
		} else if (getGameAction(keyCode) == DOWN) {
			int digit = Integer.parseInt(amount.substring(cursor, cursor + 1));
			digit -= 1;
			if (digit == -1) {
				digit = 9;
			}
			amount = amount.substring(0, cursor) + digit
					+ amount.substring(cursor + 1);
		} else if (getGameAction(keyCode) == FIRE) {
			onDone.run();
			return;
		}

		// Only the band from the amount row down is redrawn; repaintTop is recorded by paint.
		repaint(0, repaintTop, getWidth(), getHeight() - repaintTop);
	}

	public void setAmount(int dollars, int cents) {
		this.editing = true;
		amount = DateTimeUtil.formatDotted(dollars, cents);
		if (amount.charAt(0) == '-') {
			cursor = 1;
		} else {
			cursor = 0;
		}
		repaint();
	}

	public int getDollars() {
		return Integer.parseInt(amount.substring(0, amount.length() - 3));
	}

	public int getCents() {
		return Integer.parseInt(amount.substring(amount.length() - 2));
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();

		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);

		g.setColor(0x000000);
		g.drawString("Enter Amount:", 2, 2, Graphics.LEFT | Graphics.TOP);
		g.drawString(amount, w - 2, h - 15, Graphics.RIGHT | Graphics.BOTTOM);

		Font f = g.getFont();
		// amountX is the left edge of the right-aligned amount.
		int amountX = w - 2 - f.stringWidth(amount);

		// The cursor cell is filled dark blue and the string is redrawn in white, clipped to that
		// cell, so only the cursor digit appears inverted.
		int cursorOffset = f.substringWidth(amount, 0, cursor);
		int cursorWidth = f.substringWidth(amount, cursor, 1);
		int cursorY = h - 15 - f.getHeight();
		int cursorHeight = f.getHeight();
		g.setClip(amountX + cursorOffset, cursorY, cursorWidth, cursorHeight);
		g.setColor(0x000088);
		g.fillRect(amountX + cursorOffset, cursorY, cursorWidth, cursorHeight);
		g.setColor(0xffffff);
		g.drawString(amount, w - 2, h - 15, Graphics.RIGHT | Graphics.BOTTOM);

		repaintTop = cursorY;
	}

	public AmountCanvas(Runnable onDone) {
		this.onDone = onDone;
	}
}
