package com.zalralix.javabeans.sirius.toolbar;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Background of a toolbar, filling its area with a light vertical gradient.
 */
public class JToolbarBackground extends JFace {

	public JToolbarBackground() {
		// The top colour matches JAreaBelowTabsToToolbar, so the tab band and the toolbar join.
		super(new Color(0xF3F5F8), new Color(0xDCE2E8), null, 0, 0);
	}
}
