package com.zalralix.javabeans.sirius.tabbedpane;

import java.awt.Color;

/**
 * A tab that is not selected, under the mouse: lighter than an unselected tab, with a bluish
 * outline.
 */
public class JRolloverTab extends JTab {

	public JRolloverTab() {
		// false: the band line closes the bottom, as for unselected tabs.
		super(Color.WHITE, new Color(0xE6EEF7), new Color(0x7FA4CF), false);
	}
}
