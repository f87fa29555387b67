/*
 * Static helpers that treat null or whitespace-only strings as blank. The helpers that take a
 * default return it for blank input and trim other input first. So parseLongValue(" 42 ", 0L) is
 * 42, and "4x" also yields the default.
 */
package com.talrazo.plus.server.util;

public class S247ServerUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static String trim(String value, String defaultValue) {
		return isEmpty(value) ? defaultValue : value.trim();
	}

	public static boolean getBooleanValue(String value, boolean defaultValue) {
		return isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static Long parseLongValue(String value, Long defaultValue) {
		try {
			return isEmpty(value) ? defaultValue : Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
