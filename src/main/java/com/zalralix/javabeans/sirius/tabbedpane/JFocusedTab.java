package com.zalralix.javabeans.sirius.tabbedpane;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

/**
 * The selected tab of a focused tabbed pane: the selected tab inside it, filling it, with a blue
 * focus ring drawn over it around the icon and title.
 */
public class JFocusedTab extends JComponent {

	private final JSelectedTab selectedTab = new JSelectedTab();

	public JFocusedTab() {
		setLayout(new BorderLayout());
		add(selectedTab);
	}

	public JSelectedTab getSelectedTab() {
		return selectedTab;
	}

	@Override
	public void paint(final Graphics graphics) {
		// The stamp may have no peer, so it is laid out by hand; otherwise the selected tab would
		// paint at zero size.
		JTab.layOut(this);
		super.paint(graphics);
		final Graphics2D g = (Graphics2D)graphics.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			g.setColor(new Color(0xB43D7CCB, true));
			g.setStroke(new BasicStroke(1.5f));
			// The ring is inset 3 on each side and stops above the band. For 80x30 it sits at
			// (3,3), 74x21.
			g.draw(new RoundRectangle2D.Float(3, 3, getWidth() - 6, getHeight() - JTab.BAND - 6, 6, 6));
		} finally {
			g.dispose();
		}
	}
}
