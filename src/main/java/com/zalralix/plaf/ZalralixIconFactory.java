/*
 * Factory methods for this look and feel's icons: a check mark for check-box and radio menu items
 * loaded from a package resource, a drawn triangular submenu arrow, and a no-image placeholder
 * that is loaded lazily.
 */
package com.zalralix.plaf;

import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJImageUtil;
import com.zalralix.util.MThisPlatform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Area;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.plaf.IconUIResource;

public final class ZalralixIconFactory {

	/**
	 * For this package the prefix is "/com/zalralix/plaf/", an absolute resource path.
	 */
	static final String packagePrefix = '/' + ZalralixIconFactory.class.getPackage().getName().replace('.', '/') + '/';

	/**
	 * Wraps one image and paints it only when the menu item is selected; on any other component it
	 * always paints, and its size never depends on selection.
	 */
	private static class CheckBoxRadioMenuItemIcon implements Icon {

		private final ImageIcon checkRadioIcon;

		public CheckBoxRadioMenuItemIcon(final ImageIcon checkRadioIcon) {
			this.checkRadioIcon = checkRadioIcon;
		}

		@Override
		public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
			if(c instanceof JCheckBoxMenuItem) {
				final JCheckBoxMenuItem cbmi = (JCheckBoxMenuItem)c;
				if(cbmi.isSelected()) {
					checkRadioIcon.paintIcon(c, g, x, y);
				}
			} else if(c instanceof JRadioButtonMenuItem) {
				final JRadioButtonMenuItem rbmi = (JRadioButtonMenuItem)c;
				if(rbmi.isSelected()) {
					checkRadioIcon.paintIcon(c, g, x, y);
				}
			} else {
				checkRadioIcon.paintIcon(c, g, x, y);
			}
		}

		@Override
		public int getIconWidth() {
			return checkRadioIcon.getIconWidth();
		}

		@Override
		public int getIconHeight() {
			return checkRadioIcon.getIconHeight();
		}

	}

	public static IconUIResource getCheckBoxRadioMenuItemIcon() {
		// Builds a new wrapper and loads the image again on every call.
		return new IconUIResource(new CheckBoxRadioMenuItemIcon(MJImageUtil.loadImageIcon(packagePrefix + "checkboxMenuItem.gif")));
	}


	public static IconUIResource getMenuArrowIcon() {
		return new IconUIResource(

			new Icon() {

				private final int arrowHeight = MThisPlatform.getThisPlatform().isMacOSX() ? 11 : 7;
				// Width is the height times cos 45 degrees, rounded: a height of 7 gives 5 and a
				// height of 11 gives 8.
				private final int arrowWidth = (int)Math.round((float)arrowHeight * (float)Math.cos(Math.PI / 4.0));

				@Override
				public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
					// The three points form a triangle pointing right, made of the top left, the
					// bottom left and the middle of the right edge; integer halving puts the tip
					// at y + 3 for height 7.
					final int x0 = x;
					final int y0 = y;
					final int x1 = x0;
					final int y1 = y0 + arrowHeight;
					final int x2 = x0 + arrowWidth;
					final int y2 = y0 + arrowHeight / 2;
					final Polygon polygon = new Polygon();
					polygon.addPoint(x0, y0);
					polygon.addPoint(x1, y1);
					polygon.addPoint(x2, y2);

					final Graphics2D g2 = (Graphics2D)g;
					MJGuiUtils.setAntiAliased(g2);
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2.setColor(Color.darkGray);
					g2.fill(new Area(polygon));
				}

				@Override
				public int getIconWidth() {
					return arrowWidth;
				}

				@Override
				public int getIconHeight() {
					return arrowHeight;
				}

			}
		);
	}


	/**
	 * Loaded on the first request, after which the same instance is returned.
	 */
	static IconUIResource noImageIcon = null;
	public static IconUIResource getNoImageIcon() {
		if(noImageIcon == null) {
			noImageIcon = new IconUIResource(MJImageUtil.loadImageIcon(packagePrefix + "noImage.png"));
		}
		MDebugUtils.rt_assert(ZalralixIconFactory.noImageIcon != null);
		return noImageIcon;
	}

}
