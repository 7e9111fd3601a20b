package com.taldalia.uoto.midlet.data;

import com.taldalia.uoto.midlet.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stored layout, from writeFields: date (2 bytes), time (1 byte), amount (4 bytes), note (UTF),
 * category id (2 bytes). The description is not part of toBytes.
 */
public class Expense {

	/**The date, as a day number since 1/1/1970*/
	private int date;

	/**The time of day, in units of 1/256 of a day*/
	private int time;

	/**The amount of the expense, as an integer number of cents*/
	private int amountCents;

	/**A note on the expense, as a string*/
	private String note;

	/**ID of a category record*/
	private int categoryId;

	/**A virtual field for showing the category name, not a part of the expense record*/
	private String description;

	/**A virtual field, not a part of the expense record*/
	private boolean isNew;
	/**
	 * The date is stored in two unsigned bytes and the time in one, so bounds must stay within
	 * 65535 and 255.
	 */
	public static int MAX_DATE = 47481;
	public static int MAX_TIME = 255;
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * A new expense is stamped with the current local day and time of day.
	 */
	Expense() {
		this.date = DateUtil.currentDayNumber();
		this.time = DateUtil.currentDayFraction();
		this.isNew = true;
	}

	Expense(byte[] data) throws IOException {
		fromBytes(data);
		this.isNew = false;
	}

	public boolean isNew() {
		return isNew;
	}

	public int getCents() {
		// Cents are always 0..99 whatever the sign: -1234 gives 34.
		int absAmount = (amountCents < 0) ? amountCents * -1 : amountCents;
		return absAmount % 100;
	}

	public void setCents(int cents) {
		if (cents > 99 || cents < 0) {
			throw new IllegalArgumentException();
		}
		if (amountCents < 0) {
			// Keeps the sign: -1234 with cents 5 gives -1205.
			amountCents = amountCents / 100 * 100 - cents;
		} else {
			amountCents = amountCents / 100 * 100 + cents;
		}
	}

	/**The dollars are truncated toward zero*/
	public int getDollars() {
		return amountCents / 100;
	}

	public void setDollars(int dollars) {
		int cents = getCents();
		amountCents = dollars * 100;
		// Cents are preserved: 1234 with setDollars(7) gives 734, and setDollars(-7) gives -734.
		setCents(cents);
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public String getFormattedAmount() {
		return DateUtil.formatDotted(getDollars(), getCents());
	}

	public String getFormattedDate(){
		return DateUtil.formatDayMonthYear(date);
	}

	public void setDate(int date) {
		setDateAndTime(date, time);
	}
	
	public void setDateAndTime(int date, int time) {
		if (date > MAX_DATE || date < 0 || time > MAX_TIME || time < 0) {
			throw new IllegalArgumentException();
		}
		this.date = date;
		this.time = time;
	}
	
	public int getDate() {
		return date;
	}

	/**Write the fields to a DataOutputStream*/
	private void writeFields(DataOutputStream out) throws IOException {
		// The date goes out big-endian in two bytes, matching readUnsignedShort in readFields.
		byte dateHigh = (byte) (0xff & (date >> 8));
		byte dateLow = (byte) (0xff & date);
		byte timeByte = (byte) (0xff & time);
		out.writeByte(dateHigh);
		out.writeByte(dateLow);
		out.writeByte(timeByte);
        
        out.writeInt(amountCents);
        // A null note is stored as "" and read back as null, so an empty note and a null note are
        // the same after a round trip.
        out.writeUTF(DateUtil.nullToEmpty(note));
        // Only the low 16 bits are written. readShort sign-extends, so ids must stay in 0..32767
        // to come back unchanged.
        out.writeShort(categoryId);
	}

	/**
	 * Adds the description after the stored fields; fromBytes never reads it.
	 */
	public void write(DataOutputStream out) throws IOException {
		writeFields(out);
		out.writeUTF(DateUtil.nullToEmpty(description));
	}

	private void readFields(DataInputStream in) throws IOException {
		// Read as unsigned 0..65535. setDateAndTime then rejects values outside the bounds with
		// IllegalArgumentException.
		int date = in.readUnsignedShort();
		int time = in.readUnsignedByte();
		setDateAndTime(date, time);
		amountCents = in.readInt();
		note = DateUtil.emptyToNull(in.readUTF());
		categoryId = in.readShort();
	}
	
	private void fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bai = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bai);
        readFields(in);
	}

	public byte[] toBytes() {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bao);
        try{
        	writeFields(dout);
        } catch(IOException ioe){
        	throw new RuntimeException(ioe.toString());
        }
        return bao.toByteArray();
	}

    /**
     * Compares the first three bytes (date and time) as one 24-bit value; the result is negative
     * when a is earlier.
     */
    public static long compareKeys(byte[] a, byte[] b) {
		return (((0xff & a[0]) << 16) ^ ((0xff & a[1]) << 8) ^ (0xff & a[2])) - 
    		(((0xff & b[0]) << 16) ^ ((0xff & b[1]) << 8) ^ (0xff & b[2]));
    }
}
