package com.zalralix.util;

public final class MStringUtil {

	/**
	 * True for null and for "".
	 */
	public static boolean isStringEmpty(final String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * The character at the index, as an int.
	 */
	public static int getCharacterAt(final String string, final int index) {
		// An index outside 0 to length-1 throws; the char widens to a non-negative int.
		return string.charAt(index);
	}

}
