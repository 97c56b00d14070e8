package com.zalralix.javabeans.sirius.button;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Face of a button pressed with the mouse on it: the darkest face.
 */
public class JArmedButton extends JFace {

	public JArmedButton() {
		// One-pixel outline with ARC corners, the same shape as the other button faces.
		super(new Color(0xBCC6D0), new Color(0xD2D9E0), new Color(0x5B6875), 1, ARC);
	}
}
