package com.zalralix.javabeans.sirius.button;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Color;

/**
 * Face of an enabled button: a light vertical gradient with a grey outline.
 */
public class JEnabledButton extends JFace {

	public JEnabledButton() {
		// Shares OUTLINE with JSelectedTab, so button and tab edges match.
		super(Color.WHITE, new Color(0xE1E6EB), OUTLINE, 1, ARC);
	}
}
