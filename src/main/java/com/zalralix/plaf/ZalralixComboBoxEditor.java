/*
 * Supplies the text field that a combo box edits in, and keeps its look in step with the owning
 * combo box and its UI delegate. The constructor builds the field once and attaches focus
 * repaints, alignment forwarding, font registration and debug listeners to it. Each later call to
 * getEditorComponent copies borders, opacity, alignment and a focus client property from the combo
 * onto that same field. Inside a table, unless the combo is marked as a favorite, the field's text
 * is reset to the current selection on every fetch.
 */
package com.zalralix.plaf;

import com.zalralix.util.MDebugJTextField;
import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJTextFieldUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public final class ZalralixComboBoxEditor extends BasicComboBoxEditor {

	/**
	 * The combo box this editor serves; its client properties and parent chain drive how the field
	 * is set up.
	 */
	final JComboBox cb;
	final ZalralixComboBoxUI cbUI;

	public ZalralixComboBoxEditor(final JComboBox cb, final ZalralixComboBoxUI cbUI) {
		MDebugUtils.rt_assert(cb != null);
		MDebugUtils.rt_assert(cbUI != null);
		this.cb = cb;
		this.cbUI = cbUI;

		editor = new MJComboBoxFieldEditor() {
			@Override
			protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
				if(cb.getParent() instanceof JTable) {
					if(condition == JComponent.WHEN_FOCUSED) {
						return super.processKeyBinding(ks, e, condition, pressed);
					} else {
						return super.processKeyBinding(ks, e, condition, pressed);
					}
				} else {
					return super.processKeyBinding(ks, e, condition, pressed);
				}
			}
		};

		// Repaints the whole combo box, not just the field, whenever the field gains or loses
		// focus.
		editor.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent ev) {
				cb.repaint();
			}

			@Override
			public void focusLost(final FocusEvent ev) {
				cb.repaint();
			}
		});
		// Forward text alignment client property
		editor.addPropertyChangeListener("textAlignment", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent e) {
				// Reads the value back from the field itself; a value that is not an Integer is
				// ignored.
				final Object value = editor.getClientProperty("textAlignment");
				if(value instanceof Integer) {
					editor.setHorizontalAlignment((Integer)value);
				}
			}
		});
		new MFontFetcher(editor); // Registers the editor with the font fetcher
		MDebugJTextField.addDebugListeners(editor);
	}

	@Override
	public Component getEditorComponent() {
		final JTextField ed = (JTextField)super.getEditorComponent();

		// Picks between the combo UI's read-only and read-write borders for the field; this runs
		// on each fetch, so changes on the combo reach the editor.
		ZalralixComboBoxUI.updateDependentEditorProperties(cb,cbUI.getReadOnlyComboBoxBorder(),cbUI.getReadWriteComboBoxBorder(cb),ed);
		ed.putClientProperty("RequestFocusBeforeShowingPopupMenu" , cb.getClientProperty("RequestFocusBeforeShowingPopupMenu"));
		ed.setOpaque(cb.isOpaque());

		// Propagate text alignment client property
		final Object value = cb.getClientProperty("textAlignment");
		// When the combo's textAlignment is set it must be an Integer; any other non-null type
		// fails the cast with a ClassCastException.
		if(value != null) {
			ed.setHorizontalAlignment((Integer)value);
		}

		// Example: a combo inside a JTable cell whose selected item is null gets an empty field,
		// while one with IsFavoriteComboBox set to true keeps its typed text.
		if(isInTable() && !isFavorite()) {
			final Object item = cb.getSelectedItem();
			ed.setText(item != null ? item.toString() : "");
		}
		return ed;
	}

	@Override
	public void selectAll() {
		MJTextFieldUtils.allSelection(editor);
		editor.requestFocus();
	}

	private boolean isInTable() {
		if(cb != null) {
			return isInTable(cb.getParent());
		} else {
			return false;
		}
	}

	/**
	 * Walks up the parent chain one level per call until it finds a JTable or reaches a container
	 * with no parent.
	 */
	private boolean isInTable(final Container container) {
		if(container == null) {
			return false;
		} else if(container instanceof JTable) {
			return true;
		} else {
			if(container.getParent() != null) {
				return isInTable(container.getParent());
			} else {
				return false;
			}
		}
	}

	/**
	 * Only a Boolean client property counts; a missing value or any other type means false.
	 */
	private boolean isFavorite() {
		final Object favoriteObject = cb.getClientProperty("IsFavoriteComboBox");
		if(favoriteObject != null && favoriteObject instanceof Boolean) {
			return (Boolean)favoriteObject;
		} else {
			return false;
		}
	}

}
