package com.zalralix.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Finds a font that can display a text: the given one when it can, else one of the same style and
 * size from the logical fonts and then the installed families. An instance keeps the font of a
 * text component able to show its text.
 */
public final class MFontFetcher {

	/**
	 * Tried in this order, and all of them before any installed family.
	 */
	private static final String[] logicalFontFamilies = {Font.DIALOG, Font.SANS_SERIF, Font.SERIF, Font.MONOSPACED, Font.DIALOG_INPUT};

	/**
	 * Returns the same Font object when it can display the whole text (callers compare by
	 * identity), else a font of the same style and size that can, and the given font when none can.
	 * Null or empty text gives the font itself.
	 */
	public static Font validateFont(final Font font, final String text) {
		// canDisplayUpTo gives -1 when every character can be shown. A null font with non-empty
		// text throws here.
		if(text == null || text.isEmpty() || font.canDisplayUpTo(text) == -1) {
			return font;
		}
		return findFont(font, text);
	}

	/**
	 * Sets the font of the graphics to the one validateFont gives for its current font and the
	 * text, and returns it.
	 */
	public static Font validateFont(final Graphics g, final String text) {
		final Font font = validateFont(g.getFont(), text);
		g.setFont(font);
		return font;
	}

	/**
	 * Returns the first font of the same style and size as the given one that can display the
	 * whole text, or the given font when none can. A UIResource font gives a UIResource font, so
	 * that the look and feel may still replace it.
	 */
	private static Font findFont(final Font font, final String text) {
		for(final String[] families : new String[][] {logicalFontFamilies, GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()}) {
			for(final String family : families) {
				final Font candidate = new Font(family, font.getStyle(), font.getSize());
				if(candidate.canDisplayUpTo(text) == -1) {
					return (font instanceof UIResource) ? new FontUIResource(candidate) : candidate;
				}
			}
		}
		return font;
	}

	private final JTextComponent textComponent;

	/**
	 * Guards against the "font" change that setFont fires re-entering updateFont.
	 */
	private boolean inUpdateFont = false;

	/**
	 * Keeps the font of the text component able to show its text from now on, as the text, the
	 * document or the font change. The component must be a JTextComponent; the listeners stay
	 * for the life of the component.
	 */
	public MFontFetcher(final JComponent component) {
		// Any component that is not a JTextComponent fails here with a ClassCastException.
		this.textComponent = (JTextComponent)component;

		// One runnable serves every queued update.
		final Runnable updateFontLater = new Runnable() {
			@Override
			public void run() {
				updateFont();
			}
		};

		final DocumentListener documentListener = new DocumentListener() {
			// The views of the text UI rebuild on a font change, so the font is not changed while
			// the document is still notifying its listeners of the edit.
			@Override
			public void insertUpdate(final DocumentEvent e) {
				// Each edit queues its own run. A run whose font already fits the text changes
				// nothing.
				SwingUtilities.invokeLater(updateFontLater);
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				SwingUtilities.invokeLater(updateFontLater);
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
				// Attributes only: the text is unchanged
			}
		};

		final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				// The document listener moves to the new document, so the old one no longer calls
				// back.
				if("document".equals(event.getPropertyName())) {
					if(event.getOldValue() instanceof Document) {
						((Document)event.getOldValue()).removeDocumentListener(documentListener);
					}
					if(event.getNewValue() instanceof Document) {
						((Document)event.getNewValue()).addDocumentListener(documentListener);
					}
				}
				// Runs on font changes too, so a font set from outside that cannot show the text
				// is replaced at once.
				updateFont();
			}
		};

		textComponent.addPropertyChangeListener("font", propertyChangeListener);
		textComponent.addPropertyChangeListener("document", propertyChangeListener);
		// With no document yet, edits are first watched after a "document" change.
		final Document document = textComponent.getDocument();
		if(document != null) {
			document.addDocumentListener(documentListener);
		}
		// Checks the text the component already holds.
		updateFont();
	}

	/**
	 * Sets the validated font when it is a different object from the current one.
	 */
	private void updateFont() {
		// setFont below fires a "font" change that calls back in here; the flag makes that nested
		// call return at once.
		if(!inUpdateFont) {
			final boolean wasInUpdateFont = inUpdateFont;
			try {
				inUpdateFont = true;
				final Font font = textComponent.getFont();
				if(font != null) {
					final Font validatedFont = validateFont(font, textComponent.getText());
					// Compared by identity: validateFont returns the same object when it fits, so
					// no setFont, and no new "font" event, follows.
					if(font != validatedFont) {
						textComponent.setFont(validatedFont);
					}
				}
			} finally {
				inUpdateFont = wasInUpdateFont;
			}
		}
	}

}
