package com.zalralix.util;

/**
 * What the delegates need to know of the platform they run on. A browser's Java plug-in reports
 * itself through system properties; an application has none of them.
 */
public class MPlatform {

	private final String osName;
	private final String pluginVersion;
	private final String browser;

	MPlatform(final String osName, final String pluginVersion, final String browser) {
		this.osName = osName;
		this.pluginVersion = pluginVersion;
		this.browser = browser;
	}

	public boolean isMacOSX() {
		// An unset os.name gives null, which counts as not Mac OS X.
		return osName != null && osName.startsWith("Mac OS X");
	}

	/**
	 * Only the Java plug-in sets javaplugin.version.
	 */
	public boolean isApplet() {
		return pluginVersion != null;
	}

	public boolean isFireFox() {
		// Only applets are checked; the vendor match ignores case.
		return isApplet() && browser != null && browser.toLowerCase().contains("mozilla");
	}

	/**
	 * The next-generation plug-in came with Java 1.6.0_10.
	 */
	public boolean isNewGenerationPlugin() {
		// isApplet runs first, so pluginVersion is non-null when compareTo is reached.
		return isApplet() && pluginVersion.compareTo("1.6.0_10") >= 0;
	}

}
