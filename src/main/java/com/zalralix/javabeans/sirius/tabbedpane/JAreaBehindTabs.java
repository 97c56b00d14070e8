package com.zalralix.javabeans.sirius.tabbedpane;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * The strip behind the tabs, filling the tab row with a soft grey gradient.
 */
public class JAreaBehindTabs extends JFace {

	public JAreaBehindTabs() {
		// No outline and square corners: the gradient fills the whole tab row.
		super(new Color(0xF4F6F8), new Color(0xE2E7EC), null, 0, 0);
	}
}
