/*
 * Captures os.name, javaplugin.version and browser.vendor once, at class load, in one shared
 * MPlatform.
 */
package com.zalralix.util;

/**
 * The platform of the running JVM.
 */
public final class MThisPlatform {

	private static final MPlatform thisPlatform = new MPlatform(System.getProperty("os.name"), System.getProperty("javaplugin.version"), System.getProperty("browser.vendor"));

	public static MPlatform getThisPlatform() {
		return thisPlatform;
	}

}
