/*
 * Panel delegate for MJIsland that draws a titled border, takes the island's look from the UI
 * defaults and narrows hit testing. installUI puts an inner border class on the island; that
 * border paints a separator line, the current icon and the title, and its top inset comes from the
 * defaults. contains keeps only points over a real child or over the title band, and a flag shared
 * with its own nested call stops the deep lookup from recursing. The static arrow icons are chosen
 * by platform once, when the class loads.
 */
package com.zalralix.plaf;

import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJFactory;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJImageUtil;
import com.zalralix.util.MJIsland;
import com.zalralix.util.MThisPlatform;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.UIResource;

public final class ZalralixIslandUI extends PanelUI {

	/**
	 * createUI hands out instances through this factory rather than creating them directly.
	 */
	private static final MJFactory<ZalralixIslandUI> zalralixIslandUIFactory = new ZalralixLookAndFeelFactory<ZalralixIslandUI>(100) {
		@Override
		protected ZalralixIslandUI createNewComponent() {
			return new ZalralixIslandUI();
		}
	};

	/* --- ICONS --- */

	private static final int iIslandIconLeading = 0;

	/* A set of shared icons intended for public use */
	private static final Icon sharedIslandCloseArrowIcon = MThisPlatform.getThisPlatform().isMacOSX()
		? ZalralixLookAndFeelUtil.getLookAndFeelDefaults().getIcon("Tree.collapsedIcon")
		: MJImageUtil.loadImageIcon("/images/CloseIslandArrow.gif");
	private static final Icon sharedIslandOpenArrowIcon = MThisPlatform.getThisPlatform().isMacOSX()
		? ZalralixLookAndFeelUtil.getLookAndFeelDefaults().getIcon("Tree.expandedIcon")
		: MJImageUtil.loadImageIcon("/images/OpenIslandArrow.gif");
		private static final Icon sharedIslandDownArrowIcon = MThisPlatform.getThisPlatform().isMacOSX()
			? ZalralixLookAndFeelUtil.getLookAndFeelDefaults().getIcon("Tree.expandedIcon")
			: MJImageUtil.loadImageIcon("/images/PressedIslandArrow.gif");


		private final UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();

		/**
		 * Returns the default when the key is missing; the cast is unchecked, so a value of the
		 * wrong type surfaces as a ClassCastException where the caller assigns the result.
		 */
		private <T> T getFromUIManagerIf(final Object properyName, final T defaultValue) {
			final Object value = uiDefaults.get(properyName);
			if(value != null) {
				@SuppressWarnings("unchecked")
				T ret = (T)value;
				return ret;
			} else {
				return defaultValue;
			}
		}

		private class ZalralixIslandBorder extends AbstractBorder implements UIResource {

			/**
			 * Defaults to a 23-pixel top inset for the title band and no inset on the other sides.
			 */
			private final Insets sharedBorderInsets = ZalralixIslandUI.this.<Insets>getFromUIManagerIf("Island.borderInsets", new InsetsUIResource(23,0,0,0));
			private final Color sharedBorderColor = ZalralixIslandUI.this.<Color>getFromUIManagerIf("Island.borderColor", new ColorUIResource(0xB0,0xB0,0xB0));

			/* BORDER */

			@Override
			public void paintBorder(final Component component, final Graphics g, final int x, final int y, final int width, final int height) {
				MJGuiUtils.setAntiAliased(g);
				final MJIsland island = (MJIsland)component;

				final FontMetrics fmBigger = island.getFontMetrics(island.getTitleFont());
				// Title height is zero when the title is hidden, so the separator then sits at y +
				// 5 and no icon or text is drawn.
				final int iTitleHeight = island.isTitleVisible() ? fmBigger.getHeight() : 0;
				final int iTitlePlusSepHeight = iTitleHeight + 4;
				final int iTextWidth = fmBigger.stringWidth(island.getTitle());

				final Icon icon = island.getCurrentIcon();
				final int iIconWidth = (icon != null) ? icon.getIconWidth() : 0;

				// Title text starts 3 pixels after the icon, or 3 pixels from x when there is no
				// icon.
				final int xTitleAreaOrigin = x + iIslandIconLeading + iIconWidth + 3;

				g.setColor(sharedBorderColor);
				g.drawLine(x + 1, y + 5 + iTitleHeight, x + width - 1, y + 5 + iTitleHeight);

				if(island.isTitleVisible()) {
					if(icon != null) {
						// Example: a title font height of 16 gives a 20-pixel band, and a 12-pixel
						// icon is placed at y + 2 + (20 - 12) / 2 - 1, which is y + 5.
						icon.paintIcon(component, g, x + iIslandIconLeading, y + 2 + (iTitlePlusSepHeight - icon.getIconHeight()) / 2 - 1);
					}

					g.setColor(island.getTitleColor());
					g.setFont(island.getTitleFont());
					MFontFetcher.validateFont(g, island.getTitle());
					g.drawString(island.getTitle(), xTitleAreaOrigin, y + 3 + fmBigger.getMaxAscent());
				}
			}


			@Override
			public Insets getBorderInsets(final Component component) {

				// Every call returns the same Insets object.
				return sharedBorderInsets;
			}
		}


		public static Icon getIslandCloseIcon() {
			return sharedIslandCloseArrowIcon;
		}

		public static Icon getIslandOpenIcon() {
			return sharedIslandOpenArrowIcon;
		}

		public static Icon getIslandDownIcon() {
			return sharedIslandDownArrowIcon;
		}

		/* INSTALL UI */

		public static ComponentUI createUI(final JComponent c) {
			return zalralixIslandUIFactory.createComponent();
		}

		@Override
		public void installUI(final JComponent component) {
			super.installUI(component);

			final MJIsland island = (MJIsland)component;

			// Each install replaces the island's border, colors, icons and title font with values
			// from the UI defaults.
			island.setBorder(new ZalralixIslandBorder());
			island.setBackground(uiDefaults.getColor("Panel.background"));
			island.setOpenIcon(uiDefaults.getIcon("Island.openIcon"));
			island.setCloseIcon(uiDefaults.getIcon("Island.closeIcon"));
			island.setDownIcon(uiDefaults.getIcon("Island.downIcon"));
			island.setTitleFont(uiDefaults.getFont("Island.titleFont"));
			island.setTitleColor(uiDefaults.getColor("Island.titleColor"));

		}

		/**
		 * True while the deeper hit test below runs, so that its own call back into contains
		 * counts any point inside the bounds as contained.
		 */
		private boolean isInContains = false;

		@Override
		public boolean contains(final JComponent c, final int x, final int y) {
			// Points outside the component's bounds are never contained.
			if(super.contains(c, x, y)) {
				if(isInContains) {
					// Recursion
					return true;
				} else {
					final boolean wasInContains = isInContains;
					try {
						isInContains = true;
						// getDeepestComponentAt calls contains on this component again, and the
						// flag answers that nested call with true so the recursion ends.
						final Component component = SwingUtilities.getDeepestComponentAt(c, x, y);
						// When a proxy is under the point, the island reports the point as outside
						// itself.
						if(component instanceof MJIsland.MJIslandProxy) {
							return false;
						} else if(component != null && component != c) {
							/* no recursion, due to the check above */
							return true;
						} else {
							/* no child under the point: only consider the title bar */
							final MJIsland island = (MJIsland)c;
							final FontMetrics fmBigger = island.getFontMetrics(island.getTitleFont());
							final int iTitleHeight = island.isTitleVisible() ? fmBigger.getHeight() : 0;
							final int iTitlePlusSepHeight = iTitleHeight + 4;
							// Example: with a title height of 16 the band is 20 pixels high, so an
							// empty spot at y 25 is not contained, while one at y 10 is.
							return new Rectangle(0, 0, island.getWidth(), iTitlePlusSepHeight).inside(x, y);
						}
					} finally {
						// Restored in finally so that an exception during the lookup cannot leave
						// the flag set and make later tests return true.
						isInContains = wasInContains;
					}
				}
			} else {
				return false;
			}
		}

		@Override
		public void update(final Graphics g, final JComponent c) {
			MJGuiUtils.setAntiAliased(g);
			super.update(g, c);
		}

}
