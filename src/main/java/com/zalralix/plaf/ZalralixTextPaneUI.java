/*
 * Supplies the Swing look-and-feel delegate for JTextPane: it sets the pane's background and
 * border from its enabled/editable state and from whether it is the only view of a JScrollPane,
 * and paints a focus indicator over editable panes. installUI registers focus, property and
 * hierarchy listeners that end in a repaint or in updateDependentProperties; uninstallUI removes
 * them and clears textPane. Unlike the text field delegate, createUI builds a new instance on each
 * call.
 */
package com.zalralix.plaf;

import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJLookAndFeelUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;

public class ZalralixTextPaneUI extends javax.swing.plaf.basic.BasicTextPaneUI {

	//
	// Supports
	//
	public ZalralixTextPaneUI() {
	}

	/**
	 * The argument is unused; each component gets its own delegate.
	 */
	public static javax.swing.plaf.ComponentUI createUI(javax.swing.JComponent c) {
		return new ZalralixTextPaneUI();
	}

	private final javax.swing.UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();

	@Override
	public void installUI(javax.swing.JComponent c) {
		super.installUI(c);
		textPane = (javax.swing.JTextPane)c;
		// Both handlers only repaint, so update redraws the focus indicator in its new state.
		focusListener = new java.awt.event.FocusListener() {
			@Override
			public void focusLost(FocusEvent e) { // Repaint to update the focus painting
				textPane.repaint();
			}

			@Override
			public void focusGained(FocusEvent e) { // Repaint to update the focus painting
				textPane.repaint();
			}
		};
		textPane.addFocusListener(focusListener);
		propertyChangeListener = new java.beans.PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateDependentProperties();
			}
		};
		textPane.addPropertyChangeListener("enabled", propertyChangeListener);
		textPane.addPropertyChangeListener("editable", propertyChangeListener);
		// Only parent changes restyle the pane, because the scroll-pane test depends on its
		// ancestors; adding it to a viewport later moves the border onto the scroll pane.
		hierarchyListener = new java.awt.event.HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if (e.getID() == java.awt.event.HierarchyEvent.HIERARCHY_CHANGED) {
					long flags = e.getChangeFlags();
					if ((flags & HierarchyEvent.PARENT_CHANGED) != 0) {
						updateDependentProperties();
					}
				}
			}
		};
		textPane.addHierarchyListener(hierarchyListener);
		// Fonts
		new MFontFetcher(textPane);
		// Update dependent properties
		updateDependentProperties();
	}

	@Override
	public void uninstallUI(javax.swing.JComponent c) {
		textPane.removeHierarchyListener(hierarchyListener);
		hierarchyListener = null;
		textPane.removePropertyChangeListener("editable", propertyChangeListener);
		textPane.removePropertyChangeListener("enabled", propertyChangeListener);
		propertyChangeListener = null;
		textPane.removeFocusListener(focusListener);
		focusListener = null;
		textPane = null;
		super.uninstallUI(c);
	}

	@Override
	public void update(Graphics g, JComponent c) {
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
		// The focus indicator is drawn after the content, and only when the pane is editable;
		// enabled is not checked here.
		if (textPane.isEditable()) {
			ZalralixLookAndFeelUtil.paintFocus(g, c);
		}
	}

	//
	// Borders
	//
	private void updateDependentProperties() {
		// Returns without change when no component is installed.
		if (textPane == null) {
			return;
		}
		boolean enabled = textPane.isEnabled();
		boolean writeable = enabled && textPane.isEditable();
		// Inside a scroll pane the pane loses its border and the scroll pane shows the active or
		// inactive border; otherwise only the pane's own border is cleared.
		if (isInScrollPane()) {
			// Safe cast because isInScrollPane has just checked the viewport to scroll pane chain.
			JScrollPane scrollPane = (JScrollPane)(textPane.getParent().getParent());
			if (writeable) {
				textPane.setBackground(new Color(uiDefaults.getColor("TextPane.background").getRGB()));
				MJLookAndFeelUtil.setBorder(textPane, null);
				MJLookAndFeelUtil.setBorder(scrollPane, uiDefaults.getBorder("TextPane.border"));
			} else {
				textPane.setBackground(new Color(uiDefaults.getColor("TextPane.inactiveBackground").getRGB()));
				MJLookAndFeelUtil.setBorder(textPane, null);
				MJLookAndFeelUtil.setBorder(scrollPane, uiDefaults.getBorder("TextPane.inactiveBorder"));
			}
		} else {
			if (writeable) {
				textPane.setBackground(new Color(uiDefaults.getColor("TextPane.background").getRGB()));
			} else {
				textPane.setBackground(new Color(uiDefaults.getColor("TextPane.inactiveBackground").getRGB()));
			}
			MJLookAndFeelUtil.setBorder(textPane, null);
		}
	}

	private boolean isInScrollPane() {
		if (textPane == null) {
			return false;
		}
		if (textPane.getParent() instanceof JViewport) {
			JViewport viewport = (JViewport)(textPane.getParent());
			// A viewport holding more than one component is not treated as a scroll pane.
			if (viewport.getComponentCount() == 1) {
				return viewport.getParent() instanceof JScrollPane;
			}
		}
		return false;
	}

	private PropertyChangeListener propertyChangeListener;
	private HierarchyListener hierarchyListener;
	private FocusListener focusListener;
	private JTextPane textPane;

}
