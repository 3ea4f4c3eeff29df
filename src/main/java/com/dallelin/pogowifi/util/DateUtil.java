/*
 * Formats and parses time text with SimpleDateFormat in the device's time zone, making a new
 * formatter on each call because that class is not thread-safe. compareDate and isDate read stored
 * text, while the format methods turn milliseconds or reading times into display text.
 */
package com.dallelin.pogowifi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String LOCAL_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String DAY_PATTERN = "yyyy-MM-dd";
	/** The pattern of the time saved with a reading (UtilTool.getCurrentDate). */
	private static final String DATA_PATTERN = "yyyy/MM/dd HH:mm:ss";
	private static final String ENGLISH_PATTERN = "MMM dd, yyyy HH:mm:ss";

	/**
	 * Now, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getLocalTime() {
		return getDate(LOCAL_PATTERN);
	}

	/**
	 * Compares two times given as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd": 1 when a is later than b,
	 * -1 when earlier, 0 when equal. A time that cannot be read counts as the earliest, so an
	 * account with no readable expiry date is expired.
	 */
	public static int compareDate(String a, String b) {
		Date dateA = parse(a);
		Date dateB = parse(b);
		// Unreadable text counts as 0 ms, so two unreadable times compare equal; Long.signum keeps
		// the result at -1, 0 or 1 however large the gap.
		return Long.signum((dateA == null ? 0 : dateA.getTime()) - (dateB == null ? 0 : dateB.getTime()));
	}

	private static Date parse(String str) {
		if (StringUtil.isEmpty(str)) {
			return null;
		}
		try {
			// The full pattern is tried first; a day-only value fails it and is read by the day
			// pattern as that day's midnight, so it is earlier than any later time on the same
			// day.
			return new SimpleDateFormat(LOCAL_PATTERN, Locale.US).parse(str.trim());
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat(DAY_PATTERN, Locale.US).parse(str.trim());
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	/**
	 * The time in milliseconds, in the given pattern.
	 */
	public static String getYMDHMS(long time, String pattern) {
		// Uses the device's default locale, unlike the other methods, so digits and month names
		// may differ from device to device.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * Now, in the given pattern.
	 */
	public static String getDate(String pattern) {
		return getYMDHMS(System.currentTimeMillis(), pattern);
	}

	/**
	 * The time in milliseconds, in English, e.g. "Mar 05, 2024 14:30:00".
	 */
	public static String getDateEnglish(long time) {
		return new SimpleDateFormat(ENGLISH_PATTERN, Locale.ENGLISH).format(new Date(time));
	}

	/**
	 * A reading's time ("yyyy/MM/dd HH:mm:ss") in English; text that cannot be read comes back as
	 * it is.
	 */
	public static String formatTimeEn(String time) {
		try {
			// Any failure, including a null time, returns the input unchanged.
			return getDateEnglish(new SimpleDateFormat(DATA_PATTERN, Locale.US).parse(time).getTime());
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * The time given in the pattern, as milliseconds text; null when it cannot be read.
	 */
	public static String formatTimestamp(String time, String pattern) {
		try {
			// For example, the pattern yyyy/MM/dd gives the milliseconds of that day's local
			// midnight.
			return String.valueOf(new SimpleDateFormat(pattern, Locale.US).parse(time).getTime());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True for a real date written "yyyy/MM/dd".
	 */
	public static boolean isDate(String str) {
		if (StringUtil.isEmpty(str)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		// Non-lenient parsing rejects out-of-range fields such as month 13 or day 32, instead of
		// rolling them over into the next month or year.
		format.setLenient(false);
		try {
			format.parse(str.trim());
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
