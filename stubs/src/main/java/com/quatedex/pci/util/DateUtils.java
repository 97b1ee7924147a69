package com.quatedex.pci.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stand-in for the maker's PCI client library: time stamps as text.
 * Format 1 is "yyyy-MM-dd HH:mm:ss", any other "yyyyMMddHHmmss".
 */
public class DateUtils {

	private static SimpleDateFormat format(int format) {
		return new SimpleDateFormat(format == 1 ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmss");
	}

	public static String getCurrTimeStr(int format) {
		return format(format).format(new java.util.Date());
	}

	/**
	 * @param time   a time in the given format
	 * @param format the format of time and of the result
	 * @param field  a java.util.Calendar field (1 is YEAR)
	 * @param amount how many of that field to add
	 */
	public static String add(String time, int format, int field, int amount) {
		SimpleDateFormat sdf = format(format);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(time));
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
		calendar.add(field, amount);
		return sdf.format(calendar.getTime());
	}
}
