/*
 * Styles a Swing JTextArea, and the JScrollPane it sits alone in, from its enabled, editable and
 * read-only state, its table-cell client properties and a colour client property. installUI wires
 * focus, property-change and hierarchy listeners that all lead back to updateDependentProperties,
 * and uninstallUI removes them before clearing the shared textArea field that every listener and
 * painter reads. Painting adds a tiled waveline under text the input verifier rejects, and a red
 * asterisk for a required empty field. A custom caret ignores popup-trigger and consumed mouse
 * events, and a custom highlighter paints nothing while the selection is empty.
 */
package com.zalralix.plaf;

import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJComponentUtil;
import com.zalralix.util.MJGuiClientProperties;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJLookAndFeelUtil;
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
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.Caret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public class ZalralixTextAreaUI extends BasicTextAreaUI {
	/**
	 * When this client property is TRUE, focusGained skips select-all once and then clears the
	 * property, so it only affects the next focus gain.
	 */
	private static final String DONT_SELECT_TEXT_WHEN_FOCUS_GAINED = "ZalralixTextFieldUI.dontSelectTextWhenFocusGained";
	private static final int delayBeforeValidating = 500;
	/**
	 * paintSafely steps by this width when tiling the image, so it must equal the width the image
	 * is created with; a 450 px wide view gets copies at x, x+200 and x+400, with the last one
	 * clipped.
	 */
	private static final int wavelineWidth = 200;
	private static final Image waveline = ZalralixGraphicsUtils.createWaveline(wavelineWidth);
	private FocusListener repaintFocusListener;
	private FocusListener selectAllFocusListener;
	private PropertyChangeListener propertyChangeListener;
	private HierarchyListener hierarchyListener;
	/**
	 * Set by installUI and cleared by uninstallUI; code that may run outside that window checks it
	 * for null.
	 */
	private JTextArea textArea;

	public static ComponentUI createUI(JComponent c) {
		return new ZalralixTextAreaUI();
	}

	private final UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();

	/**
	 * True only when the text area is the viewport's single child and the viewport sits in a
	 * JScrollPane; callers then move the border and background onto the scroll pane, which is the
	 * visible frame.
	 */
	private boolean isInScrollPane() {
		return textArea != null
			&& textArea.getParent() instanceof JViewport
			&& ((JViewport) (textArea.getParent())).getComponentCount() == 1
			&& textArea.getParent().getParent() instanceof JScrollPane;
	}

	/**
	 * The component's own client property wins; otherwise the parent's is used if the parent is a
	 * JComponent, else null.
	 */
	private Color getMdlColor(JTextArea textArea) {
		Color mdlColor = MJGuiClientProperties.getMdlColor(textArea);
		if (mdlColor != null) return mdlColor;
		
		Container p = textArea.getParent();
		if (p instanceof JComponent) {
			return MJGuiClientProperties.getMdlColor((JComponent)p);
		}
		return null;
	}
	
	/**
	 * Background and border are captured before any change, so the UIResource checks below see the
	 * values as they were on entry. Outside a table, only UIResource values are replaced, which
	 * keeps colours and borders set by application code; inside a table they are overwritten
	 * unconditionally.
	 */
	private void updateDependentProperties() {
		if (textArea == null) return;

		Color background = textArea.getBackground();
		Border border = textArea.getBorder();
		if (textArea.getDisabledTextColor() instanceof UIResource) {
			textArea.setDisabledTextColor(uiDefaults.getColor("TextArea.inactiveForeground"));
		}
		Color mdlColor = getMdlColor(textArea);
		// The parent fallback means a colour set on a container recolours its text area; with no
		// colour anywhere, only a UIResource foreground is reset to the default.
		if (mdlColor != null) {
			// A UIResource, so that the default comes back once the mdl colour is gone.
			textArea.setForeground(new ColorUIResource(mdlColor));
		}
		else {
			if (textArea.getForeground() instanceof UIResource) {
				textArea.setForeground(new ColorUIResource(uiDefaults.getColor("TextArea.foreground")));
			}
		}

		// Active means enabled, editable and not flagged read-only through the client property.
		final boolean active = textArea.isEnabled() && textArea.isEditable() && !MJGuiClientProperties.getComZalralixIsReadOnly(textArea);
		if (MJGuiClientProperties.getZalralixUIIsInTable(textArea)) {
			// A selected table cell takes the table's selection colours, hides scroll bars and
			// uses an empty border with the inactive border's insets, so the text keeps the same
			// position as in the unselected cell.
			if (Boolean.TRUE.equals(textArea.getClientProperty("selected"))) {
				textArea.setOpaque(true);
				if (isInScrollPane()) {
					JScrollPane scrollPane = (JScrollPane) (textArea.getParent().getParent());
					scrollPane.setOpaque(true);
					scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
					scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
					textArea.setBackground(uiDefaults.getColor("Table.selectionBackground"));
					textArea.setForeground(uiDefaults.getColor("Table.selectionForeground"));
					textArea.setDisabledTextColor(uiDefaults.getColor("Table.selectionForeground"));
					Insets insets = uiDefaults.getBorder("TextArea.inactiveBorder").getBorderInsets(textArea);
					MJLookAndFeelUtil.setBorder(textArea, null);
					MJLookAndFeelUtil.setBorder((JScrollPane) (textArea.getParent().getParent()), new BorderUIResource(new EmptyBorder(insets)));
					scrollPane.setBackground(textArea.getBackground());
					MJComponentUtil.validate(scrollPane);
				}
				else {
					textArea.setBackground(uiDefaults.getColor("Table.selectionBackground"));
					textArea.setForeground(uiDefaults.getColor("Table.selectionForeground"));
					textArea.setDisabledTextColor(uiDefaults.getColor("Table.selectionForeground"));
					Insets insets = uiDefaults.getBorder("TextArea.inactiveBorder").getBorderInsets(textArea);
					textArea.setBorder(new BorderUIResource(new EmptyBorder(insets)));
				}
			}
			else {
				// An unselected cell is opaque only when active, so an inactive cell shows the
				// table behind it.
				textArea.setOpaque(active);
				if (isInScrollPane()) {
					JScrollPane scrollPane = (JScrollPane) (textArea.getParent().getParent());
					scrollPane.setOpaque(active);
					scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
					if (active) {
						// Wrapping the colour in a new ColorUIResource keeps it marked as a
						// default, so later passes may still replace it.
						textArea.setBackground(new ColorUIResource(uiDefaults.getColor("TextArea.background").getRGB()));
						MJLookAndFeelUtil.setBorder(textArea, null);
						MJLookAndFeelUtil.setBorder(scrollPane, uiDefaults.getBorder("TextArea.border"));
					}
					else {
						textArea.setBackground(new ColorUIResource(uiDefaults.getColor("TextArea.inactiveBackground").getRGB()));
						MJLookAndFeelUtil.setBorder(textArea, null);
						Insets insets = uiDefaults.getBorder("TextArea.inactiveBorder").getBorderInsets(textArea);
						MJLookAndFeelUtil.setBorder((JScrollPane) (textArea.getParent().getParent()), new BorderUIResource(new EmptyBorder(insets)));
					}
					scrollPane.setBackground(textArea.getBackground());
					MJComponentUtil.validate(scrollPane);
				}
				else {
					if (active) {
						textArea.setBackground(new ColorUIResource(uiDefaults.getColor("TextArea.background").getRGB()));
						MJLookAndFeelUtil.setBorder(textArea, uiDefaults.getBorder("TextArea.border"));
					}
					else {
						textArea.setBackground(new ColorUIResource(uiDefaults.getColor("TextArea.inactiveBackground").getRGB()));
						MJLookAndFeelUtil.setBorder(textArea, null);
						Insets insets = uiDefaults.getBorder("TextArea.inactiveBorder").getBorderInsets(textArea);
						MJLookAndFeelUtil.setBorder(textArea, ZalralixLookAndFeelUtil.wrapZalralixFocusBorder(new EmptyBorder(insets)));
					}
				}
			}
		}
		else {
			// Outside a table the text area is always opaque; inside a scroll pane its own default
			// border is removed and the frame is put on the scroll pane instead, so only one frame
			// is drawn.
			textArea.setOpaque(true);
			if (isInScrollPane()) {
				JScrollPane scrollPane = (JScrollPane) (textArea.getParent().getParent());
				scrollPane.setOpaque(true);
				if (active) {
					if (background instanceof UIResource) {
						textArea.setBackground(new ColorUIResource(uiDefaults.getColor("TextArea.background").getRGB()));
					}
					if (border instanceof UIResource) {
						MJLookAndFeelUtil.setBorder(textArea, null);
					}
					MJLookAndFeelUtil.setBorder(scrollPane, uiDefaults.getBorder("TextArea.border"));
				}
				else {
					if (background instanceof UIResource) {
						textArea.setBackground(new ColorUIResource(uiDefaults.getColor("TextArea.inactiveBackground").getRGB()));
					}
					if (border instanceof UIResource) {
						MJLookAndFeelUtil.setBorder(textArea, null);
					}
					MJLookAndFeelUtil.setBorder(scrollPane, uiDefaults.getBorder("TextArea.inactiveBorder"));
				}
			}
			else {
				if (active) {
					if (background instanceof UIResource) {
						textArea.setBackground(new ColorUIResource(uiDefaults.getColor("TextArea.background").getRGB()));
					}
					if (border instanceof UIResource) {
						MJLookAndFeelUtil.setBorder(textArea, uiDefaults.getBorder("TextArea.border"));
					}
				}
				else {
					if (background instanceof UIResource) {
						textArea.setBackground(new ColorUIResource(uiDefaults.getColor("TextArea.inactiveBackground").getRGB()));
					}
					if (border instanceof UIResource) {
						MJLookAndFeelUtil.setBorder(textArea, uiDefaults.getBorder("TextArea.inactiveBorder"));
					}
				}
			}
		}
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// Installing this UI on anything but a JTextArea throws ClassCastException here.
		textArea = (JTextArea) c;

		// Listen to focus changes and repaints if necessary
		repaintFocusListener = new FocusListener() {
			private void repaintTextAreaOrScrollPane() {
				if (isInScrollPane()) {
					textArea.getParent().getParent().repaint(); // repaint scrollpane
				}
				else {
					textArea.repaint(); // repaint textarea
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				repaintTextAreaOrScrollPane();
			}

			@Override
			public void focusGained(FocusEvent e) {
				repaintTextAreaOrScrollPane();
			}
		};
		textArea.addFocusListener(repaintFocusListener);

		// All text is selected when focus is gained (if not prohibited with client property)
		selectAllFocusListener = new FocusListener() {
			// Set on a temporary focus loss so that the matching regain restores focus without
			// reselecting everything, keeping the user's caret and selection.
			boolean temporaryFocusLoss = false;

			@Override
			public void focusGained(FocusEvent e) {
				if (temporaryFocusLoss) {
					temporaryFocusLoss = false;
				}
				else {
					// No visible editor rectangle means the component has no usable area yet, so
					// selection is skipped.
					if (getVisibleEditorRect() == null) return;
					Boolean dontSelectTextWhenFocusGained = (Boolean) textArea.getClientProperty(DONT_SELECT_TEXT_WHEN_FOCUS_GAINED);
					if (dontSelectTextWhenFocusGained != null && dontSelectTextWhenFocusGained.booleanValue()) {
						textArea.putClientProperty(DONT_SELECT_TEXT_WHEN_FOCUS_GAINED, null);
					}
					else {
						MJTextFieldUtils.allSelection(textArea);
					}
				}
				textArea.repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				if (e.isTemporary()) {
					temporaryFocusLoss = true;
				}
				textArea.repaint();
			}
		};
		textArea.addFocusListener(selectAllFocusListener);

		propertyChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateDependentProperties();
			}
		};
		// Each of these properties feeds into the styling, so any change triggers a full
		// recompute.
		textArea.addPropertyChangeListener("selected", propertyChangeListener);
		textArea.addPropertyChangeListener("enabled", propertyChangeListener);
		textArea.addPropertyChangeListener("editable", propertyChangeListener);
		textArea.addPropertyChangeListener("com.zalralix.mdlcolor", propertyChangeListener);
		textArea.addPropertyChangeListener("com.zalralix.isReadOnly", propertyChangeListener);
		textArea.addPropertyChangeListener("ZalralixUI.isInTable", propertyChangeListener);

		hierarchyListener = new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent hierarchyEvent) {
				// Only parent changes matter, because isInScrollPane and the inherited colour both
				// depend on the parent.
				if (hierarchyEvent.getID() == HierarchyEvent.HIERARCHY_CHANGED && (hierarchyEvent.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
					updateDependentProperties();
				}
			}
		};
		textArea.addHierarchyListener(hierarchyListener);

		new MFontFetcher(textArea);

		// Runs once now so the styling is correct before any event arrives.
		updateDependentProperties();
	}

	@Override
	public void uninstallUI(JComponent c) {
		// Mirrors installUI; textArea is cleared only after all removals because they go through
		// it, and super runs last.
		textArea.removeHierarchyListener(hierarchyListener);
		hierarchyListener = null;
		textArea.removePropertyChangeListener("com.zalralix.mdlcolor", propertyChangeListener);
		textArea.removePropertyChangeListener("com.zalralix.isReadOnly", propertyChangeListener);
		textArea.removePropertyChangeListener("ZalralixUI.isInTable", propertyChangeListener);
		textArea.removePropertyChangeListener("editable", propertyChangeListener);
		textArea.removePropertyChangeListener("enabled", propertyChangeListener);
		textArea.removePropertyChangeListener("selected", propertyChangeListener);
		propertyChangeListener = null;
		textArea.removeFocusListener(selectAllFocusListener);
		selectAllFocusListener = null;
		textArea.removeFocusListener(repaintFocusListener);
		repaintFocusListener = null;
		textArea = null;
		super.uninstallUI(c);
	}

	@Override
	public void update(Graphics g, JComponent c) {
		// Anti-aliasing is set on the graphics before super.update fills the background and paints
		// the text, so both use it.
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}

	/**
	 * Draws a small star centred at (width-7, 7): a vertical, a horizontal and two diagonal
	 * strokes; for a width of 100 the centre is x=93 and the strokes span y 4 to 10.
	 */
	private void paintMandatoryAsterixSafely(Graphics g) {
		g.setColor(Color.red);
		int x = textArea.getWidth() - 7;
		g.drawLine(x, 4, x, 10);
		g.drawLine(x - 3, 7, x + 3, 7);
		g.drawLine(x - 2, 5, x + 2, 9);
		g.drawLine(x + 2, 5, x - 2, 9);
	}

	@Override
	protected void paintSafely(final Graphics g) {
		// Both overlays are drawn after the normal painting so they appear on top of the text.
		super.paintSafely(g);

		if (textArea == null) return;

		// Paint waveline if verifier answers false
		final InputVerifier verifier = textArea.getInputVerifier();
		if (verifier == null) return;

		// Verifier answers false
		if (!verifier.verify(textArea)) {
			MJComponentUtil.doToLeafElements(textArea,
				null,
				null,
				new MJComponentUtil.MDoToLeafElement() {
					@Override
					public boolean doToLeafElement(String str, int p0, int p1, Rectangle viewRect, Integer baseline) {
						// Each leaf element gets its own graphics copy so the clip does not carry
						// over to other elements, and the copy is disposed even if drawing throws.
						Graphics g2 = g.create();
						try {
							g2.clipRect(viewRect.x, viewRect.y, viewRect.width, viewRect.height);
							for (int x = viewRect.x; x < viewRect.x + viewRect.width; x += wavelineWidth) {
								g2.drawImage(waveline, x, baseline.intValue(), textArea);
							}
						}
						finally {
							g2.dispose();
						}
						return true;
					}
				});
		}

		// Paints an asterix if the verifier is a MMandatoryInputVerifier that is required and empty
		if (MJGuiClientProperties.getZalralixTextComponentUIShowRequired(textArea) && verifier instanceof MMandatoryInputVerifier) {
			MMandatoryInputVerifier mandatoryInputVerifier = (MMandatoryInputVerifier) verifier;
			if (mandatoryInputVerifier.isRequired() && mandatoryInputVerifier.isEmpty()) {
				paintMandatoryAsterixSafely(g);
			}
		}
	}

	@Override
	protected Caret createCaret() {
		return new BasicTextUI.BasicCaret() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Popup triggers and already consumed events are ignored so that context menus and
				// other handlers do not move the caret or change the selection.
				if (e.isPopupTrigger() || e.isConsumed()) return;
				super.mouseClicked(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger() || e.isConsumed()) return;
				super.mousePressed(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger() || e.isConsumed()) return;
				super.mouseReleased(e);
			}

			@Override
			protected synchronized void damage(Rectangle r) {

				// Do nothing when not visible
				final JTextComponent component = getComponent();
				// Damage is only passed on while the component is visible and showing, so a hidden
				// component does not trigger caret repaints.
				if (component != null && component.isVisible() && component.isShowing()) {
					super.damage(r);
				}
			}
		};
	}

	@Override
	protected Highlighter createHighlighter() {
		return new DefaultHighlighter() {

			@Override
			public void paint(Graphics g) {
				// Only paint selection if something is selected
				if (textArea != null && Math.abs(textArea.getSelectionEnd() - textArea.getSelectionStart()) > 0) {
					super.paint(g);
				}
			}

			@Override
			public void paintLayeredHighlights(Graphics g, int p0, int p1, Shape viewBounds, JTextComponent editor, View view) {

				// Only paint selection if something is selected
				if (textArea != null && Math.abs(textArea.getSelectionEnd() - textArea.getSelectionStart()) > 0) {
					super.paintLayeredHighlights(g, p0, p1, viewBounds, editor, view);
				}
			}
		};
	}
}
