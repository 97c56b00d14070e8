package com.zalralix.javabeans.sirius.focus;

import com.zalralix.javabeans.sirius.JFace;

/**
 * Thin focus line along the edge of a combo box's editor, transparent inside.
 */
public class JInnerComboBoxFocus extends JFace {

	public JInnerComboBoxFocus() {
		// A square one-pixel line; with top null, the bottom colour is never used.
		super(null, null, ACCENT, 1, 0);
	}
}
