/*
 * Attaches debug listeners to one text field, reading the property on each call: a field set up
 * before the property is true stays silent, and each further call on the same field adds another
 * set of listeners, so every event prints once more.
 */
package com.zalralix.util;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Logs a text field's focus changes and edits on standard error when the system property
 * com.zalralix.debugTextFields is true; otherwise adds nothing.
 */
public final class MDebugJTextField {

	public static void addDebugListeners(final JTextField textField) {
		if (Boolean.getBoolean("com.zalralix.debugTextFields")) {
			textField.addFocusListener(new FocusListener() {
				@Override
				public void focusGained(final FocusEvent e) {
					System.err.println("focus gained: " + textField.getName());
				}

				@Override
				public void focusLost(final FocusEvent e) {
					System.err.println("focus lost: " + textField.getName() + (e.isTemporary() ? " (temporary)" : ""));
				}
			});
			// The listener goes on the document the field holds now; a document set later with
			// setDocument is not logged.
			textField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(final DocumentEvent e) {
					// getText gives the whole text after the edit, not only the inserted part.
					System.err.println("inserted in " + textField.getName() + ": \"" + textField.getText() + "\"");
				}

				@Override
				public void removeUpdate(final DocumentEvent e) {
					System.err.println("removed in " + textField.getName() + ": \"" + textField.getText() + "\"");
				}

				@Override
				public void changedUpdate(final DocumentEvent e) {
				}
			});
		}
	}

}
