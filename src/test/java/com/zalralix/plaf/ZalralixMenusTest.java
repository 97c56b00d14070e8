/*
 * Exercises the Zalralix menu delegates on real and off-screen menus. It covers the menu bar
 * gradient and the submenu arrow, borders that follow where a menu sits, check and radio marks,
 * Alt-driven mnemonic underlines, wheel scrolling of popups taller than the screen, and popups
 * hiding on window events. Small helpers put a bar into an active frame, send Alt presses and
 * releases, and read back colours, padding, underline indexes, and whether painting drew an image.
 * The tests compare these readings with expected values.
 */
package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalralix.util.MJWindowUtil;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicMenuUI;

import org.junit.Test;

public class ZalralixMenusTest extends ZalralixTestSupport {

	/**
	 * Returns true when the low three bytes of p and q each differ by at most 3. The alpha byte is
	 * never compared, because the loop stops at shift 16. For example, 0xF1F4F6 and 0xF2F4F3 are
	 * near, with byte differences 1, 0 and 3.
	 */
	private static boolean near(final int p, final int q) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((p >> shift & 0xFF) - (q >> shift & 0xFF)) > 3) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Expects the component's full insets to equal the insets of the border registered under key,
	 * plus the given extra padding. The test fails if the delegate adds a different amount or adds
	 * nothing.
	 */
	private static void assertPadding(final JComponent c, final String key, final int top, final int left, final int bottom, final int right) {
		final Insets base = UIManager.getBorder(key).getBorderInsets(c), insets = c.getInsets();
		assertEquals(new Insets(base.top + top, base.left + left, base.bottom + bottom, base.right + right), insets);
	}

	private JFrame showWithMenuBar(final JMenuBar bar) throws Exception {
		final JPanel panel = onEdt(() -> new JPanel());
		final JFrame frame = show(panel);
		// The bar is set after the frame is shown, and the frame is validated, so the bar is laid
		// out inside an already visible window.
		edt(() -> {
			frame.setJMenuBar(bar);
			frame.validate();
		});
		// The Alt tests depend on both conditions: the frame must be the active window and the bar
		// must be on screen.
		waitFor(frame::isActive);
		waitFor(bar::isShowing);
		return frame;
	}

	private static void alt(final Component c, final boolean down) throws Exception {
		// A press carries ALT_DOWN_MASK and a release carries no modifiers, as a real keyboard
		// sends them. The event is dispatched straight to c on the event dispatch thread.
		edt(() -> c.dispatchEvent(new KeyEvent(c, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, down ? KeyEvent.ALT_DOWN_MASK : 0, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED)));
	}

	/**
	 * Joins each item's displayed mnemonic index with spaces, for example "0 1 -1", where -1 means
	 * nothing is underlined. substring(1) drops the leading space, so the method needs at least
	 * one item, or it throws.
	 */
	private static String underlines(final JMenuItem... items) {
		final StringBuilder s = new StringBuilder();
		for (final JMenuItem item : items) {
			s.append(' ').append(item.getDisplayedMnemonicIndex());
		}
		return s.substring(1);
	}

	private static boolean paintsImage(final JComponent c) throws Exception {
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		// DebugGraphics logs to a static stream, so the stream is redirected only for this paint.
		// The finally block resets it to System.out even if painting throws.
		DebugGraphics.setLogStream(new PrintStream(log));
		try {
			edt(() -> {
				// The component is sized to its preferred size first, so the BufferedImage gets a
				// width and height above zero, which it requires.
				c.setSize(c.getPreferredSize());
				final DebugGraphics g = new DebugGraphics(new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB).createGraphics());
				g.setDebugOptions(DebugGraphics.LOG_OPTION);
				c.paint(g);
			});
		} finally {
			DebugGraphics.setLogStream(System.out);
		}
		// LOG_OPTION writes one line per drawing call, so a "Drawing image" entry shows that the
		// delegate drew an image during paint.
		return log.toString().contains("Drawing image");
	}

	/** The menu bar and its unselected menus paint the bar's gradient; a submenu, not a top-level menu, paints the arrow. */
	@Test
	public void menuBarGradientAndSubmenuArrow() throws Exception {
		final JMenu file = onEdt(() -> new JMenu("File")), more = onEdt(() -> new JMenu("More"));
		final JMenuBar bar = onEdt(() -> new JMenuBar());
		edt(() -> {
			file.setOpaque(true);
			file.add(more);
			bar.add(file);
		});
		// The bar is painted 200 pixels wide at its preferred height. At x 150, beyond the File
		// menu, only the bar's gradient shows: 0xFBFCFD at the top and 0xF1F4F6 at mid height.
		final int h = bar.getPreferredSize().height;
		BufferedImage image = paint(bar, 200, h);
		// JMenu.add places the submenu in the popup menu, not among File's own children, so File
		// has no components.
		assertEquals(0, file.getComponentCount());
		assertTrue(near(0xFBFCFD, rgb(image, 150, 0)));
		// x 3 falls inside the opaque, unselected File menu, which must paint the same mid-height
		// gradient colour as the bar.
		assertTrue(near(0xF1F4F6, rgb(image, 150, h / 2)) && near(0xF1F4F6, rgb(image, 3, h / 2)));
		// A top-level menu draws no 0x404040 arrow pixels in its rightmost 6 pixels.
		assertFalse(hasColour(image, 0x404040, file.getWidth() - 6, 0, 6, h));
		edt(() -> file.setSelected(true));
		image = paint(bar, 200, h);
		// Once File is selected, it fills with Menu.selectionBackground instead of the gradient;
		// the alpha byte is masked off before comparing.
		assertEquals(UIManager.getColor("Menu.selectionBackground").getRGB() & 0xFFFFFF, rgb(image, 3, h / 2));
		image = paint(more);
		// The submenu draws the 0x404040 arrow within its rightmost 15 pixels.
		assertTrue(hasColour(image, 0x404040, image.getWidth() - 15, 0, 15, image.getHeight()));
	}

	/** Menus are padded for where they sit, without nesting when moved; items get two pixels above and below. */
	@Test
	public void menusAndItemsGetPaddingThatFollowsTheMenusPlace() throws Exception {
		final JMenu menu = onEdt(() -> new JMenu("File")), other = onEdt(() -> new JMenu("Other"));
		final JMenuBar bar = onEdt(() -> new JMenuBar());
		// Outside any bar, a menu gets 2 extra pixels at the top and bottom, the same as an item.
		assertPadding(menu, "Menu.border", 2, 0, 2, 0);
		edt(() -> bar.add(menu));
		// Inside a menu bar, the menu gets 4 top, 4 left, 2 bottom and 4 right.
		assertPadding(menu, "Menu.border", 4, 4, 2, 4);
		// Moving the menu into another menu must bring back the item padding rather than add to
		// the bar padding. Adding it back to the bar restores the bar values, so the padding
		// follows the current parent.
		edt(() -> other.add(menu));
		assertPadding(menu, "Menu.border", 2, 0, 2, 0);
		edt(() -> bar.add(menu));
		assertPadding(menu, "Menu.border", 4, 4, 2, 4);
		assertPadding(onEdt(() -> new JMenuItem("i")), "MenuItem.border", 2, 0, 2, 0);
		assertPadding(onEdt(() -> new JCheckBoxMenuItem("c")), "CheckBoxMenuItem.border", 2, 0, 2, 0);
		assertPadding(onEdt(() -> new JRadioButtonMenuItem("r")), "RadioButtonMenuItem.border", 2, 0, 2, 0);
	}

	/** Check and radio menu items paint their mark only when selected. */
	@Test
	public void checkAndRadioMarksOnlyWhenSelected() throws Exception {
		for (final JMenuItem item : onEdt(() -> new JMenuItem[] {new JCheckBoxMenuItem("c"), new JRadioButtonMenuItem("r")})) {
			// An unselected check or radio item draws no image at all, and selecting it makes it
			// draw one.
			assertFalse(paintsImage(item));
			edt(() -> item.setSelected(true));
			assertTrue(paintsImage(item));
		}
	}

	/** ZalralixMenuItemUtil: first letters become mnemonics, underlined only while Alt is held in the active window's menu bar. */
	@Test
	public void mnemonicsAreUnderlinedOnlyWhileAltIsHeldInTheActiveMenuBar() throws Exception {
		final JMenu file = onEdt(() -> new JMenu("File")), edit = onEdt(() -> new JMenu("Edit")), digits = onEdt(() -> new JMenu("1 Recent")), sub = onEdt(() -> new JMenu("Sub"));
		final JMenuItem open = onEdt(() -> new JMenuItem("Open"));
		final JMenuBar bar = onEdt(() -> new JMenuBar());
		edt(() -> {
			// Edit gets an explicit 'd', so its underline index is 1 in "Edit", not 0.
			edit.setMnemonic('d');
			file.add(open);
			file.add(sub);
			bar.add(file);
			bar.add(edit);
			bar.add(digits);
		});
		final Component c = showWithMenuBar(bar).getContentPane();
		// File takes F from its first letter, while "1 Recent" starts with a digit and gets no
		// mnemonic (0).
		assertEquals('F', file.getMnemonic());
		assertEquals(0, digits.getMnemonic());
		// Without Alt, nothing is underlined, even though File and Edit have mnemonics.
		assertEquals("-1 -1 -1", underlines(file, edit, digits));
		alt(c, true);
		// While Alt is held, File underlines index 0, Edit underlines index 1 for its 'd', and the
		// digit menu stays at -1.
		assertEquals("0 1 -1", underlines(file, edit, digits));
		alt(c, false);
		assertEquals("-1 -1 -1", underlines(file, edit, digits));
		// Opening File's popup makes Sub and Open show before Alt is pressed again.
		edt(() -> file.setPopupMenuVisible(true));
		waitFor(sub::isShowing);
		alt(c, true);
		assertEquals('S', sub.getMnemonic());
		assertEquals('O', open.getMnemonic());
		// Sub and Open have first-letter mnemonics, yet only the bar's File is underlined; the
		// items in the open popup stay at -1.
		assertEquals("0 -1 -1", underlines(file, sub, open));
		final JPanel other = onEdt(() -> new JPanel());
		// Activating another frame must clear File's underline, and Alt sent in that window must
		// not underline the first frame's menus.
		waitFor(show(other)::isActive);
		assertEquals("-1", underlines(file));
		// The release comes first, so the next press starts from Alt up.
		alt(other, false);
		alt(other, true);
		assertEquals("-1", underlines(file));
		alt(other, false);
	}

	/** Removing the only showing menu keeps the Alt underlines of a registered menu that shows later, and of one refreshed while it shows. */
	@Test
	public void altUnderlinesOutliveTheRemovalOfTheOnlyShowingMenu() throws Exception {
		final JMenu shown = onEdt(() -> new JMenu("Shown")), later = onEdt(() -> new JMenu("Later"));
		final JMenuBar bar = onEdt(() -> new JMenuBar()), other = onEdt(() -> new JMenuBar());
		edt(() -> bar.add(shown));
		final JFrame frame = showWithMenuBar(bar);
		edt(() -> {
			// Giving the only showing menu a BasicMenuUI and then swapping in the other bar leaves
			// Later as the only Zalralix menu, shown afterwards; it must still react to Alt.
			shown.setUI(new BasicMenuUI());
			other.add(later);
			frame.setJMenuBar(other);
			frame.validate();
		});
		waitFor(later::isShowing);
		alt(frame.getContentPane(), true);
		assertEquals("0", underlines(later));
		alt(frame.getContentPane(), false);
		// updateUI replaces Later's delegate while Later is showing, and the new delegate must
		// still underline it under Alt.
		edt(later::updateUI);
		alt(frame.getContentPane(), true);
		assertEquals("a menu refreshed while showing", "0", underlines(later));
		alt(frame.getContentPane(), false);
	}

	/** A menu too long for the screen shows the items that fit and the wheel moves through the rest. */
	@Test
	public void longMenuShowsWhatFitsAndScrollsWithTheWheel() throws Exception {
		final JMenu menu = onEdt(() -> new JMenu("Long"));
		final JMenuBar bar = onEdt(() -> new JMenuBar());
		// If each item is at least 10 pixels high, n items (the screen height / 10 plus 5) are
		// taller than the usable screen height.
		final int screen = MJWindowUtil.getAvailableScreenBoundsForComponent(bar).height, n = screen / 10 + 5;
		edt(() -> {
			for (int i = 0; i < n; i++) {
				menu.add(new JMenuItem("Item " + i));
			}
			// Item 1 is hidden beforehand; closing the popup must leave it hidden while every
			// other item shows again.
			menu.getItem(1).setVisible(false);
			bar.add(menu);
		});
		showWithMenuBar(bar);
		final JPopupMenu popup = menu.getPopupMenu();
		edt(() -> menu.setPopupMenuVisible(true));
		waitFor(popup::isShowing);
		final Component[] items = popup.getComponents();
		// The popup fits on screen, the first item shows, and the last item is out of view.
		assertTrue(popup.getHeight() <= screen && items[0].isVisible() && !items[n - 1].isVisible());
		// The rotations step down by one, jump past the end, and jump back to the start. Each
		// shown pair holds an item that must be visible and an item that must be hidden
		// afterwards; for example, after one step item 2 shows and item 0 does not.
		final int[] rotations = {1, 1000, -1000};
		final int[][] shown = {{2, 0}, {n - 1, 2}, {0, n - 1}};
		for (int i = 0; i < 3; i++) {
			final int rotation = rotations[i];
			edt(() -> popup.dispatchEvent(new MouseWheelEvent(popup, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)));
			assertTrue(items[shown[i][0]].isVisible() && !items[shown[i][1]].isVisible());
		}
		// Hiding the popup restores visibility, so all items except item 1 become visible again.
		edt(() -> menu.setPopupMenuVisible(false));
		for (int i = 0; i < n; i++) {
			assertEquals(i != 1, items[i].isVisible());
		}
	}

	/** ZalralixPopupMenuUI: a visible popup hides when its window is moved, resized, hidden, iconified, closing, closed or deactivated. */
	@Test
	public void visiblePopupHidesOnItsWindowsClosingEvents() throws Exception {
		final JButton invoker = onEdt(() -> new JButton("invoker"));
		final JFrame frame = show(invoker);
		// DO_NOTHING_ON_CLOSE keeps the frame alive when WINDOW_CLOSING is dispatched, so the
		// later events still reach it.
		edt(() -> frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE));
		waitFor(frame::isActive);
		final JPopupMenu popup = onEdt(() -> new JPopupMenu());
		edt(() -> popup.add("item"));
		// COMPONENT_SHOWN is the control case: it is the only event after which the popup must
		// stay visible.
		final AWTEvent[] events = {new ComponentEvent(frame, ComponentEvent.COMPONENT_SHOWN), new ComponentEvent(frame, ComponentEvent.COMPONENT_MOVED),
				new ComponentEvent(frame, ComponentEvent.COMPONENT_RESIZED), new ComponentEvent(frame, ComponentEvent.COMPONENT_HIDDEN),
				new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED), new WindowEvent(frame, WindowEvent.WINDOW_CLOSING), new WindowEvent(frame, WindowEvent.WINDOW_CLOSED),
				new WindowEvent(frame, WindowEvent.WINDOW_DEACTIVATED)};
		for (final AWTEvent event : events) {
			// The popup is shown again before each event, since every event except the first hides
			// it.
			edt(() -> popup.show(invoker, 0, 0));
			waitFor(popup::isVisible);
			edt(() -> frame.dispatchEvent(event));
			// Waiting for the event queue to go idle lets any hide triggered by the event run
			// before visibility is read.
			idle();
			assertEquals(event.paramString(), event.getID() == ComponentEvent.COMPONENT_SHOWN, popup.isVisible());
		}
	}
}
