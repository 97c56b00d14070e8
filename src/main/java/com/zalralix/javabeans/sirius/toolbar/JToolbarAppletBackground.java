package com.zalralix.javabeans.sirius.toolbar;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Background of a toolbar at the top of an applet, filling its area with a paler gradient that suits a web page.
 */
public class JToolbarAppletBackground extends JFace {

	public JToolbarAppletBackground() {
		// No outline and arc 0, so the paler gradient fills the whole toolbar.
		super(new Color(0xF9FAFB), new Color(0xE9EDF1), null, 0, 0);
	}
}
