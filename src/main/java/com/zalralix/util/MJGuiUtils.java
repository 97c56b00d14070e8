package com.zalralix.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

/**
 * Painting helpers shared by the delegates.
 */
public final class MJGuiUtils {

	/**
	 * Turns antialiasing on for shapes and text; a Graphics that is not a Graphics2D is left as it
	 * is.
	 */
	public static void setAntiAliased(final Graphics graphics) {
		if (graphics instanceof Graphics2D) {
			final Graphics2D g2 = (Graphics2D)graphics;
			// Affects only this Graphics, so callers should pass a copy they dispose of if the
			// settings must not leak.
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
	}

	/**
	 * A caret that never paints, for text components used only to show text.
	 */
	public static Caret getInvisibleCaret() {
		// A new caret on each call, since a caret is installed on one component at a time. It
		// still moves and selects; it only draws nothing.
		return new DefaultCaret() {
			@Override
			public void paint(final Graphics graphics) {
			}
		};
	}

}
