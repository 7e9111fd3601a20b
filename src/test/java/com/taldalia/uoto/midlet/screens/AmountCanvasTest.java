/*
 * Checks the key rules of the amount canvas directly, without its screen, by feeding key codes and
 * reading its text, cursor and parts. Digits write at the cursor, "#" moves to the cents and "*"
 * flips the sign. The arrow actions move over the text or step the digit under the cursor.
 */
package com.taldalia.uoto.midlet.screens;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.taldalia.uoto.midlet.Phone;

/** The keypad rules of the amount screen; a Canvas needs the emulator's device. */
public class AmountCanvasTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static AmountCanvas canvas(int dollars, int cents) {
		AmountCanvas canvas = new AmountCanvas(null);
		canvas.setAmount(dollars, cents);
		return canvas;
	}

	/**
	 * The character codes of digits, "#" and "*" serve as key codes.
	 */
	private static void press(AmountCanvas canvas, String keys) {
		for (int i = 0; i < keys.length(); i++) {
			canvas.keyPressed(keys.charAt(i));
		}
	}

	private static void action(AmountCanvas canvas, int gameAction) {
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	@Test
	public void digitsOverwriteThenInsertAtTheLastDollarDigit() {
		AmountCanvas canvas = canvas(34, 0);
		// From 34.00, "1" and "2" overwrite both dollar digits; with the cursor on the last one,
		// "3" is inserted, giving 123.00.
		press(canvas, "12");
		assertEquals("12.00", canvas.amount);
		press(canvas, "3");
		assertEquals("123.00", canvas.amount);
		assertEquals(123, canvas.getWholePart());
	}

	@Test
	public void dollarsAreCappedAtSevenDigits() {
		AmountCanvas canvas = canvas(0, 89);
		// Past seven dollar digits the leftmost one drops: eight keys leave 2345670.
		press(canvas, "12345670");
		assertEquals("2345670.89", canvas.amount);
		canvas.setAmount(-1, 0);
		press(canvas, "23456789");
		assertEquals("-3456789.00", canvas.amount);
	}

	@Test
	public void poundGoesToTheCentsWhichShiftLeft() {
		AmountCanvas canvas = canvas(12, 0);
		// Each cent digit shifts the cents left: 00 becomes 03, then 34, then 45.
		press(canvas, "#345");
		assertEquals("12.45", canvas.amount);
		assertEquals(45, canvas.getCents());
	}

	@Test
	public void starTogglesTheSignKeepingTheCursorDigit() {
		AmountCanvas canvas = canvas(12, 34);
		press(canvas, "*");
		assertEquals("-12.34", canvas.amount);
		// The minus sign takes position 0, so the cursor moves to 1 to stay on the same digit.
		assertEquals(1, canvas.cursor);
		assertEquals(-12, canvas.getWholePart());
		press(canvas, "*");
		assertEquals("12.34", canvas.amount);
		assertEquals(0, canvas.cursor);
	}

	@Test
	public void arrowsStepOverTheDotAndDigitsWrap() {
		AmountCanvas canvas = canvas(10, 90);
		action(canvas, Canvas.RIGHT);
		action(canvas, Canvas.RIGHT);
		// The dot at position 2 is skipped, so two steps right from 0 reach 3.
		assertEquals(3, canvas.cursor);
		// Up wraps 9 to 0, and Down wraps 0 to 9.
		action(canvas, Canvas.UP);
		assertEquals("10.00", canvas.amount);
		action(canvas, Canvas.LEFT);
		assertEquals(1, canvas.cursor);
		action(canvas, Canvas.DOWN);
		assertEquals("19.00", canvas.amount);
		action(canvas, Canvas.LEFT);
		action(canvas, Canvas.LEFT);
		// Left stops at position 0.
		assertEquals(0, canvas.cursor);
	}
}
