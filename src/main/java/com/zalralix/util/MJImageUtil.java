package com.zalralix.util;

import javax.swing.ImageIcon;

public final class MJImageUtil {

	/**
	 * The image at the absolute class-path resource path.
	 */
	public static ImageIcon loadImageIcon(final String path) {
		// The path must start with "/". A missing resource gives a null URL, and ImageIcon then
		// throws.
		return new ImageIcon(MJImageUtil.class.getResource(path));
	}

}
