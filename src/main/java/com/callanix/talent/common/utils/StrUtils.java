/*
 * Null-tolerant string helpers built on plain character scans rather than regular expressions.
 */
package com.callanix.talent.common.utils;

import java.util.ArrayList;

public class StrUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Splits at every separator and keeps empty parts, so "" gives one empty part and "1-2"
	 * gives "1" and "2". Null is treated as "".
	 */
	public static String[] split(String str, char separator) {
		ArrayList<String> parts = new ArrayList<String>();
		if (str == null) {
			str = "";
		}
		int start = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == separator) {
				parts.add(str.substring(start, i));
				start = i + 1;
			}
		}
		// The part after the last separator is always added, so "1--2" gives "1", "", "2" and "-"
		// gives two empty parts, unlike String.split, which drops trailing empty parts.
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
