/*
 * A menu bar UI that paints a background component over the bar after the default painting; an
 * applet platform gets its own background class. Instances come from a shared factory with
 * capacity 50. Painting uses anti-aliasing.
 */
package com.zalralix.plaf;

import com.zalralix.javabeans.cellrenderer.JCellRendererPane;
import com.zalralix.javabeans.sirius.menubar.JMenuBarAppletBackground;
import com.zalralix.javabeans.sirius.menubar.JMenuBarBackground;
import com.zalralix.util.MJFactory;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MThisPlatform;

import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

public class ZalralixMenuBarUI
		extends BasicMenuBarUI {

	static private final MJFactory<ZalralixMenuBarUI> zalralixMenuBarUIFactory = new ZalralixLookAndFeelFactory<ZalralixMenuBarUI>(50) {

		@Override
		protected ZalralixMenuBarUI createNewComponent() {
			return new ZalralixMenuBarUI();
		}
	};

	/**
	 * Chosen once per UI instance, when it is constructed.
	 */
	private final JComponent menuBarBackGround = MThisPlatform.getThisPlatform().isApplet() ? new JMenuBarAppletBackground() : new JMenuBarBackground();
	private final CellRendererPane cellRendererPane = new JCellRendererPane();

	public static ComponentUI createUI(final JComponent c) {
		return zalralixMenuBarUIFactory.createComponent();
	}

	@Override
	public void update(final Graphics graphics, final JComponent c) {
		MJGuiUtils.setAntiAliased(graphics);
		super.update(graphics, c);
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {
		super.paint(g, c);
		// The renderer pane is attached to the bar only for this call and removed again. The
		// background is stamped at the bar's full size after the default painting, with
		// validation.
		c.add(cellRendererPane);
		cellRendererPane.paintComponent(g, menuBarBackGround, c, 0, 0, c.getWidth(), c.getHeight(), true);
		c.remove(cellRendererPane);
	}

}
