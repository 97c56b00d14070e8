/*
 * Static painting helpers shared by the UI delegates, mostly for focus indicators. The overloads
 * that take a component first check whether it or anything inside it holds focus. They then call
 * the rectangle overloads, which stamp one of four shared indicator components through a single
 * shared JCellRendererPane. The border and icon wrappers run the wrapped border or icon's normal
 * painting and then add the matching indicator on top, so existing borders and icons gain focus
 * painting without changes. The class also draws a gray outline for a current row and exposes the
 * look-and-feel defaults.
 */
package com.zalralix.plaf;

import com.zalralix.javabeans.cellrenderer.JCellRendererPane;
import com.zalralix.javabeans.sirius.focus.JCheckBoxFocus;
import com.zalralix.javabeans.sirius.focus.JFocus;
import com.zalralix.javabeans.sirius.focus.JInnerComboBoxFocus;
import com.zalralix.javabeans.sirius.focus.JOuterComboBoxFocus;
import com.zalralix.util.MJComponentUtil;

/**
 * Collects all the things we might want to share between UIs.
 */
public class ZalralixLookAndFeelUtil {

	/**
	 * True when the component is focused, focus lies inside it, or it is focused within a cell
	 * renderer; the checks stop at the first true result.
	 */
	private static boolean needsPaintFocus(final java.awt.Component component) {
		return MJComponentUtil.isFocused(component) ||
				MJComponentUtil.isFocusInComponent(component) ||
				MJComponentUtil.isFocusedInCellRenderer(component);
	}

	/**
	 * Paint focus rectangle for specified component
	 * @param graphics
	 * @param component
	 */
	public static void paintFocus(final java.awt.Graphics graphics, final java.awt.Component component) {
		if (needsPaintFocus(component)) {
			// The rectangle starts at 0,0 with the component's size, so the indicator covers the
			// whole component in its own coordinates.
			paintFocus(graphics, new java.awt.Rectangle(component.getSize()));
		}
	}

	public static void paintCheckBoxFocus(final java.awt.Graphics graphics, final java.awt.Component component, final java.awt.Rectangle rectangle) {
		if (needsPaintFocus(component)) {
			paintCheckBoxFocus(graphics, rectangle);
		}
	}

	/**
	 * Paint focus rectangle for specified component and bounds
	 * @param graphics
	 * @param component
	 * @param rectangle
	 */
	public static void paintFocus(final java.awt.Graphics graphics, final java.awt.Component component, final java.awt.Rectangle rectangle) {
		if (needsPaintFocus(component)) {
			paintFocus(graphics, rectangle);
		}
	}

	/**
	 * Single shared instances: every call stamps these same components, whatever component is
	 * being painted.
	 */
	private static JFocus focus = new JFocus();
	private static JCheckBoxFocus checkBoxFocus = new JCheckBoxFocus();
	private static JOuterComboBoxFocus outerComboBoxFocus = new JOuterComboBoxFocus();
	private static JInnerComboBoxFocus innerComboBoxFocus = new JInnerComboBoxFocus();
	private static JCellRendererPane focusRendererPane = new JCellRendererPane();

	/**
	 * Paint focus rectangle at specified rectangle bounds
	 * @param graphics
	 * @param rectangle
	 */
	public static void paintFocus(final java.awt.Graphics graphics, final java.awt.Rectangle rectangle) {
		// Stamps the shared focus component into the given bounds; no parent component is passed.
		focusRendererPane.paintComponent(graphics, focus, null, rectangle);
	}

	public static void paintCheckBoxFocus(final java.awt.Graphics graphics, final java.awt.Rectangle rectangle) {
		focusRendererPane.paintComponent(graphics, checkBoxFocus, null, rectangle);
	}

	public static void paintOuterComboBoxFocus(final java.awt.Graphics graphics, final java.awt.Rectangle rectangle) {
		focusRendererPane.paintComponent(graphics, outerComboBoxFocus, null, rectangle);
	}

	public static void paintInnerComboBoxFocus(final java.awt.Graphics graphics, final java.awt.Rectangle rectangle) {
		focusRendererPane.paintComponent(graphics, innerComboBoxFocus, null, rectangle);
	}

	/**
	 * Draws a one-pixel gray outline inside the rectangle: for bounds 0,0,100,20 the edges run
	 * from 0 to 99 and 0 to 19. The composite, color and stroke set here stay on the Graphics
	 * afterwards.
	 */
	public static void paintCurrentRow(final java.awt.Graphics graphics, final java.awt.Rectangle rectangle) {
		final java.awt.Graphics2D g2 = (java.awt.Graphics2D)graphics;
		g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER));
		g2.setColor(java.awt.Color.gray);
		g2.setStroke(new java.awt.BasicStroke(1.0f));
		g2.drawRect(rectangle.x, rectangle.y, rectangle.width - 1, rectangle.height - 1);
	}

	public static javax.swing.border.Border wrapZalralixFocusBorder(final javax.swing.border.Border border) {
		return new ZalralixFocusBorder(border);
	}

	public static javax.swing.border.Border wrapZalralixCheckBoxFocusBorder(final javax.swing.border.Border border) {
		return new ZalralixCheckBoxFocusBorder(border);
	}

	public static javax.swing.border.Border wrapZalralixOuterComboBoxFocusBorder(final javax.swing.border.Border border) {
		return new ZalralixOuterComboBoxFocusBorder(border);
	}

	public static javax.swing.border.Border wrapZalralixInnerComboBoxFocusBorder(final javax.swing.border.Border border) {
		return new ZalralixInnerComboBoxFocusBorder(border);
	}

	/**
	 * The result is a UIResource, so a look and feel can still swap it out. The wrapped icon is
	 * painted first and the focus indicator then covers its bounds at x, y.
	 */
	public static javax.swing.plaf.IconUIResource wrapZalralixIconUIResourceFocusBorder(final javax.swing.Icon icon) {
		return new javax.swing.plaf.IconUIResource(icon) {
			@Override
			public void paintIcon(final java.awt.Component component, final java.awt.Graphics graphics, final int x, final int y) {
				super.paintIcon(component, graphics, x, y);
				paintFocus(graphics, component, new java.awt.Rectangle(x, y, getIconWidth(), getIconHeight()));
			}
		};
	}

	/**
	 * Same as the icon wrapper below, but with the check box indicator; the size always comes from
	 * the wrapped icon.
	 */
	public static javax.swing.Icon wrapZalralixIconCheckBoxFocusBorder(final javax.swing.Icon icon) {
		return new javax.swing.Icon() {
			@Override
			public void paintIcon(final java.awt.Component component, final java.awt.Graphics g, final int x, final int y) {
				icon.paintIcon(component, g, x, y);
				paintCheckBoxFocus(g, component, new java.awt.Rectangle(x, y, getIconWidth(), getIconHeight()));
			}

			@Override
			public int getIconWidth() {
				return icon.getIconWidth();
			}

			@Override
			public int getIconHeight() {
				return icon.getIconHeight();
			}
		};
	}

	public static javax.swing.Icon wrapZalralixIconFocusBorder(final javax.swing.Icon icon) {
		return new javax.swing.Icon() {
			@Override
			public void paintIcon(final java.awt.Component component, final java.awt.Graphics g, final int x, final int y) {
				icon.paintIcon(component, g, x, y);
				paintFocus(g, component, new java.awt.Rectangle(x, y, getIconWidth(), getIconHeight()));
			}

			@Override
			public int getIconWidth() {
				return icon.getIconWidth();
			}

			@Override
			public int getIconHeight() {
				return icon.getIconHeight();
			}
		};
	}

	/**
	 * Base of the four focus borders: insets and normal painting come from the wrapped border, and
	 * subclasses choose which indicator is stamped over it.
	 */
	private static abstract class ZalralixAbstractFocusBorder
			implements javax.swing.border.Border, javax.swing.plaf.UIResource {

		private final javax.swing.border.Border border;

		public ZalralixAbstractFocusBorder(final javax.swing.border.Border border) {
			this.border = border;
		}

		@Override
		public java.awt.Insets getBorderInsets(final java.awt.Component c) {
			return border.getBorderInsets(c);
		}

		@Override
		public boolean isBorderOpaque() {
			// Always false, because the indicator is drawn over the wrapped border.
			return false;
		}

		public abstract void paintFocusBorder(java.awt.Graphics graphics, java.awt.Rectangle rectangle);

		@Override
		public void paintBorder(final java.awt.Component component, final java.awt.Graphics graphics, final int x, final int y, final int width, final int height) {
			border.paintBorder(component, graphics, x, y, width, height);
			if (needsPaintFocus(component)) {
				// The indicator covers the whole component size, not the x, y, width and height
				// passed in.
				paintFocusBorder(graphics, new java.awt.Rectangle(component.getSize()));
			}
		}

	}

	private static class ZalralixFocusBorder
			extends ZalralixAbstractFocusBorder {

		public ZalralixFocusBorder(final javax.swing.border.Border border) {
			super(border);
		}

		@Override
		public void paintFocusBorder(final java.awt.Graphics graphics, final java.awt.Rectangle rectangle) {
			paintFocus(graphics, rectangle);
		}

	}

	private static class ZalralixCheckBoxFocusBorder
			extends ZalralixAbstractFocusBorder {

		public ZalralixCheckBoxFocusBorder(final javax.swing.border.Border border) {
			super(border);
		}

		@Override
		public void paintFocusBorder(final java.awt.Graphics graphics, final java.awt.Rectangle rectangle) {
			paintCheckBoxFocus(graphics, rectangle);
		}

	}

	private static class ZalralixInnerComboBoxFocusBorder
			extends ZalralixAbstractFocusBorder {

		public ZalralixInnerComboBoxFocusBorder(final javax.swing.border.Border border) {
			super(border);
		}

		@Override
		public void paintFocusBorder(final java.awt.Graphics graphics, final java.awt.Rectangle rectangle) {
			paintInnerComboBoxFocus(graphics, rectangle);
		}

	}

	private static class ZalralixOuterComboBoxFocusBorder
			extends ZalralixAbstractFocusBorder {

		public ZalralixOuterComboBoxFocusBorder(final javax.swing.border.Border border) {
			super(border);
		}

		@Override
		public void paintFocusBorder(final java.awt.Graphics graphics, final java.awt.Rectangle rectangle) {
			paintOuterComboBoxFocus(graphics, rectangle);
		}
	}

	/**
	 * Returns the defaults of the current look and feel from UIManager.
	 */
	public static javax.swing.UIDefaults getLookAndFeelDefaults() {
		return javax.swing.UIManager.getLookAndFeelDefaults();
	}

}
