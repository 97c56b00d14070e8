package com.zalralix.javabeans.sirius.menubar;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Background of the menu bar, filling its area with a light vertical gradient.
 */
public class JMenuBarBackground extends JFace {

	public JMenuBarBackground() {
		// Square and unoutlined: the gradient covers the menu bar edge to edge.
		super(new Color(0xFBFCFD), new Color(0xE8ECF0), null, 0, 0);
	}
}
