/*
 * Tests trimmed text against an e-mail pattern whose ending has two or more letters; null gives
 * false.
 */
package com.dallelin.pogowifi.util;

import java.util.regex.Pattern;

public class RegexpUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}
}
