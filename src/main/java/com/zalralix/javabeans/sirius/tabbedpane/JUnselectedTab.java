package com.zalralix.javabeans.sirius.tabbedpane;

import java.awt.Color;

/**
 * A tab that is not selected: a grey gradient, closed at the bottom by the content's top line.
 */
public class JUnselectedTab extends JTab {

	public JUnselectedTab() {
		// LINE as the outline matches the band line drawn under the tab.
		super(new Color(0xF1F4F7), new Color(0xD9DFE5), LINE, false);
	}
}
