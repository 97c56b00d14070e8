package com.zalralix.javabeans.sirius.table;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;

/**
 * The shadow right of and below a dragged column, stamped over the column grown by the preferred
 * size: it fades out from the column's right and bottom edges over the last SIZE pixels and leaves
 * the column itself untouched.
 */
public class JDraggedColumnShadow extends JFace {

	/** Thickness of the shadow, also the preferred width and height. */
	static final int SIZE = 4;
	static final Color SHADE = new Color(0x46000000, true);
	static final Color CLEAR = new Color(0x00000000, true);

	public JDraggedColumnShadow() {
		super(null, null, null, 0, 0);
		setPreferredSize(new Dimension(SIZE, SIZE));
	}

	@Override
	public void paintFace(final Graphics2D g, final int width, final int height) {
		// The stamp is the column grown by SIZE, so right and bottom are the column's own edges.
		// Column 100x200, stamp 104x204: right 100, bottom 200.
		final int right = width - SIZE;
		final int bottom = height - SIZE;
		g.setPaint(new GradientPaint(right, 0, SHADE, width, 0, CLEAR));
		// The right strip stops at bottom; the corner square is left to paintCorner.
		g.fillRect(right, 0, SIZE, bottom);
		g.setPaint(new GradientPaint(0, bottom, SHADE, 0, height, CLEAR));
		// The bottom strip ends at right, again leaving the corner square out.
		g.fillRect(0, bottom, right, SIZE);
		paintCorner(g, right, bottom, right);
	}

	/**
	 * Fills the SIZE square at left, y with a shadow fading out round the column's corner at x, y.
	 */
	static void paintCorner(final Graphics2D g, final int x, final int y, final int left) {
		// Centred on the column's corner with radius SIZE. Beyond the radius the paint stays
		// CLEAR, so the square's far corner is clear.
		g.setPaint(new RadialGradientPaint(x, y, SIZE, new float[] {0f, 1f}, new Color[] {SHADE, CLEAR}));
		g.fillRect(left, y, SIZE, SIZE);
	}
}
