/*
 * Table header delegate that swaps in its own renderer pane, draws a drag effect while a column is
 * dragged and scrolls the table sideways when a column is dragged past the visible edge. The mouse
 * handler records the last drag position and starts a Swing Timer once the pointer leaves the
 * visible area. Each tick scrolls the table and posts a synthetic drag event at the same screen
 * point, so the base drag logic keeps moving the column. The timer stops on release, when the
 * pointer returns inside, or when the target on the right goes past a fixed limit.
 */
package com.zalralix.plaf;

import com.zalralix.javabeans.cellrenderer.JCellRendererPane;
import com.zalralix.javabeans.sirius.table.JDraggedColumnShadow;
import com.zalralix.javabeans.sirius.table.JLeftDraggedColumnShadow;
import com.zalralix.javabeans.sirius.table.JMissingColumnShadow;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJLookAndFeelUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableColumn;

public final class ZalralixTableHeaderUI extends BasicTableHeaderUI {
	public static ComponentUI createUI(final JComponent c) {
		return new ZalralixTableHeaderUI();
	}

	public ZalralixTableUI getTableUI() {
		// Casts whatever MJLookAndFeelUtil.getUI returns for the header's table to
		// ZalralixTableUI.
		return (ZalralixTableUI)MJLookAndFeelUtil.getUI(ZalralixTableUI.class, header.getTable());
	}

	private final class MJTableHeaderMouseInputHandler extends BasicTableHeaderUI.MouseInputHandler {
		private static final int SCROLL_RIGHT = 1;
		private static final int SCROLL_LEFT = -1;
		private static final int MAX_X_TO_MAKE_VISIBLE = 100000;

		/**
		 * Ticks every 50 ms into HorizontalScroller; it is started only by
		 * autoScrollHorizontallyIfNecessary.
		 */
		private final Timer scrollScheduler = new Timer(50, new HorizontalScroller());
		/**
		 * The last drag event's position, modifiers and click count are kept so each timer tick
		 * can post a matching drag event.
		 */
		private int draggedMouseX;
		private int draggedMouseY;
		private int draggedMouseModifiers;
		private int draggedClickCount;
		private int horizontalScrollDirection;
		/**
		 * Overwritten with the distance past the edge before the timer's first tick, so the
		 * further the pointer is past the edge, the faster the scroll.
		 */
		private int scrollSpeed = 5; // How many pixels to scroll on auto scroll

		/**
		 * Triggered when the mouse is dragged when pressed on a column header
		 * @see BasicTableHeaderUI$MouseInputHandler#mouseDragged(MouseEvent)
		 */
		@Override
		public void mouseDragged(final MouseEvent e) {
			// The base handler moves the column first. While the timer runs, every drag, synthetic
			// or real, updates the scroll state; a synthetic event arriving after the timer
			// stopped is consumed so it cannot restart scrolling.
			super.mouseDragged(e);
			if(scrollScheduler.isRunning()) {
				autoScrollHorizontallyIfNecessary(e);
			} else if(e instanceof HorizontalScrollerMouseEvent) {
				e.consume();
			} else {
				autoScrollHorizontallyIfNecessary(e);
			}
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			// Releasing the mouse ends any auto-scroll.
			super.mouseReleased(e);
			if(scrollScheduler.isRunning()) {
				scrollScheduler.stop();
			}
		}

		private boolean isWindowMaximized() {
			final Component root = SwingUtilities.getRoot(header);
			if(root == null) {
				return false;
			}
			// MAXIMIZED_BOTH includes the MAXIMIZED_HORIZ bit, so a fully maximized frame also
			// counts.
			return ((root instanceof JFrame) && ((((JFrame)root).getExtendedState() & JFrame.MAXIMIZED_HORIZ) != 0));
		}

		private void autoScrollHorizontallyIfNecessary(final MouseEvent e) {
			draggedMouseX = e.getX();
			draggedMouseY = e.getY();
			draggedMouseModifiers = e.getModifiersEx();
			draggedClickCount = e.getClickCount();
			// When maximized, the trigger zone moves 20 pixels inside each visible edge.
			final int offset = isWindowMaximized() ? 20 : 0;
			// Example: visible x 0, width 500, not maximized, mouse at 530: xToRight is 30, so
			// scrolling goes right at 30 pixels a tick.
			final int xToRight = draggedMouseX - (getHeaderRightEdge() - offset);
			if(xToRight > 0) {
				// Dragged mouse to the right of the right edge
				if(!scrollScheduler.isRunning()) {
					scrollScheduler.start();
					scrollScheduler.setRepeats(true);
				}
				horizontalScrollDirection = SCROLL_RIGHT;
				scrollSpeed = xToRight;
			} else {
				// Example: visible x 200, mouse at 180: xToLeft is -20, so scrolling goes left at
				// 20 pixels a tick.
				final int xToLeft = draggedMouseX - (getHeaderLeftEdge() + offset);
				if(xToLeft < 0) {
					// Dragged mouse to the left of the left edge
					if(!scrollScheduler.isRunning()) {
						scrollScheduler.start();
						scrollScheduler.setRepeats(true);
					}
					horizontalScrollDirection = SCROLL_LEFT;
					scrollSpeed = -xToLeft;
				} else {
					// Back inside the zone, scrolling stops.
					if(scrollScheduler.isRunning()) {
						scrollScheduler.stop();
					}
				}
			}
		}

		private int getHeaderRightEdge() {
			final Rectangle vrect = header.getVisibleRect();
			return vrect.x + vrect.width;
		}

		private int getHeaderLeftEdge() {
			final Rectangle vrect = header.getVisibleRect();
			return vrect.x;
		}

		/**
		 * Marker type that lets mouseDragged tell events posted by the timer from real ones.
		 */
		private class HorizontalScrollerMouseEvent extends MouseEvent {
			public HorizontalScrollerMouseEvent(final java.awt.Component source, final int id, final long when, final int modifiers, final int x, final int y, final int clickCount, final boolean popupTrigger) {
				super(source, id, when, modifiers, x, y, clickCount, popupTrigger);
			}
		}

		private class HorizontalScroller implements ActionListener {
			@Override
			public void actionPerformed(final ActionEvent e) {
				int rx = 0;
				boolean hasRx = false;
				if(horizontalScrollDirection == SCROLL_RIGHT) {
					// The target lies scrollSpeed pixels past the visible edge; to the right it is
					// capped by MAX_X_TO_MAKE_VISIBLE, beyond which the timer stops.
					rx = getHeaderRightEdge() + horizontalScrollDirection * scrollSpeed;
					hasRx = (rx <= MAX_X_TO_MAKE_VISIBLE);
				} else {
					rx = getHeaderLeftEdge() + horizontalScrollDirection * scrollSpeed;
					hasRx = true;
				}
				if(hasRx) {
					final JTable table = header.getTable();
					final Rectangle vrect = table.getVisibleRect();
					// Scrolls only when the target is outside the table's visible rectangle,
					// asking scrollRectToVisible for a zero-width rectangle at the target.
					// Example: visible 0..500, target 530: the table scrolls until x 530 shows.
					if(vrect.x > rx || vrect.x + vrect.width < rx) {
						vrect.x = rx;
						vrect.width = 0;
						// Keep the dragged point at the same screen position while the table scrolls
						final Point draggedMousePoint = new Point(draggedMouseX, draggedMouseY);
						SwingUtilities.convertPointToScreen(draggedMousePoint, header);
						table.scrollRectToVisible(vrect);
						// Converting back after the scroll gives the header coordinates that now
						// lie under the same screen point.
						SwingUtilities.convertPointFromScreen(draggedMousePoint, header);
						// Posted to the event queue so it goes through normal dispatch into
						// mouseDragged, which moves the column again and re-evaluates direction
						// and speed.
						Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new HorizontalScrollerMouseEvent(header, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), draggedMouseModifiers,
								draggedMousePoint.x, draggedMousePoint.y, draggedClickCount, false));
					}
				} else {
					if(scrollScheduler.isRunning()) {
						scrollScheduler.stop();
					}
				}
			}
		}
	}

	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);
		// The base pane is removed first so the header keeps only one renderer pane.
		header.remove(rendererPane);
		rendererPane = new JCellRendererPane() {
			@Override
			public void paintComponent(final Graphics g, final Component c,
					final Container p, final int x, final int y, final int w, final int h,
					final boolean shouldValidate) {
				// Validates only when asked and when the component's current size differs from the
				// target, so same-size cells are not laid out again on every paint.
				super.paintComponent(g, c, p, x, y, w, h, (shouldValidate && ((c.getWidth() != w) || (c.getHeight() != h))));
			};
		};
		header.add(rendererPane);
	}

	@Override
	protected MouseInputListener createMouseInputListener() {
		// The base class installs this handler as the header's mouse and motion listener.
		return new MJTableHeaderMouseInputHandler();
	}

	/**
	 * @see javax.swing.plaf.basic.BasicTableHeaderUI#paint(java.awt.Graphics, javax.swing.JComponent)
	 */
	@Override
	public void paint(final Graphics g, final JComponent c) {
		super.paint(g, c);
		final JTable table = header.getTable();
		if(table != null) {
			final TableColumn draggedColumn = header.getDraggedColumn();
			if(draggedColumn != null) {
				// The dragged column's model index is mapped to its view index to find the slot it
				// was dragged from; the copy is shifted by the drag distance.
				final int draggedColumnViewIndex = table.convertColumnIndexToView(draggedColumn.getModelIndex());
				final Rectangle orignalRect = header.getHeaderRect(draggedColumnViewIndex);
				final Rectangle draggedColumnRect = new Rectangle(orignalRect);
				draggedColumnRect.translate(header.getDraggedDistance(), 0);

				final Graphics2D g2d = ((Graphics2D)g);
				// The dragged column's rectangle is cut out of the clip, so the placeholder and
				// shadows below show only around the dragged column, not over it.
				final Area oldClip = new Area(g2d.getClip());
				oldClip.subtract(new Area(draggedColumnRect));
				g2d.setClip(oldClip);

				// Missing column
				final JMissingColumnShadow missingColumnShadow = new JMissingColumnShadow();

				// Fills the slot the column left with the missing-column placeholder, one pixel
				// narrower than the slot.
				rendererPane.paintComponent(g, missingColumnShadow, table, orignalRect.x, orignalRect.y, orignalRect.width - 1, orignalRect.height, true);

				final JComponent shadow = new JDraggedColumnShadow();
				final Dimension shadowSize = shadow.getPreferredSize();
				// Enlarged by the shadow's preferred size; with the clip, only the margin shows.
				// Example: rect x 100, width 80, shadow 4 by 4: painted 83 wide, leaving 3 pixels
				// right and 4 below.
				rendererPane.paintComponent(g, shadow, table, draggedColumnRect.x, draggedColumnRect.y, draggedColumnRect.width + shadowSize.width - 1, draggedColumnRect.height + shadowSize.height,
						true);

				final JComponent partialShadow = new JLeftDraggedColumnShadow();
				final Dimension partialShadowSize = partialShadow.getPreferredSize();
				// Starts the shadow's width left of the dragged rectangle, so only that strip on
				// its left edge is visible.
				rendererPane.paintComponent(g, partialShadow, table, draggedColumnRect.x - partialShadowSize.width, draggedColumnRect.y, draggedColumnRect.width + partialShadowSize.width,
						draggedColumnRect.height + partialShadowSize.height, true);
			}
		}
	}

	/** @see javax.swing.plaf.ComponentUI#update(java.awt.Graphics, javax.swing.JComponent) */
	@Override
	public void update(final Graphics g, final JComponent c) {
		// MJGuiUtils.setAntiAliased is applied before super.update, so the header cells and drag
		// effects are painted with that setting.
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}

}
