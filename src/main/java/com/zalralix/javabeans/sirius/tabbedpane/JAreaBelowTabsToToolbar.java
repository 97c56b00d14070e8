package com.zalralix.javabeans.sirius.tabbedpane;

import java.awt.Color;

/**
 * The band under the tabs beside them when a toolbar follows: the top line over the toolbar's top
 * colour.
 */
public class JAreaBelowTabsToToolbar extends JAreaBelowTabs {

	public JAreaBelowTabsToToolbar() {
		// Same colour as JToolbarBackground's top, so the band runs into the toolbar.
		super(new Color(0xF3F5F8));
	}
}
