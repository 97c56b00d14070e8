package com.zalralix.javabeans.sirius.focus;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Focus ring along the edge of a focused component, transparent inside so the content stays visible.
 */
public class JFocus extends JFace {

	public JFocus() {
		// Corner arc ARC matches the button faces, so the ring follows their rounded edge.
		super(null, null, new Color(0xBE3D7CCB, true), 2, ARC);
	}
}
