/*
 * Null-tolerant checks and trimming for strings.
 */
package com.dallelin.pogowifi.util;

public class StringUtil {

	/**
	 * True for null or text that is empty after trimming.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Like isEmpty, and also true for the text "null".
	 */
	public static boolean isNull(String str) {
		// Trims before comparing, so " NULL " also counts.
		return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * Trimmed text; null gives "".
	 */
	public static String format(String str) {
		return str == null ? "" : str.trim();
	}
}
