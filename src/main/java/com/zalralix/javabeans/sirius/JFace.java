package com.zalralix.javabeans.sirius;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

/**
 * Base of the Sirius skin's painters: a non-opaque component that paints, at whatever size it is
 * stamped, a rounded rectangle filled with a vertical gradient and outlined along its edge.
 * Either part may be left out; subclasses pick the colours and may paint more on top.
 */
public abstract class JFace extends JComponent {

	/** Outline of buttons, tabs and other faces. */
	protected static final Color OUTLINE = new Color(0x8E9AA6);
	/** Blue of focus rings and rollover frames. */
	protected static final Color ACCENT = new Color(0x3D7CCB);
	/** Corner arc of button faces. */
	protected static final int ARC = 8;

	private final Color top;
	private final Color bottom;
	private final Color line;
	private final float lineWidth;
	private final int arc;

	/**
	 * @param top fill colour at the top, or null to leave the inside transparent
	 * @param bottom fill colour at the bottom
	 * @param line outline colour, or null for no outline
	 * @param lineWidth outline width, drawn inside the bounds
	 * @param arc corner arc, 0 for square corners
	 */
	protected JFace(final Color top, final Color bottom, final Color line, final float lineWidth, final int arc) {
		this.top = top;
		this.bottom = bottom;
		this.line = line;
		this.lineWidth = lineWidth;
		this.arc = arc;
	}

	@Override
	protected void paintComponent(final Graphics graphics) {
		// Works on a copy, so the hints, paint and stroke set here never reach the caller's
		// graphics; the finally block disposes of it.
		final Graphics2D g = (Graphics2D)graphics.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Pure stroke control keeps the outline at its fractional inset instead of snapping it
			// to whole pixels.
			g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			paintFace(g, getWidth(), getHeight());
		} finally {
			g.dispose();
		}
	}

	/**
	 * Paints the face into a width x height area at the origin of the given graphics.
	 */
	public void paintFace(final Graphics2D g, final int width, final int height) {
		// The stroke is centred on the shape's edge, so insetting by half its width keeps the
		// outline inside. With width 2 on 100x30, the shape is at (1,1), 98x28, and the stroke
		// covers 0..100.
		final float inset = lineWidth / 2;
		final Shape shape = new RoundRectangle2D.Float(inset, inset, width - lineWidth, height - lineWidth, arc, arc);
		if (top != null) {
			// The gradient runs from 0 to height whatever the inset. bottom must be non-null
			// whenever top is, since GradientPaint rejects null colours.
			g.setPaint(new GradientPaint(0, 0, top, 0, height, bottom));
			g.fill(shape);
		}
		if (line != null) {
			g.setColor(line);
			g.setStroke(new BasicStroke(lineWidth));
			g.draw(shape);
		}
	}

	/**
	 * Fills a small triangle pointing up or down in the middle of a width x height area.
	 */
	public static void paintArrow(final Graphics2D g, final int width, final int height, final boolean up, final Color color) {
		// Half the base is the smaller of a quarter of the width and 0.45 of the height. At 16x16
		// that is 4, so the arrow is 8 wide and 4 tall.
		final float half = Math.min(width * 0.5f, height * 0.9f) / 2;
		// The sign flips which side the base and the tip lie on; tip is the tip's offset from the
		// centre.
		final float tip = up ? -half / 2 : half / 2;
		final float x = width / 2f;
		final float y = height / 2f;
		final Path2D.Float arrow = new Path2D.Float();
		arrow.moveTo(x - half, y - tip);
		arrow.lineTo(x + half, y - tip);
		arrow.lineTo(x, y + tip);
		arrow.closePath();
		g.setColor(color);
		g.fill(arrow);
	}

	/**
	 * Paints a splitter's edge lines along its long sides and a row of grip dots in its middle,
	 * side by side when horizontal, stacked when not.
	 */
	protected static void paintGrip(final Graphics2D g, final int width, final int height, final boolean horizontal) {
		g.setColor(new Color(0xBCC5CE));
		if (horizontal) {
			g.fillRect(0, 0, width, 1);
			g.fillRect(0, height - 1, width, 1);
		} else {
			g.fillRect(0, 0, 1, height);
			g.fillRect(width - 1, 0, 1, height);
		}
		final int dots = 5;
		final int step = 4;
		// Centres the row, which is (dots-1)*step+2 = 18 pixels long. At width 100 that gives
		// (100-18)/2 = 41, so dots sit at 41..57.
		final int along = ((horizontal ? width : height) - (dots - 1) * step - 2) / 2;
		final int across = ((horizontal ? height : width) - 2) / 2;
		for (int i = 0; i < dots; i++) {
			final int x = horizontal ? along + i * step : across;
			final int y = horizontal ? across : along + i * step;
			// The white dot one pixel down and right is painted first, and the dark dot over it
			// leaves a highlight edge.
			g.setColor(Color.WHITE);
			g.fillRect(x + 1, y + 1, 2, 2);
			g.setColor(new Color(0x7D8995));
			g.fillRect(x, y, 2, 2);
		}
	}
}
