/*
 * A Swing list UI that repaints on focus changes, narrows the cells of file lists and outlines the
 * selected row while the list is focused. A property listener keeps two cached values up to date:
 * whether the "List.isFileList" client property is true, and the list's orientation. paintCell
 * reads these values for each row. For a file list it shrinks the renderer to its preferred width
 * and aligns it to the leading edge. update paints with anti-aliasing and then adds the focus
 * indicator around the selected row.
 */
package com.zalralix.plaf;

import com.zalralix.util.MJComponentUtil;
import com.zalralix.util.MJGuiUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

public class ZalralixListUI
		extends BasicListUI {

	/**
	 * Created for each installed list in installUI and cleared in uninstallUI.
	 */
	private FocusListener focusListener;

	private static final String LIST_IS_FILE_LIST = "List.isFileList"; //$NON-NLS-1$
	private static final String COMPONENT_ORIENTATION = "componentOrientation"; //$NON-NLS-1$
	/**
	 * A null property name means that an unspecified set of properties changed, so the cache is
	 * refreshed in that case too.
	 */
	private final PropertyChangeListener propertyChangeHandler = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent e) {
			if (LIST_IS_FILE_LIST.equals(e.getPropertyName()) ||
					COMPONENT_ORIENTATION.equals(e.getPropertyName()) ||
					e.getPropertyName() == null) {
				updateCachedProperties();
			}
		}
	};

	/* Cached list properties used by paintCell() */
	private boolean isFileList = false;
	private boolean isLeftToRight = true;

	/* Refresh the cached list properties */
	private void updateCachedProperties() {
		// list is null before installUI has run, and the previous cached values are kept.
		if (list != null) {
			isFileList =
					Boolean.TRUE.equals(list.getClientProperty(LIST_IS_FILE_LIST));
			isLeftToRight = list.getComponentOrientation().isLeftToRight();
		}
	}

	/**
	 * Unlike the other UIs here, each call builds a new instance directly.
	 */
	static public ComponentUI createUI(final JComponent c) {
		return new ZalralixListUI();
	}

	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);
		focusListener = new FocusListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void focusLost(final FocusEvent e) {
				c.repaint();
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void focusGained(final FocusEvent e) {
				c.repaint();
			}
		};
		c.addFocusListener(focusListener);
		// The handler is added before the first refresh, so later changes are caught and the
		// initial values are read right after.
		c.addPropertyChangeListener(propertyChangeHandler);
		updateCachedProperties();
	}

	@Override
	public void uninstallUI(final JComponent c) {
		c.removePropertyChangeListener(propertyChangeHandler);
		c.removeFocusListener(focusListener);
		focusListener = null;
		super.uninstallUI(c);
	}

	@Override
	protected void paintCell(final Graphics graphics, final int row, final Rectangle rowBounds, final ListCellRenderer cellRenderer, final ListModel dataModel, final ListSelectionModel selModel, final int leadIndex) {
		final Object value = dataModel.getElementAt(row);
		// A cell is drawn as focused only if it is the lead row and the list itself has focus.
		final boolean cellHasFocus = list.hasFocus() && (row == leadIndex);
		final boolean isSelected = selModel.isSelectedIndex(row);

		final Component rendererComponent = cellRenderer.getListCellRendererComponent(list, value, row, isSelected, cellHasFocus);
		int cx = rowBounds.x;
		int cy = rowBounds.y;
		int cw;
		int ch;

		if (isFileList) {
			// Shrink renderer according to preferred width
			cw = Math.min(rowBounds.width, rendererComponent.getPreferredSize().width + 4);
			ch = rowBounds.height;
			// Position according to list component orientation
			if (isLeftToRight) {
				cx = rowBounds.x;
			} else {
				cx = rowBounds.x + rowBounds.width - cw;
			}
		} else {
			cw = rowBounds.width;
			ch = rowBounds.height;
		}

		if (rendererComponent instanceof JComponent) {
			final JComponent jcomponent = (JComponent)rendererComponent;
			// Validation is requested only for renderers that have children and whose size differs
			// from the cell, which skips layout work for simple renderers.
			final boolean shouldValidate = jcomponent.getComponentCount() > 0 && (rendererComponent.getWidth() != cw || rendererComponent.getHeight() != ch);
			rendererPane.paintComponent(graphics, rendererComponent, list, cx, cy, cw, ch, shouldValidate);
		} else {
			// Renderers that are not Swing components are always validated.
			rendererPane.paintComponent(graphics, rendererComponent, list, cx, cy, cw, ch, true);
		}
	}

	@Override
	public void update(final Graphics graphics, final JComponent component) {
		MJGuiUtils.setAntiAliased(graphics);
		super.update(graphics, component);

		// getSelectedIndex returns the lowest selected index, or -1 when nothing is selected, in
		// which case no indicator is drawn.
		if (MJComponentUtil.isFocused(list)) {
			final int selectedIndex = list.getSelectedIndex();
			if (selectedIndex != -1) {
				final Rectangle rowBounds = list.getCellBounds(selectedIndex, selectedIndex);
				ZalralixLookAndFeelUtil.paintFocus(graphics, rowBounds);
			}
		}
	}
}
