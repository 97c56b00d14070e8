package com.zalralix.javabeans.sirius.button;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Face of a disabled button: paler, with a faint outline.
 */
public class JDisabledButton extends JFace {

	public JDisabledButton() {
		// Same outline width and arc as the enabled face, so switching faces changes nothing about
		// size.
		super(new Color(0xF8F9FA), new Color(0xF0F2F4), new Color(0xC8CFD6), 1, ARC);
	}
}
