/*
 * Keeps an ordered in-memory list of key/value pairs. It holds category names as String values,
 * sorted case-insensitively by insertSorted, and summary records as byte arrays, ordered by their
 * leading two-byte big-endian date through insertSortedBytes. Positions returned by the inserts
 * feed getKeyAt, getValueAt, putRecord and removeAt. indexOfDate assumes every value is a byte
 * array.
 */
package com.taldalia.uoto.midlet.data;

import com.taldalia.uoto.midlet.DateUtil;

import java.util.Enumeration;
import java.util.Vector;

public class CategoryStore {
	
	/**
	 * Each element is an Object[2] holding an int[1] key and then the value. The list is created
	 * lazily by getEntries.
	 */
	private Vector entries;
	
	public int getKeyAt(int i){
		Object[] entry = (Object[]) entries.elementAt(i);
		int[] key = (int[]) entry[0];
		return key[0];
	}

	public Object getValueAt(int i){
		Object[] entry = (Object[]) entries.elementAt(i);
		return entry[1];
	}
	
	/**
	 * Linear search that throws IllegalArgumentException when the key is absent, unlike
	 * indexOfDate, which returns -1.
	 */
	public int indexOfKey(int key) {
		// The returned index counts from 0 in current list order.
		Enumeration enm = getEntries().elements();
		int i = 0;
		while (enm.hasMoreElements()) {
			Object[] entry = (Object[]) enm.nextElement();
			int[] entryKey = (int[]) entry[0];
			if (entryKey[0] == key) {
				return i;
			}
			i++;
		}
		throw new IllegalArgumentException();
	}
	
	public Vector getValues(){
		Vector output = new Vector();
		Enumeration enm = getEntries().elements();
		while (enm.hasMoreElements()) {
			Object[] entry = (Object[]) enm.nextElement();
			output.addElement(entry[1]);
		}
		return output;	
	}
	
	private Vector getEntries() {
		if (entries == null) {
			entries = new Vector();
		}
		return entries;
	}
	
	private void insertEntry(int i, int key, Object value) {
		int[] keyObject = new int[] {key};
		Object[] entry = new Object[] {keyObject, value};
		getEntries().insertElementAt(entry, i);
	}
	
	/**
	 * Keeps the entry at the same position. i must already exist, or removeAt throws before
	 * anything is inserted.
	 */
	public void putRecord(int i, int key, byte[] value) {
		removeAt(i);
		insertEntry(i, key, value);
	}
	
	/**
	 * Inserts after all entries that compare equal or lower. For example, with "apple" and
	 * "Banana" stored, inserting "banana" passes both and lands at index 2.
	 */
	public int insertSorted(int key, String value) {
		String normalizedValue = value.toLowerCase();
		int i = 0;
		while (i < size() && normalizedValue.compareTo(
				((String) getValueAt(i)).toLowerCase()) >= 0) {
			i++;
		}
		insertEntry(i, key, value);
		return i;
	}

	public int insertSortedBytes(int key, byte[] value) {
		int i = 0;
		// Skips entries whose date is greater than or equal to the new one, so dates run in
		// descending order and ties go after existing entries. For example, with dates 20 and 10
		// stored, inserting 15 stops at index 1.
		while (i < size() && DateUtil.readShort((byte[]) getValueAt(i), 0) >= DateUtil.readShort(value, 0)) {
			i++;
		}
		insertEntry(i, key, value);
		return i;
	}
	
	public void removeAt(int i) {
		getEntries().removeElementAt(i);
	}

	/**
	 * Returns -1 when no record has this date, so callers must check before using the index.
	 */
	public int indexOfDate(int date) {
		Enumeration enm = getEntries().elements();
		int i = 0;
		while (enm.hasMoreElements()) {
			Object[] entry = (Object[]) enm.nextElement();
			byte[] summaryRecord = (byte[]) entry[1];
			int recordDate = DateUtil.readShort(summaryRecord, 0);
			if (recordDate == date) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public int size() {
		return getEntries().size();
	}
	
}
