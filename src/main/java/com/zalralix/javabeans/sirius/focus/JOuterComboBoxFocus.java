package com.zalralix.javabeans.sirius.focus;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Focus ring along the edge of a combo box in a table, square and transparent inside.
 */
public class JOuterComboBoxFocus extends JFace {

	public JOuterComboBoxFocus() {
		// Arc 0 gives square corners, unlike JFocus, which uses ARC.
		super(null, null, new Color(0xBE3D7CCB, true), 2, 0);
	}
}
