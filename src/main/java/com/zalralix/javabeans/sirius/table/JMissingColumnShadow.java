package com.zalralix.javabeans.sirius.table;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

/**
 * The gap a dragged column leaves: a translucent grey well, shaded inwards from its left and right
 * edges, through which the background stays visible.
 */
public class JMissingColumnShadow extends JFace {

	private static final Color SHADE = new Color(0x30000000, true);
	private static final Color CLEAR = new Color(0x00000000, true);

	public JMissingColumnShadow() {
		// Equal colours make a flat translucent fill.
		super(new Color(0x1E3C5064, true), new Color(0x1E3C5064, true), null, 0, 0);
	}

	@Override
	public void paintFace(final Graphics2D g, final int width, final int height) {
		super.paintFace(g, width, height);
		// At most 3 and at most half the width, so the two edge strips never overlap. Width 4
		// gives 2 each; width 1 gives 0 and no strips.
		final int edge = Math.min(3, width / 2);
		g.setPaint(new GradientPaint(0, 0, SHADE, edge, 0, CLEAR));
		g.fillRect(0, 0, edge, height);
		g.setPaint(new GradientPaint(width - edge, 0, CLEAR, width, 0, SHADE));
		g.fillRect(width - edge, 0, edge, height);
	}
}
