/*
 * Text field used as a combo box's editor. Before either focus request goes ahead, it passes its
 * parent combo box to MJIsland.openIsland. While that parent is a read-only MJComboBox, it refuses
 * the paste key binding.
 */
package com.zalralix.plaf;

import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MJIsland;
import com.zalralix.util.MJTextFieldNoFavorites;
import com.zalralix.widgets.MJComboBox;

import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;

public class MJComboBoxFieldEditor extends MJTextFieldNoFavorites {

	public MJComboBoxFieldEditor() {
		super(true);
	}

	@Override
	public boolean requestFocusInWindow() {
		Container parent = getParent();
		if (parent != null) {
			MDebugUtils.rt_assert(parent instanceof JComboBox);
			MJIsland.openIsland(parent);
		}
		return super.requestFocusInWindow();
	}

	@Override
	public void requestFocus() {
		Container parent = getParent();
		if (parent != null) {
			MDebugUtils.rt_assert(parent instanceof JComboBox);
			MJIsland.openIsland(parent);
		}
		super.requestFocus();
	}

	@Override
	protected boolean processKeyBinding(final KeyStroke stroke, final KeyEvent event, final int condition, final boolean pressed) {
		// Only the paste binding is refused, and only under a read-only MJComboBox parent.
		// Returning false leaves the keystroke unhandled here, while other bindings still reach
		// the superclass.
		if (isComboboxReadOnly() && isPaste(stroke)) {
			return false;
		} else {
			return super.processKeyBinding(stroke, event, condition, pressed);
		}
	}

	private boolean isPaste(final KeyStroke stroke) {
		InputMap inputMap = getInputMap();
		if (inputMap != null) {
			Object o = inputMap.get(stroke);
			// The match is by action key in the field's input map, so whichever keystroke is bound
			// to paste gets caught.
			if (o instanceof String && ((String)o).equals("paste-from-clipboard")) {
				return true;
			}
		}
		return false;
	}

	private boolean isComboboxReadOnly() {
		Container parent = getParent();
		if (parent != null && parent instanceof MJComboBox) {
			return ((MJComboBox)parent).isReadOnly();
		} else {
			return false;
		}
	}

}
