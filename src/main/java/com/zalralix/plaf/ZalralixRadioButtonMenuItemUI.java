/*
 * Radio-button menu items with antialiased painting and two pixels of padding above and below each
 * item. The mnemonic and Alt-key helpers from ZalralixMenuItemUtil are wired in as well. installUI
 * records the item's border once and wraps it. uninstallUI detaches the helpers and restores that
 * border.
 */
package com.zalralix.plaf;

import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJGuiUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

public class ZalralixRadioButtonMenuItemUI extends BasicRadioButtonMenuItemUI {

	@SuppressWarnings("unused")
	public static ComponentUI createUI(JComponent c) {
		return new ZalralixRadioButtonMenuItemUI();
	}

	/**
	 * Shared by all instances; an EmptyBorder holds no per-item state, so one object serves every
	 * item.
	 */
	private final static Border menuItemWhiteSpaceBorder = new EmptyBorder(2, 0, 2, 0);
	private Border originalMenuItemBorder = null;
	private boolean originalMenuItemBorderSet = false;
	private PropertyChangeListener propertyChangeListener;

	private void updateMenuItemBorder() {
		if(menuItem != null) {
			// The border is captured only on the first call, so later calls wrap the item's own
			// border and not an earlier compound. Example: an item border with insets 1,4,1,4
			// becomes 3,4,3,4 once the padding is added inside it.
			if(!this.originalMenuItemBorderSet) {
				this.originalMenuItemBorder = menuItem.getBorder();
				this.originalMenuItemBorderSet = true;
			}
			if(this.originalMenuItemBorderSet) {
				menuItem.setBorder(new CompoundBorder(this.originalMenuItemBorder, menuItemWhiteSpaceBorder));
			} else {
				menuItem.setBorder(menuItemWhiteSpaceBorder);
			}
		}
	}

	@Override
	public void update(Graphics g, JComponent c) {
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		updateMenuItemBorder();

		// The returned listener is kept so uninstallUI can remove this same instance.
		this.propertyChangeListener = ZalralixMenuItemUtil.createMenuItemMnenomicPropertyListener(this.menuItem);
		ZalralixMenuItemUtil.addAltKeyMenuItemHierachyListener(this.menuItem);
	}

	@Override
	public void uninstallUI(JComponent c) {
		ZalralixMenuItemUtil.removeAltKeyMenuItemHierachyListener(this.menuItem);
		ZalralixMenuItemUtil.removeMenuItemPropertyListener(this.menuItem, this.propertyChangeListener);
		this.propertyChangeListener = null;
		// The item's own border is put back, so the next install wraps it and not the padding.
		this.menuItem.setBorder(this.originalMenuItemBorder);

		super.uninstallUI(c);
	}

	@Override
	protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text) {
		// validateFont sees the graphics and the exact string before the superclass draws it.
		MFontFetcher.validateFont(g, text);
		super.paintText(g, menuItem, textRect, text);
	}

}
