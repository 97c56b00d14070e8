package com.zalralix.javabeans.sirius.focus;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Focus ring around a check box's box, transparent inside so the check mark stays visible.
 */
public class JCheckBoxFocus extends JFace {

	public JCheckBoxFocus() {
		// A null top leaves the inside unfilled, and the 2-pixel ring stays inside the bounds.
		super(null, null, new Color(0xBE3D7CCB, true), 2, 5);
	}
}
