package com.zalralix.javabeans.sirius.verticalsplitter;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Face of the vertical divider of a horizontally split pane: a flat bar with lines along its left
 * and right and a column of grip dots in the middle.
 */
public class JVerticalSplitter extends JFace {

	public JVerticalSplitter() {
		// Equal colours give a flat fill. The grip's lines along left and right take the place of
		// an outline.
		super(new Color(0xE8ECF0), new Color(0xE8ECF0), null, 0, 0);
	}

	@Override
	public void paintFace(final Graphics2D g, final int width, final int height) {
		super.paintFace(g, width, height);
		// false stacks the grip dots vertically and puts the edge lines on the left and right.
		paintGrip(g, width, height, false);
	}
}
