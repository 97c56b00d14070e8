package com.zalralix.javabeans.sirius.tabbedpane;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * The band under the tabs beside them, joining white content: the content's top line over white.
 * Its preferred height is the band's height, the same band the tabs end in.
 */
public class JAreaBelowTabs extends JFace {

	public JAreaBelowTabs() {
		this(JTab.CONTENT);
	}

	JAreaBelowTabs(final Color content) {
		super(content, content, null, 0, 0);
		// Width 1 is nominal. The height BAND equals the band JTab paints under each tab, so the
		// two line up.
		setPreferredSize(new Dimension(1, JTab.BAND));
	}

	@Override
	public void paintFace(final Graphics2D g, final int width, final int height) {
		super.paintFace(g, width, height);
		// The line sits on the band's top row, the same row JTab draws under unselected tabs.
		g.setColor(JTab.LINE);
		g.fillRect(0, 0, width, 1);
	}
}
