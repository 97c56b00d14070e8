package com.zalralix.javabeans.sirius.tabbedpane;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.border.EmptyBorder;

/**
 * Base of the tab faces: a tab with rounded top corners over the band that joins the content, and
 * the tab's icon and title laid out inside with small margins, so the preferred size follows them.
 */
abstract class JTab extends JFace {

	/** Height of the band under the tabs; its top line is the top edge of the content. */
	static final int BAND = 3;
	/** The band's top line. */
	static final Color LINE = new Color(0x9AA6B2);
	/** The white of the content below the tabs. */
	static final Color CONTENT = Color.WHITE;

	private static final int TAB_ARC = 8;

	private final JIconAndTextInTab iconAndText = new JIconAndTextInTab();
	private final boolean open;

	/**
	 * @param open true for the selected tab, which has no line under it and opens into the content
	 */
	JTab(final Color top, final Color bottom, final Color line, final boolean open) {
		// One-pixel outline with rounded corners; only the top corners stay visible once paintFace
		// clips.
		super(top, bottom, line, 1, TAB_ARC);
		this.open = open;
		setLayout(new BorderLayout());
		// The bottom inset adds BAND, so the icon and title sit above the band rather than over
		// it.
		setBorder(new EmptyBorder(4, 10, 4 + BAND, 10));
		add(iconAndText);
	}

	public JIconAndTextInTab getIconAndText() {
		return iconAndText;
	}

	/**
	 * Lays out a stamp that validate() left alone: without a peer, as when painted off screen,
	 * validate() does nothing.
	 */
	static void layOut(final Container container) {
		// doLayout does not mark the container valid, so this layout runs again on every paint
		// while it stays invalid. A valid container is skipped together with its children.
		if (!container.isValid()) {
			container.doLayout();
			for (final Component child : container.getComponents()) {
				if (child instanceof Container) {
					layOut((Container)child);
				}
			}
		}
	}

	@Override
	protected void paintChildren(final Graphics graphics) {
		// Lays out before the children paint, so they have bounds even without a peer.
		layOut(this);
		super.paintChildren(graphics);
	}

	@Override
	public void paintFace(final Graphics2D g, final int width, final int height) {
		// The face is drawn taller than the tab and clipped, which cuts off its bottom corners
		final int body = height - BAND;
		final Graphics2D tab = (Graphics2D)g.create(0, 0, width, body);
		try {
			// The face is drawn TAB_ARC taller than the clip, which hides its lower corners and
			// bottom outline. At height 30: body 27, face 35 tall.
			super.paintFace(tab, width, body + TAB_ARC);
		} finally {
			tab.dispose();
		}
		g.setColor(CONTENT);
		// The band is painted under every tab, the selected one included.
		g.fillRect(0, body, width, BAND);
		if (!open) {
			g.setColor(LINE);
			// Only the top row of the band becomes the line; the rest stays CONTENT.
			g.fillRect(0, body, width, 1);
		}
	}
}
