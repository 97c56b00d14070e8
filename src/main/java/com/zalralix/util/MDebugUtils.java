package com.zalralix.util;

/**
 * Run-time assertions that report a failed condition and let the program go on.
 */
public final class MDebugUtils {

	public static void rt_assert(final boolean condition) {
		rt_assert(condition, "Assertion failed");
	}

	/**
	 * A failed condition is reported on standard error with its message and the place where it
	 * failed.
	 */
	public static void rt_assert(final boolean condition, final String message) {
		if (!condition) {
			// The error is created but never thrown, so its stack trace shows the caller and
			// execution goes on.
			new AssertionError(message).printStackTrace();
		}
	}

}
