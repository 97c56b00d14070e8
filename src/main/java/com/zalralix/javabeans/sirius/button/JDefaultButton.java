package com.zalralix.javabeans.sirius.button;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Face of the default button: an enabled face with a stronger, darker outline.
 */
public class JDefaultButton extends JFace {

	public JDefaultButton() {
		// Two-pixel outline, inset by one pixel, so it stays inside the bounds.
		super(Color.WHITE, new Color(0xDDE3EA), new Color(0x3E4C5A), 2, ARC);
	}
}
