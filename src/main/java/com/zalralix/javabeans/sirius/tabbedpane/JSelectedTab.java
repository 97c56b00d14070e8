package com.zalralix.javabeans.sirius.tabbedpane;

import java.awt.Color;

/**
 * The selected tab: white, outlined on top and at the sides, open at the bottom into the white
 * content.
 */
public class JSelectedTab extends JTab {

	public JSelectedTab() {
		// true: no band line under it, so the tab opens into the content.
		super(Color.WHITE, Color.WHITE, OUTLINE, true);
	}
}
