package com.taldalia.uoto.midlet;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date, time and two-byte number helpers.
 */
public class DateTimeUtil {

	/**
	 * The number of milliseconds in a day.
	 */
	
	public static final long MILLIS_PER_DAY = 24L*60L*60L*1000L;
	
	/**
	 * Format an integer part and a fractional part as a decimal string, 
	 * for example "1.01" or "1.20".
	 * @param whole the integer part, as an int
	 * @param fraction the fractional part after the decimal place, as an int,
	 * must be between 0 and 99 inclusive. (this method formats a two-digit decimal)
	 * @return decimal string
	 */
	public static String formatDotted(int whole, int fraction) {
		// A fraction of 5 gives "1.05". A fraction above 99 is not cut down, so 100 gives "1.100".
		return whole + "." + padTwoDigits(fraction);
	}
	
	/**
	 * Format 0 as the empty string.  Useful so that a
	 * text box with a 0 value displays the value only when set to something
	 * other than 0, and shows nothing when it is not set.
	 * @param val integer value
	 * @return String representation
	 */
	
	public static String zeroToEmpty(int val) {
		return (val == 0) ? "" : Integer.toString(val);
	}
	
	/**
	 * Return a null String as the empty string.
	 * @param str null-optionalString
	 * @return identical string reference or "" if null
	 */
	
	public static String nullToEmpty(String str) {
		return (str == null) ? "" : str;
	}
	
	/**
	 * Return the empty string as null.
	 * @param str the string
	 * @return identical string reference or null if empty
	 */
	
	public static String emptyToNull(String str) {
		// A null argument is returned unchanged, as null.
		if ("".equals(str)) {
			return null;
		}
		return str;
	}
	
	/**
	 * Format right-adjusted decimal, adding a leading 0
	 * if needed. If val is larger than 2 digits, the digits will
	 * increase to the larger number, such as 123.
	 * @param val val
	 * @return val zero-padded left to at least two digits
	 */
	
	public static String padTwoDigits(int val) {
		String buffer = Integer.toString(val);
		// Only one-character strings are padded, so -5 stays "-5" and 123 stays "123".
		if (buffer.length()==1) buffer = "0" + buffer;
		return buffer;
	}
	
	/**
	 * Format a ddMonth portion of a date, such as
	 * <code>10 Nov</code>.
	 * @param date the date to be formatted, ignoring the time components
	 * @return the padded day of month ddMonth
	 */
	
	public static String formatDayMonth(Calendar date) {
		String result = padTwoDigits(date.get(Calendar.DAY_OF_MONTH));
		String shortMonth = "";
		switch (date.get(Calendar.MONTH)) {
		case Calendar.JANUARY :
			shortMonth = "Jan";
			break;
		case Calendar.FEBRUARY :
			shortMonth = "Feb";
			break;
		case Calendar.MARCH :
			shortMonth = "Mar";
			break;
		case Calendar.APRIL :
			shortMonth = "Apr";
			break;
		case Calendar.MAY :
			shortMonth = "May";
			break;
		case Calendar.JUNE:
			shortMonth = "Jun"; 
			break;
		case Calendar.JULY :
			shortMonth = "Jul"; 
			break;
		case Calendar.AUGUST :
			shortMonth = "Aug"; 
			break;
		case Calendar.SEPTEMBER:
			shortMonth = "Sep";
			break;
		case Calendar.OCTOBER:
			shortMonth = "Oct";
			break;
		case Calendar.NOVEMBER:
			shortMonth = "Nov";
			break;
		case Calendar.DECEMBER:
			shortMonth = "Dec";
			break;
		}
		result = result + " " + shortMonth;
		return result;
	}
	
	/**
	 * 
	 * @param dayNumber the dayNumber
	 * @return the day in compact ddMonth format, example "10 Nov". Does not return a null string.
	 */
	
	public static String formatDayMonthOfDay(int dayNumber) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// The day is read in GMT so the result does not shift with the device time zone.
		calendar.setTime(new Date(MILLIS_PER_DAY*((long)dayNumber)));
		return formatDayMonth(calendar);
	}
	
	/**
	 * @param dayNumber dayNumber
	 * @return the day in compact format with a two-digit year,
	 * like "10 Nov 13". Does not return a null string.
	 */
	
	public static String formatDayMonthYear(int dayNumber) {
		
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(new Date(MILLIS_PER_DAY*((long)dayNumber)));
		
		String result = formatDayMonth(calendar);
		// The year is padded first so that the substring below always has two characters to take.
		String shortYear = padTwoDigits(calendar.get(Calendar.YEAR));
		shortYear = shortYear.substring(shortYear.length()-2);
		result = result + " " + shortYear;
		return result;
	}
	
	private DateTimeUtil() {
	}
	
	/**
	 * @return current day in local time
	 */
	
	public static int currentDay() {
		// This uses local millis, not UTC, so the day number changes at local midnight.
		return (int)(currentLocalMillis() / MILLIS_PER_DAY);
	}
	
	/**
	 * @return part of the current day in the range 0 .. 255
	 */
	
	public static int currentDayFraction() {
		long milliFractionInDay = (currentLocalMillis() % MILLIS_PER_DAY);
		// 256L keeps the product in long, because 256 times 86,399,999 exceeds int. Noon gives
		// 43,200,000*256/86,400,000 = 128, and the result never reaches 256.
		return ((int)((256L*milliFractionInDay)/MILLIS_PER_DAY));
	}
	
	private static long currentLocalMillis() {
		Calendar localCal = Calendar.getInstance();
		// The zone offset is added to UTC millis so that dividing by MILLIS_PER_DAY yields the
		// local calendar day.
		return (localCal.getTime().getTime() + getZoneOffset(localCal));
	}
	
	private static long getZoneOffset(Calendar cal) {
		TimeZone zone = cal.getTimeZone();
		// The offset is asked for at millisecond 0 of the current local date, so a daylight-saving
		// change later in that day is not reflected until the next day.
		long zoneOffset = 
			zone.getOffset(
					1, /* era AD */
					cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH), 
					cal.get(Calendar.DAY_OF_MONTH), 
					cal.get(Calendar.DAY_OF_WEEK), 
					0);
		return zoneOffset;
	}
	
	/**
	 * Convert the given day  to a date.
	 * @param day 
	 * @return date
	 */
	
	public static Date dayToDate(int day) {
		
		// The day's year, month and day are taken in GMT and set as local midnight, so the result
		// is the start of that date in the device zone, not UTC midnight.
		Calendar utcCal = Calendar.getInstance();
		utcCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		utcCal.setTime(new Date(((long)day)*MILLIS_PER_DAY));
		
		Calendar localCal = Calendar.getInstance();
		copyDateFields(utcCal, localCal);
		
		return localCal.getTime();
	}

	/**
	 * Time fields are zeroed because the target Calendar starts at the current time. Without this,
	 * the hour would leak into the result.
	 */
	private static void copyDateFields(Calendar from, Calendar to) {
		to.set(Calendar.YEAR, from.get(Calendar.YEAR));
		to.set(Calendar.MONTH, from.get(Calendar.MONTH));
		to.set(Calendar.DAY_OF_MONTH, from.get(Calendar.DAY_OF_MONTH));
		to.set(Calendar.HOUR_OF_DAY, 0);
		to.set(Calendar.MINUTE, 0);
		to.set(Calendar.SECOND, 0);
		to.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Convert the given date to the day.
	 * @param date 
	 * @return day
	 */
	
	public static int dateToDay(Date date) {
		Calendar localCal = Calendar.getInstance();
		localCal.setTime(date);
		
		Calendar utcCal = Calendar.getInstance();
		utcCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		copyDateFields(localCal, utcCal);
		
		// This is the inverse of dayToDate. The local date set at GMT midnight divides exactly by
		// MILLIS_PER_DAY.
		return (int)(utcCal.getTime().getTime() / MILLIS_PER_DAY);
	}
	
	/**
	 * Read the two-byte int written most significant byte first.
	 * @param data the data
	 * @param index the index
	 * @return the int
	 */
	
	public static int readShort(byte[] data, int index) {
		// The masked bytes occupy disjoint bits, so XOR acts as OR. The result is 0 to 65535 and
		// never negative, and index+1 must lie inside the array.
		return ((data[index]&0xFF)<<8) ^ (data[index+1]&0xFF);
	}
	
	/**
	 * Write a two-byte int, most significant byte first.
	 * @param value the value, which must be in the range 0 .. 65535
	 * @param data the data
	 * @param index the index
	 */
	
	public static void writeShort(int value, byte[] data, int index) {
		// Only the low 16 bits are kept, so 65536 is written as 0.
		data[index] = (byte)(0xFF & (value >> 8));
		data[index+1] = (byte)(0xFF & value);
	}
}
