/*
 * Builds red zigzag wave-line images three pixels high for a given width, and caches each one by
 * width.
 */
package com.zalralix.plaf;

import com.zalralix.util.DynamicColors;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.util.HashMap;

public final class ZalralixGraphicsUtils {

	// Cached waveline images for specific widths
	private static HashMap<String, Image> cachedWaveLines = new HashMap<String, Image>();

	private static String cachedWaveLineKey(final int width) {
		return "" + width;
	}

	public static Image createWaveline(final int width) {
		final String key = cachedWaveLineKey(width);
		if(cachedWaveLines.containsKey(key)) {
			return cachedWaveLines.get(key);
		} else {
			final int pixels[] = new int[3 * width];

			int color = Color.red.getRGB();
			int ypos = 1;
			int ymod = -1;
			// The line bounces between rows 0 and 2, one column at a time; for width 5 the rows
			// are 1, 0, 1, 2, 1.
			for(int i = 0; i < width; i++) {
				// Row-major index: row ypos starts at ypos*width.
				pixels[i + ypos * width] = color;
				ypos += ymod;
				if(ypos == 0 || ypos == 2) {
					ymod *= -1;
				}
			}
			final Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, 3, pixels, 0, width));

			// The wrapped DynamicImage, not the raw image, is what gets cached and returned.
			final DynamicColors.DynamicImage dimage = DynamicColors.instance().createImage(image);

			cachedWaveLines.put(key, dimage);
			return dimage;
		}
	}
}
