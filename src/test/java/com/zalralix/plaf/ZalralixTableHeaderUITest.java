/*
 * Drives column drags on a shown table header with synthetic mouse events. It checks that dragging
 * past a visible edge auto-scrolls the viewport until the pointer comes back inside or the button
 * is released, and that the dragged column gets shadows. Scrolling is detected from the viewport's
 * view position, and stopping is shown by that position staying the same across a pause.
 */
package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class ZalralixTableHeaderUITest extends ZalralixTestSupport {

	private static void mouse(final JTableHeader header, final int id, final int x) throws Exception {
		// Button 1 is held in the modifiers for a press or drag and cleared for the release; y 5
		// lies inside the header row.
		edt(() -> header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, 5,
				1, false, MouseEvent.BUTTON1)));
	}

	private static int viewX(final JViewport viewport) throws Exception {
		return onEdt(() -> viewport.getViewPosition().x);
	}

	/**
	 * Reads the view x, pauses 300 ms and reads it again; any scrolling still running would change
	 * the value.
	 */
	private static void assertStill(final JViewport viewport) throws Exception {
		idle();
		final int x = viewX(viewport);
		Thread.sleep(300);
		idle();
		assertEquals(x, viewX(viewport));
	}

	/** A column dragged past the right edge scrolls the table right and carries the column along, back inside stops, past the left edge scrolls left, release stops. */
	@Test
	public void draggingPastAnEdgeScrollsUntilBackInsideOrReleased() throws Exception {
		final JTable table = onEdt(() -> new JTable(3, 20));
		final JScrollPane pane = onEdt(() -> {
			final JScrollPane p = new JScrollPane(table);
			p.setPreferredSize(new Dimension(300, 120));
			return p;
		});
		show(pane);
		final JTableHeader header = table.getTableHeader();
		final JViewport viewport = pane.getViewport();
		final int width = onEdt(() -> header.getVisibleRect().width);
		mouse(header, MouseEvent.MOUSE_PRESSED, 30);
		mouse(header, MouseEvent.MOUSE_DRAGGED, 40);
		// Dragging 40 pixels past the visible right edge starts scrolling to the right.
		mouse(header, MouseEvent.MOUSE_DRAGGED, width + 40);
		// The view must pass x 300, and column 0, carried by the drag, must reach view index 4 or
		// higher.
		waitFor(() -> viewport.getViewPosition().x >= 300);
		waitFor(() -> table.convertColumnIndexToView(0) >= 4);
		final int edge = onEdt(() -> header.getVisibleRect().x + header.getVisibleRect().width);
		// Coming back 30 pixels inside the right edge must stop the scrolling.
		mouse(header, MouseEvent.MOUSE_DRAGGED, edge - 30);
		assertStill(viewport);
		final int left = onEdt(() -> header.getVisibleRect().x);
		// Going 20 pixels past the left edge scrolls left by more than 100 pixels.
		mouse(header, MouseEvent.MOUSE_DRAGGED, left - 20);
		waitFor(() -> viewport.getViewPosition().x < left - 100);
		mouse(header, MouseEvent.MOUSE_RELEASED, left - 20);
		assertStill(viewport);
		// The release stops the scrolling before the view reaches 0.
		assertTrue(viewX(viewport) > 0);
	}

	/** Shadows are drawn left and right of the dragged header column and a shaded well where it was, leaving the column itself as drawn. */
	@Test
	public void draggedColumnGetsShadows() throws Exception {
		final JTable table = onEdt(() -> new JTable(3, 3));
		show(onEdt(() -> new JScrollPane(table)));
		final JTableHeader header = table.getTableHeader();
		final BufferedImage dragged = dragColumnAndAssertShadows(table, () -> paint(header, header.getWidth(), header.getHeight()), 2, 13);
		for (final int y : new int[] {2, 13}) {
			// Pixels at x 74 and x 179 match at both heights, so the column's two edges are drawn
			// alike.
			assertEquals("column edge", rgb(dragged, 74, y), rgb(dragged, 179, y));
		}
	}

}
