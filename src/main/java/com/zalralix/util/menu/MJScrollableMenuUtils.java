package com.zalralix.util.menu;

import com.zalralix.util.MJWindowUtil;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Makes popup menus scrollable when their items are taller than the screen.
 */
public final class MJScrollableMenuUtils {

	/**
	 * Scrolls the items of one popup menu. When they are taller than the screen space available
	 * to the popup, only the items that fit are shown and the mouse wheel moves through the rest.
	 * The popup of a JMenu is installed on both by the menu delegate and by its own popup delegate,
	 * so the instances of one popup share a single scroller that lives while any is installed.
	 */
	public static final class MJScrollablePopupMenu {

		private final JPopupMenu popupMenu;

		public MJScrollablePopupMenu(final JMenu menu) {
			// JMenu.getPopupMenu creates the popup if the menu has none yet.
			this(menu.getPopupMenu());
		}

		public MJScrollablePopupMenu(final JPopupMenu popupMenu) {
			this.popupMenu = popupMenu;
		}

		/**
		 * Makes the popup scrollable.
		 */
		public void installMenu() {
			// The scroller is a client property keyed by its class, so every installer of this
			// popup finds the same one.
			PopupMenuScroller scroller = (PopupMenuScroller)popupMenu.getClientProperty(PopupMenuScroller.class);
			if(scroller == null) {
				scroller = new PopupMenuScroller(popupMenu);
				popupMenu.putClientProperty(PopupMenuScroller.class, scroller);
				popupMenu.addPopupMenuListener(scroller);
				popupMenu.addMouseWheelListener(scroller);
			}
			// Counted so the listeners stay until the last installer uninstalls.
			scroller.installCount++;
		}

		/**
		 * Removes what installMenu added and shows every item it hid again.
		 */
		public void uninstallMenu() {
			final PopupMenuScroller scroller = (PopupMenuScroller)popupMenu.getClientProperty(PopupMenuScroller.class);
			// Requires an earlier installMenu on this popup; the scroller is used without a null
			// check.
			scroller.installCount--;
			// Only the last uninstall removes the listeners and restores the items this scroller
			// hid.
			if(scroller.installCount == 0) {
				popupMenu.removeMouseWheelListener(scroller);
				popupMenu.removePopupMenuListener(scroller);
				popupMenu.putClientProperty(PopupMenuScroller.class, null);
				scroller.showHiddenItems();
			}
		}
	}

	/**
	 * Hides the items before the first shown one and those after the screen is full; the
	 * wheel moves the first shown item. Items the application hid itself are left alone.
	 */
	private static final class PopupMenuScroller implements PopupMenuListener, MouseWheelListener {

		private final JPopupMenu popupMenu;
		/**
		 * The number of MJScrollablePopupMenu installations on the popup.
		 */
		private int installCount = 0;
		/**
		 * The index of the first shown item among those the application shows.
		 */
		private int firstShownIndex = 0;
		/**
		 * The items this scroller hid.
		 */
		private final List<Component> hiddenItems = new ArrayList<Component>();

		PopupMenuScroller(final JPopupMenu popupMenu) {
			this.popupMenu = popupMenu;
		}

		void showHiddenItems() {
			for(final Component item : hiddenItems) {
				item.setVisible(true);
			}
			hiddenItems.clear();
		}

		/**
		 * Shows the items that fit on the screen from the first shown one on, and hides the
		 * others.
		 */
		private void updateShownItems() {
			// Restoring first means any item still invisible was hidden by the application and
			// stays out of the list.
			showHiddenItems();

			final List<Component> items = new ArrayList<Component>();
			for(final Component item : popupMenu.getComponents()) {
				if(item.isVisible()) {
					items.add(item);
				}
			}

			final Component invoker = popupMenu.getInvoker();
			final Insets insets = popupMenu.getInsets();
			// Measured on the invoker's screen when there is one. The popup's own insets are
			// subtracted so only the items' space is counted.
			final int availableHeight = MJWindowUtil.getAvailableScreenBoundsForComponent(invoker != null ? invoker : popupMenu).height
					- insets.top - insets.bottom;

			// The last items that fit give the largest first shown index
			int lastFirstShownIndex = items.size();
			int heightFromLast = 0;
			// For example, items of height 20 with 50 available: the last two fit (40), a third
			// would make 60, so the result is size - 2.
			while(lastFirstShownIndex > 0 && heightFromLast + items.get(lastFirstShownIndex - 1).getPreferredSize().height <= availableHeight) {
				lastFirstShownIndex--;
				heightFromLast += items.get(lastFirstShownIndex).getPreferredSize().height;
			}
			// Keeps the index from 0 up to the start of the last screenful. The size - 1 bound
			// covers a last item taller than the screen, and an empty list gives 0.
			firstShownIndex = Math.max(0, Math.min(firstShownIndex, Math.min(lastFirstShownIndex, items.size() - 1)));

			int shownHeight = 0;
			boolean full = false;
			for(int i = 0; i < items.size(); i++) {
				final Component item = items.get(i);
				// Once one item overflows, all later ones stay hidden even if smaller, so the
				// shown items stay contiguous.
				if(i >= firstShownIndex && !full) {
					final int itemHeight = item.getPreferredSize().height;
					if(shownHeight + itemHeight <= availableHeight) {
						shownHeight += itemHeight;
						continue;
					}
					full = true;
				}
				item.setVisible(false);
				hiddenItems.add(item);
			}
		}

		@Override
		public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
			// Every opening starts at the first item.
			firstShownIndex = 0;
			updateShownItems();
		}

		@Override
		public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
			// On closing, every item the scroller hid is shown again.
			showHiddenItems();
		}

		@Override
		public void popupMenuCanceled(final PopupMenuEvent e) {
			showHiddenItems();
		}

		@Override
		public void mouseWheelMoved(final MouseWheelEvent e) {
			// When everything fits, the wheel does nothing.
			if(!hiddenItems.isEmpty()) {
				// Wheel rotation is negative when rolled up, which moves toward the first item.
				firstShownIndex += e.getWheelRotation();
				updateShownItems();
				// pack resizes the popup to the items now shown.
				popupMenu.pack();
				popupMenu.repaint();
			}
		}
	}

}
