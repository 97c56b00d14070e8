package com.zalralix.javabeans.image;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Shows one icon, centred; its preferred size is the icon's size, or 0x0 without an icon.
 */
public class JImage extends JComponent {

	private Icon icon;

	/**
	 * Revalidates because the preferred size follows the icon, and repaints for a new icon of the
	 * same size.
	 */
	public void setIcon(final Icon icon) {
		this.icon = icon;
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		return icon == null ? new Dimension() : new Dimension(icon.getIconWidth(), icon.getIconHeight());
	}

	@Override
	protected void paintComponent(final Graphics graphics) {
		if (icon != null) {
			// Integer halving puts an odd leftover pixel right or below, and an icon larger than
			// the component gets a negative offset and is clipped.
			icon.paintIcon(this, graphics, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
		}
	}
}
