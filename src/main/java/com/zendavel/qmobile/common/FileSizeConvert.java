/*
 * Formats a byte count as a short readable size by dividing by 1024 until the number fits a unit.
 */
package com.zendavel.qmobile.common;

import java.text.DecimalFormat;

/**
 * Byte counts as text for display.
 */
public class FileSizeConvert {
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * @return the size in the largest unit (1024 steps) that keeps the number at least 1, with at
	 *         most one decimal, e.g. "512 B", "1.5 MB"
	 */
	public static String convertToStringRepresentation(long bytes) {
		double size = bytes;
		int unit = 0;
		// Stops at TB, so very large counts stay in TB; 1536 bytes gives 1.5 and "1.5 KB", and
		// negative counts never divide and show in B.
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("0.#").format(size) + " " + UNITS[unit];
	}

}
