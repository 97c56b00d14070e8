/*
 * Checks that the Zalralix tabbed pane paints each tab from a prototype of its state (selected,
 * rollover or unselected). It checks that the filler beside the tabs changes with the
 * JTabbedPane.aboveToolbar client property and with focus. It also checks that tab sizes come from
 * the prototype holding the title and icon. Pixel colours are read at each tab's right edge,
 * inside tabs, and beside the tab row.
 */
package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.javabeans.sirius.tabbedpane.JUnselectedTab;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

public class ZalralixTabbedPaneUITest extends ZalralixTestSupport {

	private static JTabbedPane pane(final String... titles) throws Exception {
		return onEdt(() -> {
			final JTabbedPane pane = new JTabbedPane();
			for (final String title : titles) {
				pane.addTab(title, new JPanel());
			}
			return pane;
		});
	}

	private static boolean bluish(final int p) {
		// Returns true when the blue byte exceeds the top bytes by more than 40. p must have its
		// alpha bits clear, as the rgb values passed in do, or p >> 16 would include them. For
		// example, 0x7FA4CF gives 207 - 127 = 80, so it is bluish.
		return (p & 0xFF) - (p >> 16) > 40;
	}

	private static BufferedImage paintKeepingRollover(final JTabbedPane pane) throws Exception {
		return onEdt(() -> {
			// The pane is painted at its current size with pane.paint, on the event dispatch
			// thread.
			final BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_ARGB);
			pane.paint(image.createGraphics());
			return image;
		});
	}

	/** Tabs are stamped from the prototype of their state and the filler beside them follows "JTabbedPane.aboveToolbar". */
	@Test
	public void tabsPaintTheirStatePrototypeAndTheFillerFollowsAboveToolbar() throws Exception {
		final JTabbedPane pane = pane("Selected", "Rollover", "Unselected");
		final JTextField field = onEdt(() -> new JTextField(5));
		final JPanel panel = onEdt(() -> new JPanel());
		final BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// Fills the 8-by-8 icon with pure red so its pixels can be found inside tab 2.
		for (int i = 0; i < 64; i++) {
			red.setRGB(i % 8, i / 8, 0xFF0000);
		}
		edt(() -> {
			pane.setIconAt(2, new ImageIcon(red));
			pane.setPreferredSize(new Dimension(400, 100));
			panel.add(pane);
			panel.add(field);
		});
		waitFor(show(panel)::isActive);
		final Rectangle[] r = onEdt(() -> new Rectangle[] {pane.getBoundsAt(0), pane.getBoundsAt(1), pane.getBoundsAt(2)});
		// The content area starts just below the tab row and takes the rest of the 400-by-100
		// pane, with no inset on any side.
		assertEquals(new Rectangle(0, r[2].y + r[2].height, 400, 100 - r[2].y - r[2].height), onEdt(() -> pane.getComponentAt(0).getBounds()));
		// Focus moves to the text field, so the pane is first painted without focus.
		edt(field::requestFocusInWindow);
		waitFor(field::isFocusOwner);
		// A mouse move to 5 pixels inside tab 1 makes it the rollover tab.
		edt(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0, r[1].x + 5, r[1].y + 5, 0, false)));
		BufferedImage image = paintKeepingRollover(pane);
		// These are the outline colours at the right edge of tabs 0, 1 and 2, for the selected,
		// rollover and unselected states.
		final int[] outlines = {0x8E9AA6, 0x7FA4CF, 0x9AA6B2};
		for (int i = 0; i < 3; i++) {
			assertEquals("tab " + i, outlines[i], rgb(image, r[i].x + r[i].width - 1, r[i].y + r[i].height / 2));
		}
		assertTrue(hasColour(image, 0xFF0000, r[2].x, r[2].y, r[2].width, r[2].height));
		// Without focus, the selected tab's inside is not bluish.
		assertTrue(!bluish(rgb(image, r[0].x + 3, r[0].y + r[0].height / 2)));
		// x, y is 10 pixels past the last tab and 2 pixels above the bottom of the tab row, inside
		// the filler.
		final int x = r[2].x + r[2].width + 10, y = r[2].y + r[2].height - 2;
		// The plain filler is white there, with the 0x9AA6B2 line one pixel above.
		assertEquals(0xFFFFFF, rgb(image, x, y));
		assertEquals(0x9AA6B2, rgb(image, x, y - 1));
		edt(() -> pane.putClientProperty("JTabbedPane.aboveToolbar", Boolean.TRUE));
		edt(pane::requestFocusInWindow);
		waitFor(pane::isFocusOwner);
		image = paintKeepingRollover(pane);
		// With aboveToolbar set and focus on the pane, the filler turns 0xF3F5F8 and the selected
		// tab turns bluish.
		assertEquals(0xF3F5F8, rgb(image, x, y));
		assertTrue(bluish(rgb(image, r[0].x + 3, r[0].y + r[0].height / 2)));
	}

	/** A tab is as large as its state's prototype holding its title and icon, and runs are not padded. */
	@Test
	public void tabsAreMeasuredFromThePrototypeWithTitleAndIcon() throws Exception {
		final JTabbedPane pane = pane("Selected", "Tab", "A much longer title", "Tab");
		final ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		edt(() -> {
			pane.setIconAt(3, icon);
			pane.setSize(600, 100);
			pane.doLayout();
		});
		// An unselected prototype holding "Tab", with its icon panel hidden, gives the expected
		// width of tab 1, which is unselected because tab 0 is selected.
		final JUnselectedTab prototype = onEdt(() -> new JUnselectedTab());
		edt(() -> {
			prototype.getIconAndText().getText().setText("Tab");
			prototype.getIconAndText().getIconPanel().setVisible(false);
		});
		final Rectangle tab = pane.getBoundsAt(1), longer = pane.getBoundsAt(2), withIcon = pane.getBoundsAt(3);
		assertEquals(prototype.getPreferredSize().width, tab.width);
		assertTrue(longer.width > tab.width);
		// The 16-pixel icon plus a 4-pixel gap makes the tab 20 pixels wider than the same title
		// without an icon.
		assertEquals(tab.width + 16 + 4, withIcon.width);
	}
}
