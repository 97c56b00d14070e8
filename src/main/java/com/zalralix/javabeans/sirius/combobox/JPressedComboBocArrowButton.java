package com.zalralix.javabeans.sirius.combobox;

import java.awt.Color;

/**
 * The combo box's down arrow while pressed or while the popup is open: darker, the gradient
 * turned over.
 */
public class JPressedComboBocArrowButton extends JComboBocArrowButton {

	public JPressedComboBocArrowButton() {
		// Reuses the parent's paintFace; only the fill and arrow colours change.
		super(new Color(0xC3CCD5), new Color(0xD8DEE4), new Color(0x27303A));
	}
}
