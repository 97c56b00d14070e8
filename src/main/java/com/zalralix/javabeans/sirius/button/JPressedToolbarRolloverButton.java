package com.zalralix.javabeans.sirius.button;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Frame a pressed toolbar button shows: a darker translucent blue than the rollover frame.
 */
public class JPressedToolbarRolloverButton extends JFace {

	public JPressedToolbarRolloverButton() {
		// The top byte of each value is alpha, and the RGB is ACCENT's. Each alpha is higher than
		// in JToolbarRolloverButton.
		super(new Color(0x463D7CCB, true), new Color(0x643D7CCB, true), new Color(0xD23D7CCB, true), 1, ARC);
	}
}
