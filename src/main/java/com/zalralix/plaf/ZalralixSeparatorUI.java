/*
 * Delegates all separator painting to the basic UI and only turns on antialiasing first, with a
 * new instance per component.
 */
package com.zalralix.plaf;

import com.zalralix.util.MJGuiUtils;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

/**
 * Subsume BasicSeparatorUI and add antialiasing on update.
 */
public class ZalralixSeparatorUI extends BasicSeparatorUI {

	@SuppressWarnings("unused")
	public static ComponentUI createUI(JComponent c) {
		return new ZalralixSeparatorUI();
	}

	@Override
	public void update(Graphics g, JComponent c) {
		// Set before super.update, so both the background fill and the paint call draw
		// antialiased.
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}
}
