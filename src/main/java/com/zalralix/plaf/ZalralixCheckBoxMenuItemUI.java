/*
 * Check box menu item delegate that pads each item with two extra pixels top and bottom around its
 * own border and turns on anti-aliasing before painting. It also validates the font against the
 * text before drawing. On install it hooks the mnemonic and Alt-key listeners from
 * ZalralixMenuItemUtil, and it removes them on uninstall.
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
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

public class ZalralixCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {

	private static final Border menuItemWhiteSpaceBorder = new EmptyBorder(2, 0, 2, 0);

	private PropertyChangeListener propertyChangeListener;
	private Border originalMenuItemBorder = null;
	private boolean originalMenuItemBorderSet = false;

	public static ComponentUI createUI(final JComponent component) {
		return new ZalralixCheckBoxMenuItemUI();
	}

	/**
	 * The item's border is captured once per UI instance, on the first call, and later calls keep
	 * wrapping that capture so the padding does not stack.
	 */
	private void updateMenuItemBorder() {
		if (menuItem != null) {
			if (!originalMenuItemBorderSet) {
				originalMenuItemBorder = menuItem.getBorder();
				originalMenuItemBorderSet = true;
			}
			if (originalMenuItemBorderSet) {
				menuItem.setBorder(new CompoundBorder(originalMenuItemBorder, menuItemWhiteSpaceBorder));
			} else {
				menuItem.setBorder(menuItemWhiteSpaceBorder);
			}
		}
	}

	@Override
	public void update(final Graphics graphics, final JComponent component) {
		MJGuiUtils.setAntiAliased(graphics);
		super.update(graphics, component);
	}

	@Override
	public void installUI(final JComponent component) {
		super.installUI(component);
		// This must follow super.installUI, which sets the menuItem field that this method and the
		// listener setup read.
		updateMenuItemBorder();
		// The listener is kept in a field because uninstallUI needs the same object to remove it.
		propertyChangeListener = ZalralixMenuItemUtil.createMenuItemMnenomicPropertyListener(menuItem);
		ZalralixMenuItemUtil.addAltKeyMenuItemHierachyListener(menuItem);
	}

	@Override
	public void uninstallUI(final JComponent component) {
		ZalralixMenuItemUtil.removeAltKeyMenuItemHierachyListener(menuItem);
		ZalralixMenuItemUtil.removeMenuItemPropertyListener(menuItem, propertyChangeListener);
		propertyChangeListener = null;
		// The item's own border is put back, so the next install wraps it and not the padding.
		menuItem.setBorder(originalMenuItemBorder);

		super.uninstallUI(component);
	}

	@Override
	protected void paintText(final Graphics graphics, final JMenuItem menuItem, final Rectangle textRect, final String text) {
		MFontFetcher.validateFont(graphics, text);
		super.paintText(graphics, menuItem, textRect, text);
	}

}
