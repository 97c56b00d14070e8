package com.zalralix.javabeans.sirius.button;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Frame a toolbar button shows under the mouse: a faint translucent blue, so the toolbar shows through.
 */
public class JToolbarRolloverButton extends JFace {

	public JToolbarRolloverButton() {
		// Alpha sits in each value's top byte over ACCENT's RGB, so the toolbar beneath shows
		// through the frame.
		super(new Color(0x143D7CCB, true), new Color(0x2D3D7CCB, true), new Color(0x963D7CCB, true), 1, ARC);
	}
}
