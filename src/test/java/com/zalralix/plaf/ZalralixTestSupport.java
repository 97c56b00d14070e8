package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the tests: installs the look and feel as an application does, runs code on the event
 * thread, paints components into images and shows them in windows that are closed after each
 * test.
 */
public abstract class ZalralixTestSupport {

	/**
	 * Windows opened by show, disposed by closeFrames after each test; the list is only touched on
	 * the event thread.
	 */
	private final List<JFrame> frames = new ArrayList<JFrame>();

	@BeforeClass
	public static void installLookAndFeel() throws Exception {
		// Installs the look and feel only once per JVM, so later test classes reuse the defaults
		// an earlier class already installed.
		if (!(UIManager.getLookAndFeel() instanceof ZalralixLookAndFeel)) {
			UIManager.setLookAndFeel(new ZalralixLookAndFeel());
		}
	}

	@After
	public void closeFrames() throws Exception {
		// Frames are disposed on the event thread, where Swing expects window changes.
		onEdt(() -> {
			for (final JFrame frame : frames) {
				frame.dispose();
			}
			return null;
		});
	}

	public interface EdtRunnable {
		void run() throws Exception;
	}

	/**
	 * Runs the code on the event thread and returns its value; what it throws is thrown here.
	 */
	public static <T> T onEdt(final Callable<T> callable) throws Exception {
		// invokeAndWait throws an Error when called from the event thread itself, so the callable
		// runs directly here.
		if (SwingUtilities.isEventDispatchThread()) {
			return callable.call();
		}
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		// Checked and runtime exceptions are caught inside the task and rethrown below, so the
		// test sees the original exception rather than an InvocationTargetException; an Error such
		// as a failed assertion still arrives wrapped.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (final Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	public static void edt(final EdtRunnable runnable) throws Exception {
		onEdt(() -> {
			runnable.run();
			return null;
		});
	}

	public static void put(final JComponent c, final String key, final Object value) throws Exception {
		edt(() -> c.putClientProperty(key, value));
	}

	/**
	 * Paints before and while the table's column 1 (x 75 to 149) is dragged 30 pixels right, checks
	 * on each row y the shaded well, the shadows left and right of the dragged column and the
	 * plain area past them, and returns the painting while dragged.
	 */
	public static BufferedImage dragColumnAndAssertShadows(final JTable table, final Callable<BufferedImage> painter, final int... ys) throws Exception {
		// Painted before the drag is set, so x 90 inside column 1 can be checked as plain white.
		final BufferedImage plain = painter.call();
		edt(() -> {
			table.getTableHeader().setDraggedColumn(table.getColumnModel().getColumn(1));
			table.getTableHeader().setDraggedDistance(30);
		});
		final BufferedImage dragged = painter.call();
		// After the 30 pixel shift the dragged column spans x 105 to 179. So 90 lies in the
		// vacated well, 104 just left of the column, 180 just right of it, and 184 past the right
		// shadow.
		for (final int y : ys) {
			assertEquals(0xFFFFFF, rgb(plain, 90, y));
			assertNotEquals("well", 0xFFFFFF, rgb(dragged, 90, y));
			assertTrue("left shadow", (rgb(dragged, 104, y) & 0xFF) < (rgb(dragged, 90, y) & 0xFF));
			final int right = rgb(dragged, 180, y);
			// A grey shadow: not white, and its red byte equals its blue byte.
			assertTrue("right shadow", right != 0xFFFFFF && right >> 16 == (right & 0xFF));
			assertEquals(0xFFFFFF, rgb(dragged, 184, y));
		}
		return dragged;
	}

	/**
	 * Lays the component out at its preferred size, or the given one, and paints it as Swing
	 * does, through update.
	 */
	public static BufferedImage paint(final JComponent component, final int width, final int height) throws Exception {
		return onEdt(() -> {
			// The component is in no showing window, so size and layout are set by hand;
			// validateTree then lays out every descendant.
			component.setSize(width, height);
			component.doLayout();
			validateTree(component);
			final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g = image.createGraphics();
			component.paint(g);
			g.dispose();
			return image;
		});
	}

	public static BufferedImage paint(final JComponent component) throws Exception {
		return paint(component, component.getPreferredSize().width, component.getPreferredSize().height);
	}

	private static void validateTree(final Component component) {
		if (component instanceof java.awt.Container) {
			((java.awt.Container)component).doLayout();
			for (final Component child : ((java.awt.Container)component).getComponents()) {
				validateTree(child);
			}
		}
	}

	/**
	 * Shows the component alone in a window and waits until it is showing.
	 */
	public JFrame show(final JComponent component) throws Exception {
		final JFrame frame = onEdt(() -> {
			final JFrame f = new JFrame();
			frames.add(f);
			f.add(component);
			f.pack();
			f.setLocation(100, 100);
			f.setVisible(true);
			return f;
		});
		// pack and setVisible take effect asynchronously, so painting or focus requests made
		// before this point could hit a window that is not yet showing.
		waitFor(() -> component.isShowing());
		idle();
		return frame;
	}

	/**
	 * Waits up to five seconds for the condition, checked on the event thread.
	 */
	public static void waitFor(final BooleanSupplier condition) throws Exception {
		// A 5000 ms deadline, polled every 20 ms. The deadline is checked only after a failed
		// check, so the condition is always evaluated at least once.
		final long end = System.currentTimeMillis() + 5000;
		while (!onEdt(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within five seconds");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Lets the event queue run dry.
	 */
	public static void idle() throws Exception {
		// Flushes native drawing, then takes three rounds of 50 ms sleep plus an empty
		// event-thread task, so events queued by earlier events get to run.
		Toolkit.getDefaultToolkit().sync();
		for (int i = 0; i < 3; i++) {
			Thread.sleep(50);
			onEdt(() -> null);
		}
	}

	/**
	 * Drops the alpha byte. A never-painted TYPE_INT_ARGB pixel, 0x00000000, therefore reads as
	 * black 0x000000.
	 */
	public static int rgb(final BufferedImage image, final int x, final int y) {
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	/**
	 * True when a pixel of the image, inside the rectangle, has the colour.
	 */
	public static boolean hasColour(final BufferedImage image, final int colour, final int x0, final int y0, final int width, final int height) {
		for (int x = x0; x < x0 + width; x++) {
			for (int y = y0; y < y0 + height; y++) {
				// The alpha test keeps fully transparent pixels from matching, since rgb alone
				// would report them as black.
				if (rgb(image, x, y) == (colour & 0xFFFFFF) && (image.getRGB(x, y) >>> 24) != 0) {
					return true;
				}
			}
		}
		return false;
	}

}
