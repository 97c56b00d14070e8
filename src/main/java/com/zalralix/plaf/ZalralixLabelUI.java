/*
 * A Swing label UI that keeps the label's font suited to its text, repaints the label when focus
 * changes and draws a focus indicator on top of the painted label. installUI attaches a focus
 * listener and one property listener for both "font" and "text", and uninstallUI removes them.
 * Every font or text change is routed to updateLabelFont, which may call setFont and so trigger
 * itself again; a flag stops that loop. update paints the label with the table selection colors
 * while its "selected" client property is Boolean true, then restores the label's own colors.
 */
package com.zalralix.plaf;

import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJFactory;
import com.zalralix.util.MJGuiUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

// =======================================================================================
// =    CLASS: ZalralixLabelUI
// =======================================================================================

public final class ZalralixLabelUI
		extends BasicLabelUI {

	/**
	 * createUI obtains every instance through this shared factory, built with capacity 1000;
	 * createNewComponent supplies a fresh UI whenever the factory needs one.
	 */
	static private final MJFactory<ZalralixLabelUI> zalralixLabelUIFactory = new ZalralixLookAndFeelFactory<ZalralixLabelUI>(1000) {

		@Override
		protected ZalralixLabelUI createNewComponent() {
			return new ZalralixLabelUI();
		}
	};

	/**
	 * The label this UI is installed on, which the focus listener repaints.
	 */
	private JComponent label;
	/**
	 * Created in installUI and kept so uninstallUI can remove the same instance from both the
	 * "font" and the "text" property.
	 */
	private PropertyChangeListener textOrFontListener;
	/**
	 * Repaints on both focus gain and focus loss, so the focus indicator drawn at the end of
	 * update is added or cleared.
	 */
	private final FocusListener focusListener = new FocusListener() {

		private void repaintLabelIf() {
			if (label != null) {
				label.repaint();
			}
		}

		@Override
		public void focusLost(final FocusEvent event) {
			repaintLabelIf();
		}

		@Override
		public void focusGained(final FocusEvent event) {
			repaintLabelIf();
		}

	};

	/**
	 * Read once when the UI is constructed; update takes the selection colors from these defaults.
	 */
	private final UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();

	/**
	 * The component argument is not used; the UI is bound to a label only when installUI runs.
	 */
	static public ComponentUI createUI(final JComponent c) {
		return zalralixLabelUIFactory.createComponent();
	}

	// Guards against event loops when updating the label font
	private boolean inUpdateLabelFont = false;

	/**
	 * Asks MFontFetcher for a font valid for the label's text and applies it only when a different
	 * font object comes back. The nested call caused by setFont sees the flag set and returns at
	 * once.
	 */
	private void updateLabelFont(final JLabel label) {

		if (!inUpdateLabelFont) {
			// setFont fires a property change that re-enters this method; remember the previous state
			final boolean startInUpdateLabelFont = inUpdateLabelFont;
			// The finally block resets the flag even if validation or setFont throws. The saved
			// value is always false here, because the method only gets this far when the flag is
			// clear.
			try {
				inUpdateLabelFont = true;

				final Font font = label.getFont();
				if (font != null) {
					final Font validFont = MFontFetcher.validateFont(font, label.getText());
					// The check is by reference: an equal font held in a different object still
					// leads to setFont.
					if (font != validFont) {
						label.setFont(validFont);
					}
				}

			} finally {
				inUpdateLabelFont = startInUpdateLabelFont;
			}
		}
	}

	@Override
	public void installUI(final JComponent component) {
		super.installUI(component);
		// The focus listener repaints through this field.
		this.label = component;
		// This listener and the property listener added below are removed in uninstallUI.
		component.addFocusListener(focusListener);
		// Throws ClassCastException if the component is not a JLabel.
		final JLabel label = (JLabel)component;
		textOrFontListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent pce) {
				updateLabelFont(label);
			}
		};
		// Both properties share one listener, so a change of text can also change the font.
		label.addPropertyChangeListener("font", textOrFontListener);
		label.addPropertyChangeListener("text", textOrFontListener);
		// Checks the font that is already present when the UI is installed, before any change
		// arrives.
		updateLabelFont(label);
	}

	@Override
	public void uninstallUI(final JComponent component) {
		component.removeFocusListener(focusListener);
		component.removePropertyChangeListener("font", textOrFontListener);
		component.removePropertyChangeListener("text", textOrFontListener);
		textOrFontListener = null;
		super.uninstallUI(component);
	}

	@Override
	public void update(final Graphics graphics, final JComponent c) {
		MJGuiUtils.setAntiAliased(graphics);
		final JLabel label = (JLabel)c;
		final Object selectedObj = label.getClientProperty("selected");
		// Only a Boolean true counts as selected; a missing value or a value of any other type
		// paints the label normally.
		final boolean selected = selectedObj != null && selectedObj instanceof Boolean && ((Boolean)selectedObj).booleanValue();
		// The selection colors are applied only for this one paint and the previous colors are
		// then put back, so the label's own colors outlast the paint.
		if (selected) {
			final Color oldForegroundColor = label.getForeground();
			final Color oldBackgroundColor = label.getBackground();
			label.setBackground(uiDefaults.getColor("Table.selectionBackground"));
			label.setForeground(uiDefaults.getColor("Table.selectionForeground"));
			super.update(graphics, label);
			label.setBackground(oldBackgroundColor);
			label.setForeground(oldForegroundColor);
		} else {
			super.update(graphics, label);
		}
		// Drawn after the label content so it sits on top; paintFocus draws only when the label or
		// something inside it has focus.
		ZalralixLookAndFeelUtil.paintFocus(graphics, c);
	}

}
