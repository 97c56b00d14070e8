package com.zalralix.util;

import javax.swing.JTextField;

/**
 * A text field without the favourites other fields carry.
 */
public class MJTextFieldNoFavorites extends JTextField {

	/**
	 * @param editable whether the user may edit the text; the combo box editor, the one caller,
	 *        starts editable.
	 */
	public MJTextFieldNoFavorites(final boolean editable) {
		// Set after JTextField's constructor, which leaves the field editable.
		setEditable(editable);
	}

}
