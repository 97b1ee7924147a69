package com.quatedex.pci.util;

/**
 * Stand-in for the maker's PCI client library: string helpers.
 */
public class StringUtils {

	public static boolean isNullBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Splits s at every separator; the parts are trimmed. */
	public static String[] splitString(String s, String separator) {
		String[] parts = s.split(java.util.regex.Pattern.quote(separator), -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}
}
