package com.taldalia.uoto.midlet;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Day numbers count whole days since 1 Jan 1970 on local wall-clock time, not UTC. Times of day
 * are in units of 1/256 of a day.
 */
public class DateUtil {
	
    /**
     * 86,400,000 as a long, so day * MILLIS_PER_DAY is computed in long and does not overflow int.
     */
    public static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

	
	/**Format a string number like ##.## based on numbers of whole and fraction
	 * values*/
	public static String formatDotted(int whole, int fraction) {
		// Only the fraction is padded: (12, 5) gives "12.05".
		return "" + whole + "." + padTwoDigits(fraction);
	}
	
	/**Convert an integer to a string, but displays an empty string for zero.*/
	public static String zeroToEmpty(int i){
		if(i == 0){
			return "";
		} else {
			return Integer.toString(i);
		}
	}
	
	/**Convert a null string to an empty string*/
	public static String nullToEmpty(String s){
		if(s == null){
			return "";
		} else {
			return s;
		}
	}
	
	/**Convert an empty string to a null*/
	public static String emptyToNull(String s){
		if("".equals(s)){
			return null;
		} else {
			return s;
		}
	}
	
	/**Pad a single-digit number with a leading zero*/
	public static String padTwoDigits(int i) {
		String output = Integer.toString(i);
		// Only a one-character result is padded, so 123 stays "123" and -5 stays "-5".
		if (output.length() == 1) {
			output = "0" + output;
		}
		return output;
	}
	
	/**Format a date as day and abbreviated month name*/
	public static String formatDayMonth(Calendar calendar) {
		String day = padTwoDigits(calendar.get(Calendar.DATE));
		String month = "";
		// Any value outside the twelve cases leaves the month empty.
		switch (calendar.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			month = "\u042f\u043d\u0432";
			break;
		case Calendar.JUNE:
			month = "\u0418\u044e\u043d";
			break;
		case Calendar.FEBRUARY:
			month = "\u0424\u0435\u0432";
			break;
		case Calendar.JULY:
			month = "\u0418\u044e\u043b";
			break;
		case Calendar.MARCH:
			month = "\u041c\u0430\u0440";
			break;
		case Calendar.AUGUST:
			month = "\u0410\u0432\u0433";
			break;
		case Calendar.APRIL:
			month = "\u0410\u043f\u0440";
			break;
		case Calendar.SEPTEMBER:
			month = "\u0421\u0435\u043d";
			break;
		case Calendar.MAY:
			month = "\u041c\u0430\u0439";
			break;
		case Calendar.OCTOBER:
			month = "\u041e\u0441\u0442";
			break;
		case Calendar.NOVEMBER:
			month = "\u041d\u043e\u044f";
			break;
		case Calendar.DECEMBER:
			month = "\u0414\u0435\u043a";
			break;
		}
		return day + " " + month;
	}
	
	/**Format text for date*/
	public static String formatDay(int date) {
		// A GMT calendar maps a day number back to the calendar date it was made from, whatever
		// the device zone. Day 0 is 1 January 1970.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(new Date(date * MILLIS_PER_DAY));
		return formatDayMonth(calendar);
	}

	/**Format text for date*/
	public static String formatDayMonthYear(int date) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(new Date(date * MILLIS_PER_DAY));
		String output = formatDayMonth(calendar);
		// The year is cut to its last two digits, so 2009 gives "09". The padding keeps
		// single-digit years at two characters before the cut.
		String year = padTwoDigits(calendar.get(Calendar.YEAR));
		year = year.substring(year.length() - 2);
		return output + " " + year;
	}

	/**Prevent construction*/
	private DateUtil() {
	}

	/**Get the day number, and remain in the local time zone*/
	public static int currentDayNumber() {
		// Because the offset is added first, the day changes at local midnight. At 01:00 in UTC+2
		// it is already the new day, though UTC is still on the previous one.
		return (int) (localMillis() / MILLIS_PER_DAY);
	}

	/**Current time of day in units of 1/256 of a day*/
	public static int currentDayFraction() {
		// The result is in 0..255. Noon local gives 43,200,000 * 256 / 86,400,000 = 128.
		return (int) ((localMillis() % MILLIS_PER_DAY) * 256L / MILLIS_PER_DAY);
	}

	private static long localMillis() {
		Calendar calendar = Calendar.getInstance();
		// Adding the zone offset to UTC millis gives local wall-clock time on a GMT scale, which
		// the day arithmetic above divides.
		return calendar.getTime().getTime() + timeZoneOffset(calendar);
	}

	/**The offset of the calendar's time zone on the calendar's current date*/
	private static long timeZoneOffset(Calendar calendar) {
		// Era 1 is AD. The offset is taken at millisecond 0 of the current date, so a
		// daylight-saving change later in the day does not move it.
		return calendar.getTimeZone().getOffset(1,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.DAY_OF_WEEK), 0);
	}

	/**Convert the date for display in the local time zone*/
	public static Date dateOfDay(int days) {
		// Turns a GMT day number into a Date at local midnight of the same calendar date.
		// dayNumberOf does the reverse.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar.setTime(new Date(days * MILLIS_PER_DAY));
		Calendar localCalendar = Calendar.getInstance();
		// local Calendar is in the local time zone. We are copying the time fields over
		copyDayFields(calendar, localCalendar);
		return localCalendar.getTime();
	}
	
	/**Copy fields from one Calendar to another*/
	private static void copyDayFields(Calendar source, Calendar destination) {
		destination.set(Calendar.YEAR, source.get(Calendar.YEAR));
		destination.set(Calendar.MONTH, source.get(Calendar.MONTH));
		destination.set(Calendar.DAY_OF_MONTH, source.get(Calendar.DAY_OF_MONTH));
		// Time fields are cleared, so the result is exactly midnight in the destination calendar's
		// zone.
		destination.set(Calendar.HOUR_OF_DAY, 0);
		destination.set(Calendar.MINUTE, 0);
		destination.set(Calendar.SECOND, 0);
		destination.set(Calendar.MILLISECOND, 0);
	}

	/**Returns the day number of a java.util.Date, based on the year, month, and day*/
	public static int dayNumberOf(Date date) {
		// Create local Calendar
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(date);
		// Create UTC calendar
		Calendar utcCal = Calendar.getInstance();
		utcCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		copyDayFields(localCalendar, utcCal);
		// Midnight GMT is a whole multiple of MILLIS_PER_DAY, so this division is exact for dates
		// from 1970 on.
		long days = utcCal.getTime().getTime() / MILLIS_PER_DAY;
		return (int) days;
	}
	
	/**Read a big-endian unsigned 16-bit value*/
    public static int readShort(byte[] data, int offset) {
        // The two bytes share no bits, so XOR acts as OR here. The result is unsigned, 0..65535.
        return ((0xFF & data[offset]) << 8) ^ (0xFF & data[offset + 1]);
    }
    
   /**Write the low 16 bits of a value in big-endian order*/
   public static void writeShort(int x, byte[] data, int offset) {
	   // Bits above 16 are dropped: 0x12345 writes 0x23, 0x45.
	   data[offset] = (byte) (0xFF & (x >> 8));
	   data[offset + 1] = (byte) (0xFF & x);
   }
}
