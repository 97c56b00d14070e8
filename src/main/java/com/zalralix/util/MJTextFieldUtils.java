package com.zalralix.util;

import javax.swing.text.JTextComponent;

/**
 * Selection helpers for text fields and text areas.
 */
public final class MJTextFieldUtils {

	public static void allSelection(final JTextComponent textComponent) {
		textComponent.selectAll();
	}

	/**
	 * Clears the selection and leaves the caret where it is.
	 */
	public static void resetSelection(final JTextComponent textComponent) {
		// Setting the caret to its own position moves the mark onto the dot, which collapses any
		// selection.
		textComponent.setCaretPosition(textComponent.getCaretPosition());
	}

}
