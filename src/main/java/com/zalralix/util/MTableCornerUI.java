package com.zalralix.util;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Paints the corner beside a table's header.
 */
public interface MTableCornerUI {

	/**
	 * Paints the corner component into the graphics it is given.
	 */
	void paint(JComponent component, Graphics graphics);

}
