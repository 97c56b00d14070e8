/*
 * Swing look-and-feel delegate for tabbed panes that paints each tab by stamping prebuilt bean
 * components through a cell renderer pane, so it draws no borders itself. paintTabArea paints the
 * strip behind the tabs, then the unselected tabs run by run, then the selected tab last so it
 * sits on top of its neighbours. paintTab picks the component for the tab's state, loads the tab's
 * title and icon into it, paints it at the tab rectangle and fills the strip below the tabs around
 * it. Tab widths and heights come from the preferred size of the same components, so layout and
 * painting agree.
 */
package com.zalralix.plaf;

import com.zalralix.javabeans.cellrenderer.JCellRendererPane;
import com.zalralix.javabeans.image.JImage;
import com.zalralix.javabeans.sirius.tabbedpane.JAreaBehindTabs;
import com.zalralix.javabeans.sirius.tabbedpane.JAreaBelowTabs;
import com.zalralix.javabeans.sirius.tabbedpane.JAreaBelowTabsToToolbar;
import com.zalralix.javabeans.sirius.tabbedpane.JFocusedTab;
import com.zalralix.javabeans.sirius.tabbedpane.JIconAndTextInTab;
import com.zalralix.javabeans.sirius.tabbedpane.JRolloverTab;
import com.zalralix.javabeans.sirius.tabbedpane.JSelectedTab;
import com.zalralix.javabeans.sirius.tabbedpane.JUnselectedTab;
import com.zalralix.util.MJFactory;
import com.zalralix.util.MJGuiUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class ZalralixTabbedPaneUI extends BasicTabbedPaneUI {
	/**
	 * Shared factory that createUI draws instances from; createNewComponent is how it builds a
	 * fresh delegate.
	 */
	private static final MJFactory<ZalralixTabbedPaneUI> zalralixTabbedPaneUIFactory = new ZalralixLookAndFeelFactory<ZalralixTabbedPaneUI>(25) {
		@Override
		protected ZalralixTabbedPaneUI createNewComponent() {
			return new ZalralixTabbedPaneUI();
		}
	};

	/**
	 * Client property of the tabbed pane; when set to TRUE the area below the tabs is painted so that it joins a
	 * toolbar instead of a white background.
	 */
	private static String JTABBEDPANE_ABOVETOOLBAR = "JTabbedPane.aboveToolbar";

	/**
	 * Each delegate owns one component per tab state; paintTab and calculateTabDimension overwrite
	 * their text and icon on every call, so these are reused, not per-tab.
	 */
	private final JAreaBehindTabs areaBehindTabs = new JAreaBehindTabs();
	private final JAreaBelowTabs areaBelowTabsToWhite = new JAreaBelowTabs();
	private final JAreaBelowTabsToToolbar areaBelowTabsToToolbar = new JAreaBelowTabsToToolbar();
	private final JRolloverTab rolloverTab = new JRolloverTab();
	private final JUnselectedTab unselectedTab = new JUnselectedTab();
	private final JSelectedTab selectedTab = new JSelectedTab();
	private final JFocusedTab focusedTab = new JFocusedTab();

	/**
	 * Implementing UIResource marks the pane as one installed by the look and feel rather than by
	 * application code.
	 */
	private static class CellRendererPaneUIResource extends JCellRendererPane implements UIResource {
		private static final long serialVersionUID = -7058465648260656642L;

		public Dimension getPreferredSize(final Component component) {
			assert (component != null) : "Parameter check, 'component' must be != null";
			// The component is parented to this pane only for the measurement and is removed in
			// finally, even if it was already a child or getPreferredSize throws.
			try {
				if(component.getParent() != this) {
					add(component);
				}
				return component.getPreferredSize();
			} finally {
				remove(component);
			}
		}
	}

	/**
	 * Used both to measure tabs and to paint them; it is attached to the tabbed pane in installUI
	 * and detached in uninstallUI.
	 */
	final CellRendererPaneUIResource cellRendererPane = new CellRendererPaneUIResource();

	/**
	 * The component argument is ignored; every instance comes from the shared factory.
	 */
	public static ComponentUI createUI(final JComponent c) {
		return zalralixTabbedPaneUIFactory.createComponent();
	}

	private boolean isFirstTabInRun(final int tabIndex) {
		final int tabCount = tabPane.getTabCount();
		// tabRuns holds the index of the first tab of each run, so a tab starts a run exactly when
		// it equals its run's entry.
		return (tabIndex == tabRuns[getRunForTab(tabCount, tabIndex)]);
	}

	private boolean isLastTabInRun(final int tabIndex) {
		final int tabCount = tabPane.getTabCount();
		// lastTabInRun from the base class gives the last tab index of the run that getRunForTab
		// finds.
		return (tabIndex == lastTabInRun(tabCount, getRunForTab(tabCount,
				tabIndex)));
	}

	/**
	 * @see javax.swing.plaf.basic.BasicTabbedPaneUI#installUI(javax.swing.JComponent)
	 */
	@Override
	public void installUI(final JComponent component) {
		super.installUI(component);
		// Added after super.installUI so the base setup is finished before the renderer pane
		// becomes a child of the tab pane.
		component.add(cellRendererPane);
	}

	/**
	 * @see javax.swing.plaf.basic.BasicTabbedPaneUI#uninstallUI(javax.swing.JComponent)
	 */
	@Override
	public void uninstallUI(final JComponent component) {
		// Removed before super.uninstallUI, the reverse of the order used in installUI.
		component.remove(cellRendererPane);
		super.uninstallUI(component);
	}

	/**
	 * @see javax.swing.plaf.basic.BasicTabbedPaneUI#shouldPadTabRun(int, int)
	 */
	@Override
	protected boolean shouldPadTabRun(final int tabPlacement, final int i) {
		// Returning false means runs are never stretched to fill the pane width; tabs keep the
		// width calculateTabWidth gives them.
		return false;
	}

	/**
	 * @see javax.swing.plaf.basic.BasicTabbedPaneUI#paintTabArea(java.awt.Graphics, int, int)
	 */
	@Override
	protected void paintTabArea(final Graphics g, final int tabPlacement, final int selectedIndex) {
		// Paint the background behind the tabs

		final int maxTabHeight = calculateMaxTabHeight(tabPlacement);
		// Paints at the pane origin across its full width and as tall as the tallest tab, whatever
		// tabPlacement is.
		cellRendererPane.paintComponent(g, areaBehindTabs, null, 0, 0, tabPane.getWidth(), maxTabHeight, true);

		final int tabCount = tabPane.getTabCount();
		final Rectangle iconRect = new Rectangle(), textRect = new Rectangle();

		final Rectangle clipBounds = g.getClipBounds();

		// Paint tabRuns of tabs from back to front
		for (int i = runCount - 1; i >= 0; i--) {
			final int start = tabRuns[i];
			// The last run wraps to tabRuns[0]; a next start of 0 means the run ends at the last
			// tab. Example: 5 tabs, tabRuns {0,3}: run 1 covers 3..4, run 0 covers 0..2.
			final int next = tabRuns[(i == runCount - 1) ? 0 : i + 1];
			final int end = (next != 0 ? next - 1 : tabCount - 1);
			for (int j = start; j <= end; j++) {
				if (j != selectedIndex) {
					// The first and last tab of a run are painted even outside the clip because
					// paintTab may fill strips beyond their own rectangle; middle tabs are skipped
					// unless they touch the clip.
					if (j == start || j == end) {
						paintTab(g, tabPlacement, rects, j, iconRect, textRect);
					} else {
						if (rects[j].intersects(clipBounds)) {
							paintTab(g, tabPlacement, rects, j, iconRect, textRect);
						}
					}
				}
			}
		}

		// A second pass paints only the selected tab, after every other tab, so it overlaps them;
		// the break ends the scan of that run once it is found.
		if (selectedIndex >= 0) {
			for (int i = runCount - 1; i >= 0; i--) {
				final int start = tabRuns[i];
				final int next = tabRuns[(i == runCount - 1) ? 0 : i + 1];
				final int end = (next != 0 ? next - 1 : tabCount - 1);
				for (int j = start; j <= end; j++) {
					if (j == selectedIndex) {
						if (selectedIndex == start || selectedIndex == end) {
							paintTab(g, tabPlacement, rects, selectedIndex, iconRect, textRect);
						} else {
							if (rects[selectedIndex].intersects(clipBounds)) {
								paintTab(g, tabPlacement, rects, selectedIndex, iconRect, textRect);
							}
						}
						break;
					}
				}
			}
		}
	}

	@Override
	protected void paintTab(final Graphics g, final int tabPlacement,
			final Rectangle[] rects, final int tabIndex,
			final Rectangle iconRect, final Rectangle textRect) {
		final Rectangle firstRect = rects[0];
		final Rectangle tabRect = rects[tabIndex];
		JIconAndTextInTab jIconAndTextInTab;
		Component renderTab;
		// Selected and focused uses focusedTab, whose title and icon go into its inner selected
		// tab; selected without focus uses selectedTab; the rollover tab uses rolloverTab; any
		// other uses unselectedTab.
		if (tabPane.getSelectedIndex() == tabIndex) {
			if (tabPane.hasFocus()) {
				jIconAndTextInTab = focusedTab.getSelectedTab()
						.getIconAndText();
				renderTab = focusedTab;
			} else {
				jIconAndTextInTab = selectedTab.getIconAndText();
				renderTab = selectedTab;
			}
		} else {
			if (getRolloverTab() == tabIndex) {
				jIconAndTextInTab = rolloverTab.getIconAndText();
				renderTab = rolloverTab;
			} else {
				jIconAndTextInTab = unselectedTab.getIconAndText();
				renderTab = unselectedTab;
			}
		}

		jIconAndTextInTab.getText().setText(tabPane.getTitleAt(tabIndex));
		final Icon icon = tabPane.getIconAt(tabIndex);
		final JImage jIcon = jIconAndTextInTab.getIcon();
		final JPanel jIconPanel = jIconAndTextInTab.getIconPanel();
		// The icon is cleared and its panel hidden when the tab has none, so the icon the shared
		// component showed for an earlier tab does not carry over.
		if (icon != null) {
			jIcon.setIcon(icon);
			jIconPanel.setVisible(true);
		} else {
			jIcon.setIcon(null);
			jIconPanel.setVisible(false);
		}
		cellRendererPane.paintComponent(g, renderTab, null, tabRect.x,
				tabRect.y, tabRect.width, tabRect.height, true);
		final Component areaBelowTabs;
		// Only Boolean.TRUE selects the toolbar variant; null or any other value gives the white
		// one.
		if (Boolean.TRUE.equals(tabPane
				.getClientProperty(JTABBEDPANE_ABOVETOOLBAR))) {
			areaBelowTabs = areaBelowTabsToToolbar;
		} else {
			areaBelowTabs = areaBelowTabsToWhite;
		}

		// For a tab starting where rects[0] starts, the filler runs from x 0 up to the tab's left
		// edge, bottom-aligned with the tab and as tall as the filler's preferred height. Example:
		// tab at x 4, y 0, height 24, filler height 3: strip x 0, y 21, width 4, height 3.
		if (firstRect.x == tabRect.x) {
			final int belowSize = cellRendererPane.getPreferredSize(
					areaBelowTabs).height;
			cellRendererPane.paintComponent(g, areaBelowTabs, null, 0,
					tabRect.y + tabRect.height - belowSize,
					tabRect.x, belowSize, true);
		}
		// The last tab of a run gets a filler from its right edge to the pane's right edge.
		// Example: tab x 100, width 80, pane width 400: strip at x 180, width 220.
		if (isLastTabInRun(tabIndex)) {
			final int belowSize = cellRendererPane.getPreferredSize(
					areaBelowTabs).height;
			cellRendererPane.paintComponent(g, areaBelowTabs, null, tabRect.x
					+ tabRect.width, tabRect.y + tabRect.height
							- belowSize, tabPane.getWidth()
							- (tabRect.x + tabRect.width), belowSize, true);
		}

	}

	/**
	 * @see javax.swing.plaf.basic.BasicTabbedPaneUI#paintTabBorder(java.awt.Graphics, int, int, int, int, int, int, boolean)
	 */
	@Override
	protected void paintTabBorder(final Graphics g, final int tabPlacement,
			final int tabIndex, final int x, final int y, final int w,
			final int h, final boolean isSelected) {
	}

	/**
	 * @see javax.swing.plaf.basic.BasicTabbedPaneUI#paintContentBorder(java.awt.Graphics, int, int)
	 */
	@Override
	protected void paintContentBorder(final Graphics g, final int tabPlacement,
			final int selectedIndex) {
	}

	/**
	 * Chooses the component the same way paintTab does except that focus is ignored, loads the
	 * title and icon into it, and returns its preferred size; measuring therefore changes the
	 * shared components' contents.
	 */
	private Dimension calculateTabDimension(final int tabPlacement, final int index) {
		final Component renderTab;
		final JIconAndTextInTab jIconAndTextInTab;
		if(tabPane.getSelectedIndex() == index) {
			jIconAndTextInTab = selectedTab.getIconAndText();
			renderTab = selectedTab;
		} else if(getRolloverTab() == index) {
			jIconAndTextInTab = rolloverTab.getIconAndText();
			renderTab = rolloverTab;
		} else {
			jIconAndTextInTab = unselectedTab.getIconAndText();
			renderTab = unselectedTab;
		}
		jIconAndTextInTab.getText().setText(tabPane.getTitleAt(index));
		final JImage jIcon = jIconAndTextInTab.getIcon();
		final JPanel jIconPanel = jIconAndTextInTab.getIconPanel();
		final Icon tabIcon = tabPane.getIconAt(index);
		if(tabIcon != null) {
			jIcon.setIcon(tabIcon);
			jIconPanel.setVisible(true);
		} else {
			jIcon.setIcon(null);
			jIconPanel.setVisible(false);
		}
		return cellRendererPane.getPreferredSize(renderTab);
	}

	@Override
	protected int calculateTabHeight(final int tabPlacement, final int tabIndex, final int fontHeight) {
		// The height comes from the component's preferred size; fontHeight is ignored.
		return calculateTabDimension(tabPlacement, tabIndex).height;
	}

	@Override
	protected int calculateTabWidth(final int tabPlacement, final int tabIndex, final FontMetrics metrics) {
		// The width comes from the component's preferred size; metrics is ignored.
		return calculateTabDimension(tabPlacement, tabIndex).width;
	}

	@Override
	protected void setRolloverTab(final int index) {
		// Nothing happens when the index is unchanged; otherwise the old tab (if not -1, meaning
		// none) and the new one are repainted, since each is drawn with a different component. The
		// same rectangle is refilled by getTabBounds for both.
		if (index != getRolloverTab()) {
			final Rectangle rect = new Rectangle();
			if (getRolloverTab() != -1) {
				tabPane.repaint(getTabBounds(getRolloverTab(), rect));
			}
			super.setRolloverTab(index);
			if (getRolloverTab() != -1) {
				tabPane.repaint(getTabBounds(getRolloverTab(), rect));
			}
		}
	}

	/** @see javax.swing.plaf.ComponentUI#update(java.awt.Graphics, javax.swing.JComponent) */
	@Override
	public void update(final Graphics g, final JComponent c) {
		// MJGuiUtils.setAntiAliased is applied before super.update, so everything the base update
		// paints uses that setting.
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}

}
