package com.zalralix.javabeans.sirius.button;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Face of a button under the mouse: lighter than enabled, with a bluish outline.
 */
public class JRolloverButton extends JFace {

	public JRolloverButton() {
		// Outline width and arc match the enabled face, so a rollover changes only colour.
		super(Color.WHITE, new Color(0xEEF4FA), new Color(0x7FA4CF), 1, ARC);
	}
}
