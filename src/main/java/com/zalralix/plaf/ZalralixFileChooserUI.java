/*
 * File chooser delegate built on the Metal one. It paints with antialiasing, fills a white opaque
 * background, and makes the approve button the default button of whichever root pane the chooser
 * ends up in.
 */
package com.zalralix.plaf;

import com.zalralix.util.MJGuiUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

public class ZalralixFileChooserUI extends MetalFileChooserUI {

	public static ComponentUI createUI(final JComponent c) {
		return new ZalralixFileChooserUI((JFileChooser)c);
	}

	public ZalralixFileChooserUI(final JFileChooser filechooser) {
		super(filechooser);
	}

	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);
		c.setOpaque(true);
		c.setBackground(Color.white);

		// Install a hierarchy listener that sets the default button
		final JButton approveButton = getApproveButton((JFileChooser)c);
		if (approveButton != null) {
			// The root pane may not be known yet at install time, so the listener waits for a
			// hierarchy change that yields one, sets the default button there and then removes
			// itself; until that happens it stays registered.
			c.addHierarchyListener(new HierarchyListener() {
				@Override
				public void hierarchyChanged(final HierarchyEvent evt) {
					if ((evt.getID() == HierarchyEvent.HIERARCHY_CHANGED)) {
						JRootPane rootPane = c.getRootPane();
						if (rootPane != null) {
							rootPane.setDefaultButton(approveButton);
							c.removeHierarchyListener(this);
						}
					}
				}
			});
		}

	}

	@Override
	public void update(final Graphics graphics, final JComponent c) {
		MJGuiUtils.setAntiAliased(graphics);
		super.update(graphics, c);
	}

}
