/*
 * A menu item UI that adds two pixels of space above and below each item by wrapping the item's
 * border in a compound border. It also attaches listeners from ZalralixMenuItemUtil: one for
 * mnemonic properties and one for the Alt key on the hierarchy. installUI records the item's own
 * border once and adds the padding, and uninstallUI removes the listeners and puts the recorded
 * border back. Instances come from a shared factory with capacity 1000. Painting uses
 * anti-aliasing, and the text is checked with MFontFetcher before it is painted.
 */
package com.zalralix.plaf;

import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJFactory;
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
import javax.swing.plaf.basic.BasicMenuItemUI;

// =======================================================================================
// =    CLASS: ZalralixMenuItemUI
// =======================================================================================

public class ZalralixMenuItemUI
		extends BasicMenuItemUI {

	static private final MJFactory<ZalralixMenuItemUI> zalralixMenuItemUIFactory = new ZalralixLookAndFeelFactory<ZalralixMenuItemUI>(1000) {

		@Override
		protected ZalralixMenuItemUI createNewComponent() {
			return new ZalralixMenuItemUI();
		}
	};

	/**
	 * One shared padding border: 2 pixels at top and bottom, none at the sides.
	 */
	static private final Border menuItemWhiteSpaceBorder = new EmptyBorder(2, 0, 2, 0);

	private PropertyChangeListener propertyChangeListener;

	/**
	 * The item's own border is recorded the first time the padding is added; the flag below tells
	 * a recorded null apart from nothing recorded yet.
	 */
	private Border originalMenuItemBorder = null;
	private boolean originalMenuItemBorderSet = false;

	public static ComponentUI createUI(final JComponent component) {
		return zalralixMenuItemUIFactory.createComponent();
	}

	/**
	 * The item's own border sits outside the padding. Example: an original border with insets of 1
	 * on each side gives combined insets of 3 at top and bottom and 1 at each side.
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
		updateMenuItemBorder();
		// The listener is kept so uninstallUI can pass the same instance back for removal.
		propertyChangeListener = ZalralixMenuItemUtil.createMenuItemMnenomicPropertyListener(menuItem);
		ZalralixMenuItemUtil.addAltKeyMenuItemHierachyListener(menuItem);
	}

	@Override
	public void uninstallUI(final JComponent component) {
		// Removes what installUI added, in reverse order.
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
