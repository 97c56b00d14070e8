package com.zalralix.util;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Paints a table's row header and the line that marks where a dragged row would drop.
 */
public interface MTableRowHeaderUI {

	void paint(JComponent component, Graphics graphics);

	/**
	 * Both drop-line calls take the row, so a line is erased where it was drawn.
	 */
	void paintCurrentDropLine(JComponent component, int row);

	void unPaintCurrentDropLine(JComponent component, int row);

}
