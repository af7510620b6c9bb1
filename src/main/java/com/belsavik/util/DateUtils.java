package com.belsavik.util;

import java.util.Calendar;

/**
 * Utility methods for manipulating the Calendar objects.
 */
public final class DateUtils {
	
	/** Packs a calendar date into a 2-byte short int. */
	public static final short packDate(final Calendar calendar) {
		// First, extract the data from the calendar
		if (calendar == null) {
			System.err.println("DateUtils.packDate() ERROR - Attempt to pack a null date!");
		}
		// The range checks below only log, and the values are packed regardless.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Re-base the year, so we represent it as years since 2000
		year -= 2000;
		if ( (year < 0) || (year > 99) ) {
			System.err.println("DateUtils.packDate() Attempt to pack date with invalid year: "+year+" ");
		}

		// Validate the month
		if ( (month < 0) || (month > 11) ) {
			System.err.println("DateUtils.packDate() Attempt to pack date with invalid month: "+month+" ");
		}

		// Validate the day
		if ( (day < 0) || (day > 31) ) {
			System.err.println("DateUtils.packDate() Attempt to pack date with invalid day of the month: "+day+" ");
		}

		// Package this into a short, and return it
		return (short)((year<<9) | (month<<5) | (day<<0));
	}
}
