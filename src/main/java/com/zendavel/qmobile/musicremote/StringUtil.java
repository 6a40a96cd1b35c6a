/*
 * Joins strings in iteration order with no separator. A null element is appended as "null", empty
 * input gives "", and a null argument makes the loop throw, which is caught, printed, and ends in
 * a null return.
 */
package com.zendavel.qmobile.musicremote;

import java.util.Collection;

public class StringUtil {

	public static String getString(String... strings) {
		String returnString = null;
		try {

			StringBuilder sb = new StringBuilder();
			// If strings is null the loop throws, the catch runs, and returnString is still null
			// when it is returned.
			for (String temp : strings) {
				sb.append(temp);
			}
			returnString = sb.toString();
			return returnString;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;

	}
	
	public static String getString(Collection<String> strings) {
		String returnString = null;
		try {

			StringBuilder sb = new StringBuilder();
			for (String temp : strings) {
				sb.append(temp);
			}
			returnString = sb.toString();
			return returnString;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;

	}
	
}
