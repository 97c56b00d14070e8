package com.zalralix.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Makes the images the delegates cache.
 */
public final class DynamicColors {

	/**
	 * One shared instance, and it holds no state.
	 */
	private static final DynamicColors instance = new DynamicColors();

	public static DynamicColors instance() {
		return instance;
	}

	/**
	 * An image that draws as the given one, loaded completely.
	 */
	public DynamicImage createImage(final Image image) {
		// ImageIcon waits until the image has loaded, so its width and height are known before the
		// copy. A still-loading image would report -1.
		return new DynamicImage(new ImageIcon(image).getImage());
	}

	public static final class DynamicImage extends BufferedImage {

		private DynamicImage(final Image image) {
			// The ARGB type keeps the transparency of the source image.
			super(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			final Graphics2D graphics = createGraphics();
			graphics.drawImage(image, 0, 0, null);
			graphics.dispose();
		}

	}

}
