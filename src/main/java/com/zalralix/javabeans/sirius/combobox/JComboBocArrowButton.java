package com.zalralix.javabeans.sirius.combobox;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The combo box's down arrow: a light gradient square with a separator line on its left and a
 * dark triangle in the middle.
 */
public class JComboBocArrowButton extends JFace {

	private final Color arrow;

	public JComboBocArrowButton() {
		this(Color.WHITE, new Color(0xE1E6EB), new Color(0x4A5561));
	}

	protected JComboBocArrowButton(final Color top, final Color bottom, final Color arrow) {
		// Null line and arc 0 give a square fill over the whole area, with no outline.
		super(top, bottom, null, 0, 0);
		this.arrow = arrow;
	}

	@Override
	public void paintFace(final Graphics2D g, final int width, final int height) {
		super.paintFace(g, width, height);
		g.setColor(new Color(0xB4BEC8));
		// A one-pixel separator drawn over the fill's left column.
		g.fillRect(0, 0, 1, height);
		// up is false, so the arrow always points down.
		paintArrow(g, width, height, false, arrow);
	}
}
