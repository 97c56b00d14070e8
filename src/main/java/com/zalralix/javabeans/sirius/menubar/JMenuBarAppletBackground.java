package com.zalralix.javabeans.sirius.menubar;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Background of the menu bar in an applet, filling its area with a paler gradient that suits a web page.
 */
public class JMenuBarAppletBackground extends JFace {

	public JMenuBarAppletBackground() {
		// No outline and arc 0, so the gradient fills the whole area.
		super(Color.WHITE, new Color(0xF2F4F6), null, 0, 0);
	}
}
