package com.zalralix.javabeans.sirius.horizontalsplitter;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Face of the horizontal divider of a vertically split pane: a flat bar with lines along its top
 * and bottom and a row of grip dots in the middle.
 */
public class JHorizontalSplitter extends JFace {

	public JHorizontalSplitter() {
		// Equal top and bottom colours give a flat fill. There is no outline, so paintGrip's lines
		// mark the long edges.
		super(new Color(0xE8ECF0), new Color(0xE8ECF0), null, 0, 0);
	}

	@Override
	public void paintFace(final Graphics2D g, final int width, final int height) {
		super.paintFace(g, width, height);
		paintGrip(g, width, height, true);
	}
}
