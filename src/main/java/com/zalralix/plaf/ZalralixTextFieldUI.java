/*
 * Supplies the Swing look-and-feel delegate for JTextField: it restyles the field's colours,
 * opacity and border from client properties and its enabled/editable state, selects all text when
 * focus arrives, and paints a wavy error line and a required-field asterisk driven by the field's
 * InputVerifier. installUI registers this delegate as focus and key listener, plus one property
 * listener that reruns updateDependentProperties. uninstallUI removes those listeners and clears
 * the shared textField, which the paint, focus, timer and highlighter code all read. Typing a key
 * with no modifiers sets pendingUpdate, which hides the markers until a timer thread clears the
 * flag 500 ms later and repaints.
 */
package com.zalralix.plaf;

import com.zalralix.client.link.MLinkListenerUtil;
import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJFactory;
import com.zalralix.util.MJGuiClientProperties;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJTextFieldUtils;
import com.zalralix.util.MMandatoryInputVerifier;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public final class ZalralixTextFieldUI extends javax.swing.plaf.basic.BasicTextFieldUI implements java.awt.event.FocusListener, java.awt.event.KeyListener {
	//
	// Supports
	//

	private static final MJFactory<ZalralixTextFieldUI> zalralixTextFieldUIFactory = new ZalralixLookAndFeelFactory<ZalralixTextFieldUI>(500) {
		@Override
		protected ZalralixTextFieldUI createNewComponent() {
			return new ZalralixTextFieldUI();
		}
	};

	/**
	 * The argument c is not used; the delegate comes from zalralixTextFieldUIFactory, whose
	 * createNewComponent builds plain ZalralixTextFieldUI instances.
	 */
	public static javax.swing.plaf.ComponentUI createUI(javax.swing.JComponent c) {
		return zalralixTextFieldUIFactory.createComponent();
	}

	//
	// Public
	//

	public static final String DONT_SELECT_TEXT_WHEN_FOCUS_GAINED = "ZalralixTextFieldUI.dontSelectTextWhenFocusGained";

	//
	// Privates
	//

	private final javax.swing.UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();
	/**
	 * Set in installUI and nulled in uninstallUI; the timer task and highlighter test it for null
	 * because they can run after uninstall.
	 */
	private javax.swing.JTextField textField;
	private java.beans.PropertyChangeListener propertyChangeListener;

	@Override
	public void installUI(javax.swing.JComponent c) {
		super.installUI(c);
		// A component that is not a JTextField fails here with ClassCastException.
		textField = (javax.swing.JTextField)c;
		textField.addFocusListener(this);
		textField.addKeyListener(this);
		// Install listeners
		propertyChangeListener = new java.beans.PropertyChangeListener() {
			@Override
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				updateDependentProperties();
			}
		};
		// Any of these properties changing triggers a full restyle; the same names must be removed
		// in uninstallUI, or the listener stays attached to the field.
		textField.addPropertyChangeListener("enabled", propertyChangeListener);
		textField.addPropertyChangeListener("editable", propertyChangeListener);
		textField.addPropertyChangeListener("selected", propertyChangeListener);
		textField.addPropertyChangeListener("HAS_LINK", propertyChangeListener);
		textField.addPropertyChangeListener("com.zalralix.mdlcolor", propertyChangeListener);
		textField.addPropertyChangeListener("com.zalralix.isReadOnly", propertyChangeListener);
		textField.addPropertyChangeListener("ZalralixTextFieldUI.showAsClosedCardField", propertyChangeListener);
		textField.addPropertyChangeListener("ZalralixTextFieldUI.showAsLabelIfClosed", propertyChangeListener);
		textField.addPropertyChangeListener("ZalralixTextFieldUI.isLabel", propertyChangeListener);
		textField.addPropertyChangeListener("ZalralixUI.isInTable", propertyChangeListener);
		// Constructed only for its effect on the field; the result is not kept.
		new MFontFetcher(textField);
		// Update dependent properties
		updateDependentProperties();
	}

	@Override
	public void uninstallUI(javax.swing.JComponent c) {
		// Uninstall listeners
		if (propertyChangeListener != null) {
			textField.removePropertyChangeListener("enabled", propertyChangeListener);
			textField.removePropertyChangeListener("editable", propertyChangeListener);
			textField.removePropertyChangeListener("selected", propertyChangeListener);
			textField.removePropertyChangeListener("HAS_LINK", propertyChangeListener);
			textField.removePropertyChangeListener("com.zalralix.mdlcolor", propertyChangeListener);
			textField.removePropertyChangeListener("com.zalralix.isReadOnly", propertyChangeListener);
			textField.removePropertyChangeListener("ZalralixTextFieldUI.showAsClosedCardField", propertyChangeListener);
			textField.removePropertyChangeListener("ZalralixTextFieldUI.showAsLabelIfClosed", propertyChangeListener);
			textField.removePropertyChangeListener("ZalralixTextFieldUI.isLabel", propertyChangeListener);
			textField.removePropertyChangeListener("ZalralixUI.isInTable", propertyChangeListener);
			propertyChangeListener = null;
		}
		textField.removeKeyListener(this);
		textField.removeFocusListener(this);
		// Cleared only after every listener is removed, so no callback registered here sees a null
		// field.
		textField = null;
		super.uninstallUI(c);
	}

	/**
	 * The foreground is chosen first, with precedence mdl colour (own or parent's), then link
	 * colour when HAS_LINK is TRUE, then the default. The background and border follow, chosen by
	 * branch: label style, in-table (selected, editable or inactive), or standalone (closed card,
	 * label-if-closed, or plain). The disabled text colour is reset at the start of each run, so
	 * only the selected-in-table branch can leave it changed.
	 */
	private void updateDependentProperties() {
		textField.setDisabledTextColor(uiDefaults.getColor("TextField.inactiveForeground"));
		Color mdlColor = getMdlColor(textField);
		if (mdlColor != null) {
			textField.setForeground(mdlColor);
		} else {
			if (Boolean.TRUE.equals(textField.getClientProperty("HAS_LINK"))) {
				textField.setForeground(MLinkListenerUtil.LINKCOLOR);
			} else {
				textField.setForeground(uiDefaults.getColor("TextField.foreground"));
			}
		}
		if (MJGuiClientProperties.getZalralixTextFieldUIIsLabel(textField)) {
			textField.setOpaque(false);
			// new Color(getRGB()) gives a plain, fully opaque Color instead of the defaults' own
			// object, so Swing code that replaces only UIResource values treats it as explicitly
			// set.
			textField.setBackground(new Color(uiDefaults.getColor("Label.background").getRGB()));
			textField.setBorder(uiDefaults.getBorder("Label.border"));
		} else {
			// A field that is editable and enabled still counts as inactive when the read-only
			// client property is set.
			boolean isEditable = textField.isEditable() && textField.isEnabled() && !MJGuiClientProperties.getComZalralixIsReadOnly(textField);
			if (MJGuiClientProperties.getZalralixUIIsInTable(textField)) {
				Object selected = textField.getClientProperty("selected");
				// Only a Boolean TRUE counts; a null or non-Boolean value means not selected.
				boolean isInTableSelected = (selected instanceof Boolean && ((Boolean)selected).booleanValue());
				if (isInTableSelected) {
					textField.setOpaque(true);
					textField.setBackground(uiDefaults.getColor("Table.selectionBackground"));
					// This overrides the foreground chosen at the start of the method, so a
					// selected table cell ignores mdl and link colours.
					textField.setForeground(uiDefaults.getColor("Table.selectionForeground"));
					textField.setDisabledTextColor(uiDefaults.getColor("Table.selectionForeground"));
					Insets in = uiDefaults.getBorder("TextField.inactiveBorder").getBorderInsets(textField);
					// An EmptyBorder with the inactive border's insets keeps text at the same
					// offset without drawing a frame; it is then passed through
					// wrapZalralixFocusBorder.
					textField.setBorder(ZalralixLookAndFeelUtil.wrapZalralixFocusBorder(new EmptyBorder(in)));
				} else if (isEditable) {
					textField.setOpaque(true);
					textField.setBackground(new Color(uiDefaults.getColor("TextField.background").getRGB()));
					textField.setBorder(uiDefaults.getBorder("TextField.border"));
				} else {
					textField.setOpaque(false);
					textField.setBackground(new Color(uiDefaults.getColor("TextField.inactiveBackground").getRGB()));
					Insets in = uiDefaults.getBorder("TextField.inactiveBorder").getBorderInsets(textField);
					textField.setBorder(ZalralixLookAndFeelUtil.wrapZalralixFocusBorder(new EmptyBorder(in)));
				}
			} else {
				// Outside tables the field is always opaque, whichever branch follows.
				textField.setOpaque(true);
				// Closed-card style wins over label-if-closed and replaces the border
				// unconditionally, unlike the branches below.
				if (MJGuiClientProperties.getZalralixTextFieldUIShowAsClosedCardField(textField)) {
					textField.setBackground(new Color(uiDefaults.getColor("TextField.inactiveBackground").getRGB()));
					textField.setBorder(uiDefaults.getBorder("TextField.inactiveBorder"));
				} else if (MJGuiClientProperties.getZalralixTextFieldUIShowAsLabelIfClosed(textField)) {
					if (isEditable) {
						textField.setBackground(new Color(uiDefaults.getColor("TextField.background").getRGB()));
						// The border is replaced only when the current one is a UIResource, so a
						// border set by application code survives restyling.
						if (textField.getBorder() instanceof javax.swing.plaf.UIResource) {
							textField.setBorder(uiDefaults.getBorder("TextField.border"));
						}
					} else {
						textField.setBackground(new Color(uiDefaults.getColor("Label.background").getRGB()));
						if (textField.getBorder() instanceof javax.swing.plaf.UIResource) {
							textField.setBorder(uiDefaults.getBorder("Label.border"));
						}
					}
				} else {
					if (isEditable) {
						textField.setBackground(new Color(uiDefaults.getColor("TextField.background").getRGB()));
						if (textField.getBorder() instanceof javax.swing.plaf.UIResource) {
							textField.setBorder(uiDefaults.getBorder("TextField.border"));
						}
					} else {
						textField.setBackground(new Color(uiDefaults.getColor("TextField.inactiveBackground").getRGB()));
						if (textField.getBorder() instanceof javax.swing.plaf.UIResource) {
							textField.setBorder(uiDefaults.getBorder("TextField.inactiveBorder"));
						}
					}
				}
			}
		}
	}

	/**
	 * Looks one level up only: a field with no mdl colour inside a JComponent parent that has one
	 * takes the parent's colour; a non-JComponent parent gives null.
	 */
	private Color getMdlColor(JTextField textField) {
		Color color = MJGuiClientProperties.getMdlColor(textField);
		if (color != null) {
			return color;
		}
		Container parent = textField.getParent();
		if (parent instanceof JComponent) {
			return MJGuiClientProperties.getMdlColor((JComponent)parent);
		}
		return null;
	}

	//
	// Paint
	//

	@Override
	public void update(Graphics g, JComponent c) {
		// Anti-aliasing is set on g before super.update paints background and text.
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}

	//
	// Validation
	//

	private volatile boolean pendingUpdate = false;
	/**
	 * Milliseconds the markers stay hidden after the first keystroke of a burst.
	 */
	private static final int delayBeforeValidating = 500;

	// schedule an update later on and remove the waveline for a while
	protected void scheduleUpdate() {
		// Later keystrokes do not extend the wait: keys at 0, 200 and 400 ms give one repaint at
		// about 500 ms.
		if (pendingUpdate) {
			// already scheduled
			return;
		}
		// While true, paintSafely skips both the waveline and the asterisk.
		pendingUpdate = true;
		// A new daemon java.util.Timer is made on each call and cancelled once it has run, so its
		// thread ends; run() executes on that thread, not the event dispatch thread.
		final Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cleared before the repaint so that repaint draws the markers again.
				pendingUpdate = false;

				// Read once: uninstallUI may clear the field on the event thread meanwhile.
				final javax.swing.JTextField field = textField;
				if (field != null /*it may have changed*/) {
					field.repaint();
				}

				timer.cancel();
			}
		}, delayBeforeValidating);
	}

	/**
	 * Pixel width of one waveline tile; the paint loop steps by this amount.
	 */
	private static final int wavelineWidth = 200;
	/**
	 * Built once when the class loads and shared by all instances.
	 */
	private static final Image waveline = ZalralixGraphicsUtils.createWaveline(wavelineWidth);

	@Override
	protected void paintSafely(Graphics g) {
		// Text is painted first so the markers draw over it.
		super.paintSafely(g);
		if (textField.getInputVerifier() == null) {
			return;
		}
		// Both markers stay hidden while a scheduled update is pending.
		if (pendingUpdate) {
			return;
		}
		final InputVerifier inputVerifier = textField.getInputVerifier();
		// Paint waveline error marker
		if (!inputVerifier.verify(textField)) {
			try {
				Insets insets = textField.getInsets();
				// Starts at the x of the first character, clamped to the left inset.
				int start = textField.modelToView(0).x;
				if (start < insets.left) {
					start = insets.left;
				}
				// Ends after the last character, clamped to the right inset: width 100, right
				// inset 3 and text ending at 120 gives end 97.
				int end = textField.modelToView(textField.getText().length()).x;
				if (end > (textField.getWidth() - insets.right)) {
					end = (textField.getWidth() - insets.right);
				}
				Graphics gg = g.create();
				try {
					// Only the horizontal extent is narrowed to the text span; the vertical clip
					// is kept, so the last tile is cut at end.
					Rectangle rectangle = g.getClipBounds();
					rectangle.x = start;
					rectangle.width = end - start;
					gg.clipRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
					Rectangle bounds = textField.modelToView(0);
					// Adding the ascent to the top of the first character's rectangle puts the
					// tiles at the text baseline.
					int baselineForFourHorizontalStrokes = textField.getFontMetrics(textField.getFont()).getAscent();
					// With start 3 and end 450, tiles are drawn at 3, 203 and 403, and the last is
					// clipped at 450.
					for (int p = start; p < end; p += wavelineWidth) {
						gg.drawImage(waveline, p, bounds.y + baselineForFourHorizontalStrokes, textField);
					}
				} finally {
					gg.dispose();
				}
			} catch (BadLocationException e) {
				// The failure is reported through rt_assert and the waveline is skipped; the
				// asterisk below is still drawn.
				MDebugUtils.rt_assert(false, e.getMessage());
			}
		}
		// Paint required marker
		if (MJGuiClientProperties.getZalralixTextComponentUIShowRequired(textField)) {
			if (inputVerifier instanceof MMandatoryInputVerifier) {
				MMandatoryInputVerifier mav = (MMandatoryInputVerifier)inputVerifier;
				if (mav.isRequired()) {
					if (mav.isEmpty()) {
						g.setColor(Color.red);
						// The asterisk is centred 7 px from the right edge and spans y 4 to 10,
						// with one vertical, one horizontal and two diagonal strokes.
						final int x = textField.getWidth() - 7;
						// Small asterisk near the right edge
						g.drawLine(x, 4, x, 10);
						g.drawLine(x - 3, 7, x + 3, 7);
						g.drawLine(x - 2, 5, x + 2, 9);
						g.drawLine(x + 2, 5, x - 2, 9);
					}
				}
			}
		}
	}

	//
	// Focus - Auto select
	//

	@Override
	public void focusGained(FocusEvent e) {
		// temporaryFocusLoss is set by focusLost, so returning from a temporary loss keeps the
		// existing selection.
		if (temporaryFocusLoss) {
			temporaryFocusLoss = false; // keep the current selection after a temporary focus loss
		} else {
			if (getVisibleEditorRect() == null) {
				return;
			}
			// One-shot flag: it is cleared once honoured, so the next focus gain selects all text
			// again; a non-Boolean value throws ClassCastException.
			Boolean b = (Boolean)textField.getClientProperty(DONT_SELECT_TEXT_WHEN_FOCUS_GAINED);
			if (b != null && b.booleanValue()) {
				textField.putClientProperty(DONT_SELECT_TEXT_WHEN_FOCUS_GAINED, null);
			} else {
				MJTextFieldUtils.allSelection(textField);
			}
		}
		textField.repaint();
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Only temporary losses, such as focus moving to another window, are remembered; a
		// permanent loss leaves the flag unchanged.
		if (e.isTemporary()) {
			temporaryFocusLoss = true;
		}
		textField.repaint();
	}

	// Set when focus is lost temporarily, so the selection is not reset when focus returns
	private boolean temporaryFocusLoss = false; // Temporarily losing focus

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	// Schedule a revalidation
	@Override
	public void keyTyped(KeyEvent e) {
		// Only keys typed with no modifiers schedule the delay; a character typed with Shift held
		// carries a modifier and does not.
		if (e.getModifiers() == 0) {
			scheduleUpdate();
		}
	}

	@Override
	protected Caret createCaret() {
		// The caret ignores popup-trigger and already-consumed mouse events, so a context-menu
		// click does not move the caret or selection.
		return new BasicTextUI.BasicCaret() {
			@Override public void mouseClicked(MouseEvent e) {
				if (!e.isPopupTrigger() && !e.isConsumed()) super.mouseClicked(e);
			}
			@Override public void mousePressed(MouseEvent e) {
				if (!e.isPopupTrigger() && !e.isConsumed()) super.mousePressed(e);
			}
			@Override public void mouseReleased(MouseEvent e) {
				if (!e.isPopupTrigger() && !e.isConsumed()) super.mouseReleased(e);
			}
			// Caret repaint requests are dropped while the component is hidden or not on screen.
			@Override protected synchronized void damage(final Rectangle r) {
				// Only repaint while the component is showing
				JTextComponent j = getComponent();
				if (j != null && j.isVisible() && j.isShowing()) {
					super.damage(r);
				}
			}
		};
	}

	@Override
	protected Rectangle getVisibleEditorRect() {
		Rectangle rect = super.getVisibleEditorRect();
		// Returns an empty rectangle at 0,0 instead of null, so callers need no null check.
		return (rect != null ? rect : new Rectangle()); // never null
	}

	@Override
	protected Highlighter createHighlighter() {
		// Highlights are painted only while the selection is non-empty, and not at all after
		// uninstall has cleared textField.
		return new DefaultHighlighter() {
			@Override
			public void paint(Graphics g) {
				// Only paint highlights when there is a selection
				if (textField != null && Math.abs(textField.getSelectionEnd() - textField.getSelectionStart()) > 0) {
					super.paint(g);
				}
			}

			@Override
			public void paintLayeredHighlights(Graphics g, int p0, int p1, Shape viewBounds, JTextComponent editor, View view) {
				if (textField != null && Math.abs(textField.getSelectionEnd() - textField.getSelectionStart()) > 0) {
					super.paintLayeredHighlights(g, p0, p1, viewBounds, editor, view);
				}
			}
		};
	}

}
