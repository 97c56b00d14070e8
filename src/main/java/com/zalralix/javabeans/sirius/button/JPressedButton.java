package com.zalralix.javabeans.sirius.button;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Face of a button pressed with the mouse moved off it: darker, the gradient turned over.
 */
public class JPressedButton extends JFace {

	public JPressedButton() {
		// Same shape as the armed face; only the colours differ.
		super(new Color(0xD0D7DE), new Color(0xE0E5EA), new Color(0x6E7B88), 1, ARC);
	}
}
