package com.zalralix.client.link;

import java.awt.Color;

/**
 * Holds the link colour only; being final, it cannot be subclassed.
 */
public final class MLinkListenerUtil {

	/**
	 * The colour of link text.
	 */
	public static final Color LINKCOLOR = new Color(0, 0, 204);

}
