package com.zalralix.widgets;

import com.zalralix.util.MJGuiClientProperties;

import javax.swing.JComboBox;

/**
 * A combo box that can be read-only through its "com.zalralix.isReadOnly" client property.
 */
public class MJComboBox<E> extends JComboBox<E> {

	public boolean isReadOnly() {
		// Read from the client property on every call; the combo keeps no state of its own.
		return MJGuiClientProperties.getComZalralixIsReadOnly(this);
	}

}
