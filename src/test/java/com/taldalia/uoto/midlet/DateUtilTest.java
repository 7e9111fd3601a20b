/*
 * Checks the day-number conversions against the local calendar, the Russian date formats, and the
 * two-byte integer helpers.
 */
package com.taldalia.uoto.midlet;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void dayNumbersFollowTheLocalCalendarDate() {
		Calendar today = Calendar.getInstance();
		Date date = DateUtil.dateOfDay(DateUtil.currentDayNumber());
		Calendar local = Calendar.getInstance();
		local.setTime(date);
		assertEquals(today.get(Calendar.YEAR), local.get(Calendar.YEAR));
		assertEquals(today.get(Calendar.DAY_OF_YEAR), local.get(Calendar.DAY_OF_YEAR));
		// A day number maps to local midnight of its date.
		assertEquals(0, local.get(Calendar.HOUR_OF_DAY));
		assertEquals(DateUtil.currentDayNumber(), DateUtil.dayNumberOf(date));
		assertEquals(47481, DateUtil.dayNumberOf(DateUtil.dateOfDay(47481)));
	}

	@Test
	public void formats() {
		assertEquals("01 Янв 70", DateUtil.formatDayMonthYear(0));
		// Dates read as two-digit day, short month name and two-digit year; the test expects day
		// 47481 to read "31 Дек 99".
		assertEquals("31 Дек 99", DateUtil.formatDayMonthYear(47481));
		assertEquals("29 Фев", DateUtil.formatDay(11016));
		assertEquals("12.05", DateUtil.formatDotted(12, 5));
	}

	@Test
	public void shortsAreBigEndianAndUnsigned() {
		byte[] data = new byte[2];
		// Only the low 16 bits are kept: 0x1FFFE is written as 0xFFFE and read back unsigned as
		// 65534.
		DateUtil.writeShort(0x1FFFE, data, 0);
		assertEquals(0xFFFE, DateUtil.readShort(data, 0));
	}
}
