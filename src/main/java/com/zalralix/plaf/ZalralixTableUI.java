/*
 * Paints a Swing JTable and drives its keyboard navigation as a BasicTableUI delegate whose
 * colors, sizes and action map come from the look-and-feel defaults. installUI swaps in its own
 * renderer pane and registers row-header and corner painters and a wrapping header renderer. It
 * also sets grid and size defaults and wires listeners for model changes, column-model swaps and
 * the drop-line property. paint works out the visible row and column range from the clip, draws
 * the grid, the current-row marker and the cells in bands around the current row, then redraws
 * grid and marker over multi-cell selections and overlays any column being dragged in the header.
 * Navigation actions put into the Table.actionMap defaults move anchor and lead through the row
 * and column selection models, optionally skipping cells that are not editable or whose editor is
 * read-only, while the column action reorders the anchored column when no row is selected.
 */
package com.zalralix.plaf;

import com.zalralix.javabeans.cellrenderer.JCellRendererPane;
import com.zalralix.javabeans.sirius.table.JDraggedColumnShadow;
import com.zalralix.javabeans.sirius.table.JLeftDraggedColumnShadow;
import com.zalralix.javabeans.sirius.table.JMissingColumnShadow;
import com.zalralix.util.MJGuiClientProperties;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJLookAndFeelUtil;
import com.zalralix.util.MTableCornerUI;
import com.zalralix.util.MTableRowHeaderUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import treetable.JTreeTable;

/**
 * The inherited table and rendererPane fields are set during installUI, and the instance methods
 * below read them, so painting and the helper methods work only after installUI has run.
 */
public final class ZalralixTableUI extends BasicTableUI {
	/**
	 * Pixel width of the current-row marker's border; paint shrinks the current row's clip by this
	 * much on each side so cell contents do not cover the marker.
	 */
	private static int CURRENT_ROW_BORDER_WIDTH = 1;
	private static final int iTableHeaderHeight = 16;

	private JViewport mainViewport = null;
	/**
	 * Looked up once per delegate; supplies the header and selection colors, the outer grid color,
	 * row sizes and the action map used below.
	 */
	private final UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();

	/**
	 * Swing factory hook: each call returns a fresh delegate, so each table gets its own lazily
	 * built header renderer and cached tree-table flag.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new ZalralixTableUI();
	}

	@Override
	public void installUI(JComponent c) {
		// super.installUI must run first: it sets the inherited table field and adds the default
		// rendererPane, which the next lines remove and replace.
		super.installUI(c);
		JTable table = (JTable) c;
		c.remove(rendererPane); // Replace the default rendererPane with our own

		// The row-header and corner painters are inner classes, so they read this delegate's table
		// and uiDefaults when they paint.
		MJGuiClientProperties.setTableRowHeaderUI(table, new MJTableRowHeaderUI());
		MJGuiClientProperties.setTableCornerUI(table, new MJTableCornerUI());
		rendererPane = new JCellRendererPane();
		c.add(rendererPane);

		// updateActionMap also clears the table's focus traversal keys, so it relies on the table
		// field set by super.installUI.
		updateActionMap();

		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setDefaultRenderer(getHeaderRenderer());
		// The columnModel listener below resets this spacing to zero whenever the column model is
		// replaced.
		table.setIntercellSpacing(uiDefaults.getDimension("Table.intercellSpacing"));
		table.setRowHeight(uiDefaults.getInt("Table.rowHeight"));
		table.setRowMargin(uiDefaults.getInt("Table.rowMargin"));
		// Only changes of this property reach the drop-line listener, which draws or erases a red
		// line directly on the table.
		table.addPropertyChangeListener("CurrentDropLine", dropLineChangedListener);
		// Attached to the model present at install time; the header is repainted only for events
		// that can change it.
		table.getModel().addTableModelListener(new TableModelListener() {
			private boolean isRepaintOfTableHeaderNeeded(TableModelEvent tableEvent) {
				if (tableEvent != null) {
					// Events covering rows 0 to Integer.MAX_VALUE, as fireTableDataChanged sends,
					// qualify; for tables of at most two rows an update to row 0 alone also does.
					// Any other event, including a null one, leaves the header alone.
					if (tableEvent.getFirstRow() == 0 && tableEvent.getLastRow() == Integer.MAX_VALUE)
						return true;
					else if (table.getRowCount() <= 2 && tableEvent.getFirstRow() == 0 && tableEvent.getLastRow() == 0)
						return true;
					else
						return false;
				} else {
					return false;
				}
			}

			@Override
			public void tableChanged(TableModelEvent tableEvent) {
				if (isRepaintOfTableHeaderNeeded(tableEvent)) {
					JTableHeader tableHeader = table.getTableHeader();
					if (tableHeader != null)
						tableHeader.repaint();
				}
			}
		});
		table.addPropertyChangeListener("columnModel", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// With zero spacing, getCellRect with and without spacing returns the same
				// rectangle.
				table.setIntercellSpacing(new Dimension()); // override the default setting of the intercell spacing, if the column model is updated
			}
		});
		// Runs after the header renderer is set, so the header's preferred width reflects it.
		copyHeaderWidth(table);
	}

	/**
	 * Fills the cell with the header background but leaves its last pixel column and row
	 * unpainted; a rectangle 40 wide and 16 high gets a 39 by 15 fill.
	 */
	protected void paintEmptyHeaderCell(Graphics g, Rectangle cellRect) {
		g.setColor(uiDefaults.getColor("TableHeader.background"));
		g.fillRect(cellRect.x, cellRect.y, cellRect.width - 1, cellRect.height - 1);
	}

	/**
	 * Row-header painter installed through a client property; it draws only blank header cells,
	 * one per table row, stacked by each row's own height.
	 */
	private final class MJTableRowHeaderUI implements MTableRowHeaderUI {
		@Override
		public void paint(JComponent c, Graphics g) {
			int width = c.getSize().width;

			g.setColor(uiDefaults.getColor("TableHeader.background"));
			// The whole area is filled first so space below the last row also gets the header
			// color.
			g.fillRect(0, 0, c.getWidth(), c.getHeight());

			int ascent = g.getFontMetrics().getAscent();
			int rowIndex = 0;
			int rowCount = table.getRowCount();
			Rectangle cellRect = new Rectangle(0, 0, width, 0);
			// Example: rows of height 16, 20 and 16 give cells at y 0, 16 and 36, each filled one
			// pixel short of width and height.
			while (rowIndex < rowCount) {
				cellRect.height = table.getRowHeight(rowIndex);
				paintEmptyHeaderCell(g, cellRect);
				cellRect.y += cellRect.height;
				rowIndex++;
			}

			// A one-pixel line in the table's grid color along the header's top edge.
			g.setColor(table.getGridColor());
			g.fillRect(0, 0, c.getWidth(), 1);
		}

		/**
		 * Draws a one-pixel red line across the header at the row's drop position through
		 * getGraphics, outside the normal paint cycle, so the next repaint of that strip removes
		 * it; negative rows are ignored.
		 */
		@Override
		public void paintCurrentDropLine(JComponent c, int row) {
			if (row >= 0) {
				Rectangle cellRect = getDropLineRect(row);
				cellRect.width = c.getWidth();
				cellRect.height = 1;
				// A Graphics from getGraphics belongs to this method and is disposed after
				// drawing.
				Graphics g = c.getGraphics();
				g.setColor(Color.red);
				g.fillRect(cellRect.x, cellRect.y, cellRect.width, cellRect.height);
				g.dispose();
			}
		}

		/**
		 * Erases the line by repainting the same one-pixel strip across the header's full width
		 * starting at x 0.
		 */
		@Override
		public void unPaintCurrentDropLine(JComponent c, int row) {
			if (row >= 0) {
				Rectangle cellRect = getDropLineRect(row);
				cellRect.width = c.getWidth();
				cellRect.height = 1;
				cellRect.x = 0;
				c.repaint(cellRect);
			}
		}
	}

	/**
	 * Corner painter: fills the whole corner as one blank header cell.
	 */
	private final class MJTableCornerUI implements MTableCornerUI {

		@Override
		public void paint(JComponent c, Graphics g) {
			Rectangle bounds = c.getBounds();
			// getBounds is in the parent's coordinates; zeroing x and y turns it into the
			// component's own area.
			bounds.y = 0;
			bounds.x = 0;
			paintEmptyHeaderCell(g, bounds);
		}
	}

	/**
	 * Reacts to CurrentDropLine changes: the old row's line is erased before the new one is drawn,
	 * and values that are not Integer, such as null, are skipped.
	 */
	private final PropertyChangeListener dropLineChangedListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			if (pce.getOldValue() instanceof Integer) {
				int oldRow = ((Integer) pce.getOldValue()).intValue();
				unPaintCurrentDropLine(oldRow);
			}
			if (pce.getNewValue() instanceof Integer) {
				int newRow = ((Integer) pce.getNewValue()).intValue();
				paintCurrentDropLine(newRow);
			}
		}
	};

	/**
	 * Checks if the focus is in this table, or at one of its
	 * sub-components.
	 */
	private boolean tableHasFocus() {
		// Before installUI sets the table there is nothing to check and no focus is reported.
		if (table != null) {
			if (table.hasFocus())
				return true;

			// Check for focus in the editor component (e.g. JTextField)
			Component keyboardFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			// The second case holds only when the permanent focus owner lies inside the table and
			// differs from the current focus owner, such as while focus sits temporarily on
			// another component.
			return keyboardFocusOwner != null && focusOwner != null && keyboardFocusOwner != focusOwner && SwingUtilities.isDescendingFrom(keyboardFocusOwner, table);
		} else {
			return false;
		}
	}

	@Override
	public void update(Graphics g, JComponent c) {
		// Anti-aliasing is turned on before super.update, which fills the background of an opaque
		// table and then calls paint.
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}

	/**
	 * Paint the grid lines of the given row and column range. Outer lines
	 * of the table use the outer grid color, inner lines the table's
	 * grid color. Paints vertical lines if <I>getShowVerticalLines</I>
	 * returns true and paints horizontal lines if
	 * <I>getShowHorizontalLines</I> returns true.
	 */
	private void paintGrid(Graphics g, int rowMin, int rowMax, int colMin, int colMax) {
		int lastRowIndex = table.getRowCount() - 1;
		int lastColIndex = table.getColumnCount() - 1;
		Color outerColGridColour = uiDefaults.getColor("Table.outerGridColor");
		Rectangle minCell = table.getCellRect(rowMin, colMin, true);
		Rectangle maxCell = table.getCellRect(rowMax, colMax, true);
		// damagedArea spans the corner cells including spacing; horizontal lines cover only its
		// width, while vertical lines run from the top of the table rather than from
		// damagedArea.y.
		Rectangle damagedArea = minCell.union(maxCell);

		if (table.getShowHorizontalLines()) {
			// Right edge of the area, so full-width lines end on its last pixel.
			int tableWidth = damagedArea.x + damagedArea.width;
			int y = damagedArea.y;
			// Example: rows 0 and 1 of height 16, row 1 being last, give an outer line at y 0, an
			// inner line at y 15 from x + 1 to the right edge minus 2, and an outer line at y 31
			// across the full width.
			for (int row = rowMin; row <= rowMax; row++) {
				// FIRST ROW - Paint outer lines
				if (row == 0) {
					g.setColor(outerColGridColour);
					g.drawLine(damagedArea.x, y, tableWidth - 1, y);
				}

				// ALL ROWS
				y += table.getRowHeight(row);

				// Paint outer lines if LAST ROW
				if (row == lastRowIndex) {
					g.setColor(outerColGridColour);
					g.drawLine(damagedArea.x, y - 1, tableWidth - 1, y - 1);
				} else {
					g.setColor(table.getGridColor());
					g.drawLine(damagedArea.x + 1, y - 1, tableWidth - 2, y - 1);
				}
			}
		}

		if (table.getShowVerticalLines()) {
			TableColumnModel cm = table.getColumnModel();
			int tableHeight = damagedArea.y + damagedArea.height;

			int x;
			// Left to right, x advances from the area's left edge by each column's width, with the
			// same outer and inner color rule as rows.
			if (table.getComponentOrientation().isLeftToRight()) {
				x = damagedArea.x;
				for (int column = colMin; column <= colMax; column++) {
					// FIRST COL - Paint outer lines
					if (column == 0) {
						g.setColor(outerColGridColour);
						g.drawLine(x, 0, x, tableHeight - 1);
					}

					// ALL COLUMNS
					int w = cm.getColumn(column).getWidth();
					x += w;

					// Paint outer lines if LAST COL
					if (column == lastColIndex) {
						g.setColor(outerColGridColour);
						g.drawLine(x - 1, 0, x - 1, tableHeight - 1);
					} else {
						g.setColor(table.getGridColor());
						g.drawLine(x - 1, 1, x - 1, tableHeight - 2);
					}
				}
			} else {
				// Right to left, view column 0 sits at the right, so x starts at the area's right
				// edge and walks left; columns before colMax get inner lines in the loop and
				// colMax is drawn afterwards, in the outer color when it is the last column.
				x = damagedArea.x + damagedArea.width;
				for (int column = colMin; column < colMax; column++) {
					// FIRST COL - Paint outer lines
					if (column == 0) {
						g.setColor(outerColGridColour);
						g.drawLine(x, 0, x, tableHeight - 1);
					}
					// ALL COLUMNS
					int w = cm.getColumn(column).getWidth();
					x -= w;

					g.setColor(table.getGridColor());
					g.drawLine(x - 1, 1, x - 1, tableHeight - 2);
				}
				x -= cm.getColumn(colMax).getWidth();

				// Paint outer lines if LAST COL
				if (colMax == lastColIndex) {
					g.setColor(outerColGridColour);
					g.drawLine(x - 1, 0, x - 1, tableHeight - 1);
				} else {
					g.setColor(table.getGridColor());
					g.drawLine(x, 1, x, tableHeight - 2);
				}
			}
		}
	}

	/**
	 * Treats the row selection model's anchor as the current row; null when no row is selected or
	 * the anchor is -1, and the anchor itself need not be selected.
	 */
	private Integer getCurrentRow(JComponent c) {
		// get the current row
		JTable theTable = (JTable) c;

		if (theTable.getSelectedRowCount() < 1) {
			return null;
		}

		ListSelectionModel rowSelModel = theTable.getSelectionModel();
		if (rowSelModel != null) {
			int currentRow = rowSelModel.getAnchorSelectionIndex();
			if (currentRow != -1) {
				return currentRow;
			}
		}
		return null;
	}

	/**
	 * The union of the row's first and last view cells, including spacing, spans every column;
	 * null when there is no current row.
	 */
	private Rectangle getCurrentRowRectangle(JComponent c) {
		Integer currentRow = getCurrentRow(c);

		if (currentRow != null) {
			Rectangle rect1 = table.getCellRect(currentRow, 0, true);
			Rectangle rect2 = table.getCellRect(currentRow, table.getColumnCount() - 1, true);
			Rectangle result = new Rectangle();
			Rectangle2D.union(rect1, rect2, result);
			return result;
		}
		return null;
	}

	private void paintCurrentRow(Graphics g, JComponent c) {
		Rectangle currentRowRect = getCurrentRowRectangle(c);

		if (currentRowRect != null) {
			ZalralixLookAndFeelUtil.paintCurrentRow(g, currentRowRect);
		}
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		// Only rows and columns touched by the clip are painted.
		Rectangle clip = g.getClipBounds();

		Rectangle bounds = new Rectangle(table.getSize());

		if (table.getRowCount() <= 0 || table.getColumnCount() <= 0) {
			// With no data, nothing visual to do or update
		} else if (bounds.intersects(clip)) {
			// lowerRight is the last pixel inside the clip, so a clip ending exactly on a row or
			// column boundary does not pull in the next one.
			Point upperLeft = clip.getLocation();
			Point lowerRight = new Point(clip.x + clip.width - 1, clip.y + clip.height - 1);

			// rowAtPoint gives -1 above the first row, so the minimum is raised to 0.
			int rMin = Math.max(0, table.rowAtPoint(upperLeft));
			int rMax = table.rowAtPoint(lowerRight);

			// This should never happen (as long as our bounds intersect the clip).
			if (rMax == -1) {
				rMax = table.getRowCount() - 1;
			}

			boolean ltr = table.getComponentOrientation().isLeftToRight();

			// In right-to-left tables the clip's left side holds the higher column indexes, so the
			// corners are swapped for the column lookup.
			int cMin = Math.max(0, table.columnAtPoint(ltr ? upperLeft : lowerRight));
			int cMax = table.columnAtPoint(ltr ? lowerRight : upperLeft);

			// This should never happen.
			if (cMax == -1) {
				cMax = table.getColumnCount() - 1;
			}

			// Grid first, then the marker, then cells, so renderers paint over both.
			paintGrid(g, rMin, rMax, cMin, cMax);

			paintCurrentRow(g, c);

			Integer currentRow = this.getCurrentRow(c);
			// notPainted stays true only while no paintCells call has filled a selection
			// background; each band's result is folded in.
			boolean notPainted = true;
			boolean currentRowIsVisible = currentRow != null && currentRow >= rMin && currentRow <= rMax;

			if (currentRowIsVisible) {
				// Rows above the current row; when the current row is rMin the range is empty and
				// paintCells does nothing.
				notPainted = !paintCells(g, rMin, currentRow - 1, cMin, cMax)
						&& notPainted;

				Shape savedClipShape = g.getClip();
				Area areaToBePainted = new Area(g.getClip());

				try {
					// Paint the current row inside its border only
					Rectangle currentRowRect = getCurrentRowRectangle(c);
					// Example: a current-row rectangle at x 0, y 32, 300 wide and 16 high with a
					// border width of 1 clips that row's cells to x 1, y 33, 298 by 14.
					Area currentRowRectAsArea =
							new Area(new Rectangle(currentRowRect.x + CURRENT_ROW_BORDER_WIDTH,
									currentRowRect.y + CURRENT_ROW_BORDER_WIDTH,
									currentRowRect.width - 2 * CURRENT_ROW_BORDER_WIDTH,
									currentRowRect.height - 2 * CURRENT_ROW_BORDER_WIDTH));
					// Intersected with the existing clip so the row never paints outside the
					// damaged area.
					currentRowRectAsArea.intersect(areaToBePainted);
					g.setClip(currentRowRectAsArea);
					notPainted = !paintCells(g, currentRow, currentRow, cMin, cMax)
							&& notPainted;
				} finally
				{
					// Restored in finally so the following bands and overlays get the full clip
					// even if a renderer throws.
					g.setClip(savedClipShape);
				}

				notPainted = !paintCells(g, currentRow + 1, rMax, cMin, cMax)
						&& notPainted;
			} else {
				notPainted = !paintCells(g, rMin, rMax, cMin, cMax)
						&& notPainted;
			}

			// Runs only when some cell filled a selection background and the selection spans more
			// than one cell, since those fills can cover grid lines and the marker.
			if (!notPainted) {
				if (table.getSelectedRowCount() * table.getSelectedColumnCount() > 1) {
					ListSelectionModel rsm = table.getSelectionModel();
					// Selection bounds are cut down to the visible range before the grid is
					// redrawn over them.
					int rsmRMin = Math.max(rsm.getMinSelectionIndex(), rMin);
					int rsmRMax = Math.min(rsm.getMaxSelectionIndex(), rMax);

					ListSelectionModel csm = table.getColumnModel().getSelectionModel();
					int csmCMin = Math.max(csm.getMinSelectionIndex(), cMin);
					int csmCMax = Math.min(csm.getMaxSelectionIndex(), cMax);

					paintGrid(g, rsmRMin, rsmRMax, csmCMin, csmCMax);

					if (currentRowIsVisible) {
						// Repaint the current row marker outside the selected cells
						Shape savedClipShape = g.getClip();
						// The clip becomes the current clip minus every selected visible cell, so
						// the marker is redrawn only outside the selection fills.
						Area area = new Area(savedClipShape);
						for (int rowIndex = rsmRMin; rowIndex <= rsmRMax; rowIndex++) {
							for (int colIndex = csmCMin; colIndex <= csmCMax; colIndex++) {
								if (table.isCellSelected(rowIndex, colIndex)) {
									area.subtract(new Area(table.getCellRect(rowIndex, colIndex, true)));
								}
							}
						}
						try
						{
							g.setClip(area);
							paintCurrentRow(g, c);
						} finally
						{
							g.setClip(savedClipShape);
						}
					}
				}
			}

			// The dragged column is drawn last, above the grid and cells painted so far.
			paintDraggedArea(g, rMin, rMax, cMin, cMax);
		}
	}

	/**
	 * Spans the row's cells without spacing across all columns, moved up one pixel unless at the
	 * top so a one-pixel line lands on the boundary above the row; a row starting at y 0 keeps y
	 * 0.
	 */
	private Rectangle getDropLineRect(int row) {
		Rectangle rect1 = table.getCellRect(row, 0, false);
		Rectangle rect2 = table.getCellRect(row, table.getColumnCount() - 1, false);
		Rectangle dropLineRect = rect1.union(rect2);
		if (dropLineRect.y > 0) {
			dropLineRect.y--;
		}
		return dropLineRect;
	}

	/**
	 * Draws straight onto the table's Graphics outside paint, so the line lasts only until that
	 * strip is next repainted.
	 */
	private void paintCurrentDropLine(int row) {
		if (row >= 0) {
			Graphics g = table.getGraphics();
			Rectangle dropLineRect = getDropLineRect(row);
			dropLineRect.height = 1;
			g.setColor(Color.red);
			g.fillRect(dropLineRect.x, dropLineRect.y, dropLineRect.width, dropLineRect.height);
			g.dispose();
		}
	}

	private void unPaintCurrentDropLine(int row) {
		if (row >= 0) {
			Rectangle dropLineRect = getDropLineRect(row);
			dropLineRect.height = 1;
			// Asking for a repaint of the strip lets paint restore the normal content there.
			table.repaint(dropLineRect);
		}
	}

	/**
	 * Overlays the column the header reports as being dragged; with no header or no dragged column
	 * nothing is drawn.
	 */
	private void paintDraggedArea(Graphics g, int rMin, int rMax, int cMin, int cMax) {
		JTableHeader header = table.getTableHeader();
		TableColumn draggedColumn = (header == null) ? null : header.getDraggedColumn();

		// If there is a column being dragged...
		if (draggedColumn != null) {
			paintDraggedArea(g, rMin, rMax, draggedColumn, header.getDraggedDistance());
			// Clears renderers added while painting the dragged column.
			rendererPane.removeAll();
		}
	}

	/*
	 * Paint the cells in the range from {rMin, cMin} to {rMax, cMax}.
	 * A column being dragged is skipped here.
	 */
	private boolean paintCells(Graphics g, int rMin, int rMax, int cMin, int cMax) {
		// True when any cell in the range filled a selection background; empty ranges return false
		// without painting.
		boolean somethingWasPainted = false;

		if (rMin <= rMax && cMin <= cMax) {
			JTableHeader header = table.getTableHeader();
			TableColumn draggedColumn = (header == null) ? null : header.getDraggedColumn();

			// The row and column anchors decide the lead flags passed to paintCell.
			int anchorRow = table.getSelectionModel().getAnchorSelectionIndex();
			int anchorColumn = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
			TableColumnModel cm = table.getColumnModel();

			int columnMargin = cm.getColumnMargin();

			boolean hasFocus = tableHasFocus();

			for (int row = rMin; row <= rMax; row++) {
				// cellRect starts at the first cell without spacing; x then advances by full
				// column widths while width is the column width minus the margin, so widths 100
				// and 80 with margin 2 give cells 98 and 78 wide at offsets 0 and 100.
				Rectangle cellRect = table.getCellRect(row, cMin, false);
				boolean rowIsSelected = table.isRowSelected(row);
				boolean rowIsLead = (row == anchorRow);
				for (int column = cMin; column <= cMax; column++) {
					TableColumn aColumn = cm.getColumn(column);
					int columnWidth = aColumn.getWidth();
					cellRect.width = columnWidth - columnMargin;

					// The dragged column is skipped here; paintDraggedArea draws it at its dragged
					// position.
					if (aColumn != draggedColumn) {
						boolean paintCellSuccess =
								paintCell(g, cellRect, row, column, rowIsLead,
										column == anchorColumn,
										rowIsSelected && table.isColumnSelected(column),
										hasFocus);

						if (paintCellSuccess) {
							somethingWasPainted = true;
						}
					}
					cellRect.x += columnWidth;
				}
			}

			// Remove any renderers that may be left in the rendererPane.
			rendererPane.removeAll();
		}

		return somethingWasPainted;
	}

	private boolean paintCell(Graphics g, Rectangle cellRect, int row, int column,
			boolean rowIsLead, boolean colIsLead,
			boolean cellIsSelected, boolean cellHasFocus) {
		// Returns true only when this method filled the selection background itself; an edited
		// cell is not painted, its editor component is positioned instead.
		int editingRow = table.getEditingRow();
		// Stays -1 unless the table is a JTreeTable.
		int editingRowTreeTable = -1;
		if (table instanceof JTreeTable) {
			editingRowTreeTable = ((JTreeTable) table).getEditingRow();
		}

		if (table.isEditing() && editingRow == row && table.getEditingColumn() == column && editingRow == editingRowTreeTable) {
			// cellFocused is true only when the focus flag is set and this is the single selected
			// cell; editors that are not JComponents throw ClassCastException, which is swallowed
			// and leaves the property unset.
			Component editorComponent = table.getEditorComponent();
			try {
				((JComponent) editorComponent)
						.putClientProperty("cellFocused", cellHasFocus && table.getSelectedRowCount() == 1 && table.getSelectedColumnCount() == 1 && row == table.getSelectedRow()
								&& column == table.getSelectedColumn());
			} catch (ClassCastException ccEx) {

			}
			// Moves and lays out the live editor over the cell on each paint.
			editorComponent.setBounds(cellRect);
			editorComponent.validate();
			return false; //never paint something, when editing;
		} else {
			boolean somethingPainted = false;
			TableCellRenderer renderer = table.getCellRenderer(row, column);
			// The cast requires renderers to return a JComponent; any other Component type throws
			// here.
			JComponent component = (JComponent) table.prepareRenderer(renderer, row, column);
			// Renderers flag selection through a selected client property; the delegate then fills
			// the cell itself and makes the renderer non-opaque so the fill shows through.
			if (Boolean.TRUE.equals(component.getClientProperty("selected"))) {
				g.setColor(uiDefaults.getColor("Table.selectionBackground"));
				g.fillRect(cellRect.x, cellRect.y, cellRect.width, cellRect.height);
				component.setOpaque(false);
				somethingPainted = true;
			}
			// Same single-selected-cell rule as the editor case, but also false while any cell is
			// being edited.
			component.putClientProperty("cellFocused", cellHasFocus && !table.isEditing()
					&& table.getSelectedRowCount() == 1 && table.getSelectedColumnCount() == 1
					&& row == table.getSelectedRow()
					&& column == table.getSelectedColumn());
			// The last argument asks the pane to validate only when the renderer has children and
			// its size differs from the cell, so plain renderers skip layout.
			rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y,
					cellRect.width, cellRect.height,
					component.getComponentCount() > 0
							&& (component.getWidth() != cellRect.width || component.getHeight() != cellRect.height));
			return somethingPainted;
		}
	}

	private Boolean isTreeTableValue = null;

	/**
	 * Reads the tree-table client property once and keeps the answer for the life of this
	 * delegate.
	 */
	private boolean isTreeTable() {
		if (isTreeTableValue == null) {
			isTreeTableValue = new Boolean(MJGuiClientProperties.getComZalralixIsTreeTable(table));
		}
		return isTreeTableValue.booleanValue();
	}

	/**
	 * Draws the dragged column twice: a background fill and missing-column shadow in its home
	 * slot, then a copy shifted by distance pixels with shadows on both sides, its cells and their
	 * bottom grid lines.
	 */
	private void paintDraggedArea(Graphics g, int rMin, int rMax, TableColumn draggedColumn, int distance) {
		int draggedColumnIndex = viewIndexForColumn(draggedColumn);

		Rectangle minCell = table.getCellRect(rMin, draggedColumnIndex, true);
		Rectangle maxCell = table.getCellRect(rMax, draggedColumnIndex, true);

		// Covers the column over the visible rows rMin to rMax.
		Rectangle vacatedColumnRect = minCell.union(maxCell);
		vacatedColumnRect.width--; // Eliminate hidden inner-cell lines

		// Paint a well in place of the moving column.
		g.setColor(table.getBackground());
		g.fillRect(vacatedColumnRect.x, vacatedColumnRect.y, vacatedColumnRect.width, vacatedColumnRect.height);
		JMissingColumnShadow missingColumnShadow = new JMissingColumnShadow();
		rendererPane.paintComponent(g, missingColumnShadow, table, vacatedColumnRect.x, vacatedColumnRect.y, vacatedColumnRect.width, vacatedColumnRect.height, true);
		// Example: a distance of 30 moves the copy 30 pixels right; a negative distance moves it
		// left.
		vacatedColumnRect.x += distance;

		// Paint the dragged column in the new location.

		g.setColor(table.getBackground());
		g.fillRect(vacatedColumnRect.x, vacatedColumnRect.y, vacatedColumnRect.width, vacatedColumnRect.height);
		JComponent jdc = new JDraggedColumnShadow();
		Dimension jdcSize = jdc.getPreferredSize();
		// This shadow is painted over the shifted column enlarged by the shadow's preferred width
		// and height.
		rendererPane.paintComponent(g, jdc, table, vacatedColumnRect.x, vacatedColumnRect.y, vacatedColumnRect.width + jdcSize.width, vacatedColumnRect.height + jdcSize.height, true);

		jdc = new JLeftDraggedColumnShadow();
		jdcSize = jdc.getPreferredSize();
		// This shadow starts its preferred width to the left of the shifted column.
		rendererPane.paintComponent(g, jdc, table, vacatedColumnRect.x - jdcSize.width, vacatedColumnRect.y, vacatedColumnRect.width + jdcSize.width, vacatedColumnRect.height + jdcSize.height, true);

		// Paint the (moving) cells.
		int anchorRow = table.getSelectionModel().getAnchorSelectionIndex();
		int anchorColumn = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
		boolean hasFocus = tableHasFocus();

		for (int row = rMin; row <= rMax; row++) {
			Rectangle cellRect = table.getCellRect(row, draggedColumnIndex, false);
			cellRect.x += distance;

			boolean rowIsLead = (row == anchorRow);
			boolean colIsLead = (draggedColumnIndex == anchorColumn);

			// Cells go through paintCell at the shifted rectangle, with selection taken from the
			// column's real view index.
			paintCell(g, cellRect, row, draggedColumnIndex, rowIsLead, colIsLead,
					table.isRowSelected(row) && table.isColumnSelected(draggedColumnIndex), hasFocus);

			// Only each cell's bottom grid line is redrawn at the shifted position.
			if (table.getShowHorizontalLines()) {
				g.setColor(table.getGridColor());
				Rectangle rect = table.getCellRect(row, draggedColumnIndex, true);
				rect.x += distance;
				int x1 = rect.x;
				int y1 = rect.y;
				int x2 = x1 + rect.width - 1;
				int y2 = y1 + rect.height - 1;
				// Bottom
				g.drawLine(x1, y2, x2, y2);
			}
		}
	}

	/**
	 * Linear search by identity over the view columns; -1 when the column is not in the model.
	 */
	private int viewIndexForColumn(TableColumn aColumn) {
		TableColumnModel cm = table.getColumnModel();
		for (int column = 0; column < cm.getColumnCount(); column++) {
			if (cm.getColumn(column) == aColumn) {
				return column;
			}
		}
		return -1;
	}

	/**
	 * Example: a header preferring 400 pixels of width gives a preferred viewport width of 402 and
	 * keeps the current preferred height.
	 */
	protected void copyHeaderWidth(JTable aTable) {
		//copy tableHeader width to table
		Dimension dim = new Dimension(aTable.getPreferredScrollableViewportSize());
		dim.width = aTable.getTableHeader().getPreferredSize().width + 2;
		aTable.setPreferredScrollableViewportSize(dim);
	}

	private TableCellRenderer headerRenderer;

	/**
	 * Builds one renderer lazily and shares it for every header cell; it returns the same
	 * JTextArea each time, reconfigured per column.
	 */
	private TableCellRenderer getHeaderRenderer() {
		if (headerRenderer == null) {
			headerRenderer = new TableCellRenderer() {
				private JTextArea ta;
				private Integer taMaximumHeight;

				@Override
				public Component getTableCellRendererComponent(JTable _table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					// Styled once from the first table passed in: header font and colors, a
					// grid-colored line on the right, one background-colored pixel of padding on
					// each side, and word wrapping.
					if (ta == null) {
						ta = new JTextArea();
						ta.setCaret(MJGuiUtils.getInvisibleCaret());
						ta.setEnabled(true);
						ta.setFont(_table.getTableHeader().getFont());
						ta.setForeground(_table.getTableHeader().getForeground());
						ta.setBackground(_table.getTableHeader().getBackground());
						ta.setMinimumSize(new Dimension(20, 17));
						ta.setBorder(new CompoundBorder(
								new MatteBorder(0, 0, 0, 1, _table.getGridColor()),
								new MatteBorder(0, 1, 0, 1, ta.getBackground())));
						ta.setWrapStyleWord(true);
						ta.setLineWrap(true);
					}
					// The preferred height of a borderless three-row text area in the header font,
					// computed once and used as the cap for every header cell.
					if (taMaximumHeight == null) {
						JTextArea auxJTA = new JTextArea();
						auxJTA.setEnabled(true);
						auxJTA.setFont(_table.getTableHeader().getFont());
						auxJTA.setMinimumSize(new Dimension(20, 17));
						auxJTA.setBorder(null);  // null, to avoid the highlightBorder ( Because it messes up taMaximumHeight )
						auxJTA.setWrapStyleWord(true);
						auxJTA.setLineWrap(true);
						auxJTA.setText(" ");// One line through font
						auxJTA.setRows(3); // MAX 3 Rows
						taMaximumHeight = auxJTA.getPreferredSize().height;
					}
					// A null header value throws NullPointerException here.
					ta.setText(value.toString());
					ta.putClientProperty("column", new Integer(column));
					// Sizing to the column width first makes the wrapped preferred height follow
					// that width.
					ta.setSize(_table.getColumnModel().getColumn(column).getWidth(), taMaximumHeight.intValue());
					// Clearing the preferred size makes getPreferredSize recompute from the new
					// text rather than return the previous cell's fixed value.
					ta.setPreferredSize(null);
					Dimension taPreferredSize = ta.getPreferredSize();
					// Height is capped at three lines: text wrapping to five lines gets the
					// three-line height, while a single line keeps its own smaller height.
					ta.setPreferredSize(new Dimension(taPreferredSize.width, Math.min(taPreferredSize.height, taMaximumHeight.intValue())));
					ta.setMaximumSize(new Dimension(_table.getColumnModel().getColumn(column).getWidth(), taMaximumHeight.intValue()));
					return ta;
				}
			};
		}
		return headerRenderer;
	}

	/**
	 * Replaces entries in the action map stored under Table.actionMap in the defaults; the table
	 * field must already be set for the focus-key lines at the end.
	 */
	protected void updateActionMap() {

		ActionMap map = (ActionMap) uiDefaults.get("Table.actionMap");

		// NavigationalAction takes column step, row step, extend and skip-closed-cells;
		// PagingAction takes extend, forwards, vertically, to-limit and skip-closed-cells.
		map.put("selectNextEditableColumn", new NavigationalAction(1, 0, false, true));
		map.put("selectPreviousEditableColumn", new NavigationalAction(-1, 0, false, true));
		map.put("selectNextColumnOrMove", new SelectOrMoveColumnAction(1));
		map.put("selectPreviousColumnOrMove", new SelectOrMoveColumnAction(-1));

		map.put("selectNextRow", new NavigationalAction(0, 1, false, true));
		map.put("selectPreviousRow", new NavigationalAction(0, -1, false, true));

		map.put("selectNextColumnExtendSelection", new NavigationalAction(1, 0, true, true));
		map.put("selectPreviousColumnExtendSelection", new NavigationalAction(-1, 0, true, true));

		map.put("selectNextRowExtendSelection", new NavigationalAction(0, 1, true, true));
		map.put("selectPreviousRowExtendSelection", new NavigationalAction(0, -1, true, true));

		map.put("scrollUpChangeSelection", new PagingAction(false, false, true, false, true));
		map.put("scrollDownChangeSelection", new PagingAction(false, true, true, false, true));

		map.put("selectFirstEditableColumn", new PagingAction(false, false, false, true, true));
		map.put("selectFirstColumn", new PagingAction(false, false, false, true, false));
		map.put("selectLastEditableColumn", new PagingAction(false, true, false, true, true));
		map.put("selectLastColumn", new PagingAction(false, true, false, true, false));

		map.put("scrollUpExtendSelection", new PagingAction(true, false, true, false, true));
		map.put("scrollDownExtendSelection", new PagingAction(true, true, true, false, true));

		map.put("selectFirstEditableColumnExtendSelection", new PagingAction(true, false, false, true, true));
		map.put("selectFirstColumnExtendSelection", new PagingAction(true, false, false, true, false));
		map.put("selectLastEditableColumnExtendSelection", new PagingAction(true, true, false, true, true));
		map.put("selectLastColumnExtendSelection", new PagingAction(true, true, false, true, false));

		map.put("scrollLeftChangeSelection", new PagingAction(false, false, false, false, true));
		map.put("scrollRightChangeSelection", new PagingAction(false, true, false, false, true));

		map.put("selectFirstRow", new PagingAction(false, false, true, true, true));
		map.put("selectLastRow", new PagingAction(false, true, true, true, true));

		map.put("selectFirstRowExtendSelection", new PagingAction(true, false, true, true, true));
		map.put("selectLastRowExtendSelection", new PagingAction(true, true, true, true, true));

		map.put("scrollRightExtendSelection", new PagingAction(true, true, false, false, true));
		map.put("scrollLeftExtendSelection", new PagingAction(true, false, false, false, true));

		// Reset the focus traversal keys to an empty set.
		table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		// With no traversal keys, Tab and Shift+Tab reach the table's own key bindings instead of
		// moving focus away.
		table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);

	}

	/**
	 * Class scrollUp/Down (alt) is used to change the selection
	 */
	protected static class PagingAction extends NavigationalAction {
		/** If true, change to next row/column, otherwise,
		 * previous row/column. */
		private boolean forwards;

		/** If true, change the row otherwise,
		 * change the column. */

		private boolean vertically;
		/** If true, change to the first/last row or column, otherwise,
		 * change to next/previous page. */
		private boolean toLimit;


		/**
		 * Row and column steps start at 0, so the parent moves nothing unless moveRowAndColumn
		 * below sets them; the horizontal branches set dx again on each call.
		 */
		private PagingAction(boolean extend, boolean forwards, boolean vertically, boolean toLimit, boolean ignoreNonEditableField) {
			super(0, 0, extend, ignoreNonEditableField);
			this.forwards = forwards;
			this.vertically = vertically;
			this.toLimit = toLimit;
		}

		@Override
		protected void moveRowAndColumn(JTable table) {
			if (toLimit) {
				if (vertically) {
					// Example: with 12 rows, forwards sets row 11 and backwards row 0; the parent
					// then adds dy of 0 and clips.
					row = forwards ? table.getRowCount() - 1 : 0;
				} else {
					// Example: with 8 columns, forwards sets column 8 with dx -1 and the parent's
					// step lands on 7; backwards sets -1 with dx 1 and lands on 0, or on the
					// nearest open column when skipping.
					column = forwards ? table.getColumnCount() : -1;
					dx = forwards ? -1 : 1;
				}
			} else {
				// Example: with 12 rows, paging down from row 9 gives 14, clipped to 11; paging up
				// from row 2 gives -3, clipped to 0.
				if (vertically) {
					// Rows page by 5 and columns by 10; a page stops at the first or last row.
					row = clipToRange(row + (forwards ? 5 : -5), 0, table.getRowCount());
				} else {
					// Example: with 15 columns, paging right from 3 gives 13, then 14, and the
					// step back lands on 13; with 8 columns it clips to 7, becomes 8 and lands on
					// 7. Paging left from 3 gives -7, clipped to 0, then -1, landing on 0.
					column += forwards ? 10 : -10;
					// As for the limits: start one past the clipped column and step back onto it,
					// or onto the nearest open column before it.
					column = clipToRange(column, 0, table.getColumnCount()) + (forwards ? 1 : -1);
					dx = forwards ? -1 : 1;
				}
			}
			// The parent applies the column step through getNextOpenColumn and clips the row.
			super.moveRowAndColumn(table);
		}
	}

	/**
	 * Keyboard action that moves the table's anchor or lead cell by dx columns and dy rows;
	 * subclasses change the working row and column in moveRowAndColumn. Each run overwrites the
	 * position fields below.
	 */
	protected static class NavigationalAction extends AbstractAction {
		protected int dx;
		protected int dy;
		protected boolean extend;
		protected boolean skipClosedFields;

		/**
		 * Snapshot of both selection models taken at the start of actionPerformed.
		 */
		protected int anchorRow;
		protected int anchorColumn;
		protected int leadRow;
		protected int leadColumn;
		/**
		 * Working position: seeded from the anchor or lead, moved by moveRowAndColumn, then
		 * selected.
		 */
		protected int row;
		protected int column;

		protected NavigationalAction(int dx, int dy, boolean ext, boolean _skipClosedFields) {
			this.dx = dx;
			this.dy = dy;
			this.extend = ext;
			skipClosedFields = _skipClosedFields;

		}

		/**
		 * max is exclusive, so the result lies in min to max - 1; clipToRange(14, 0, 12) is 11,
		 * and when max is not above min, as in min 0 and max 0, the result is -1.
		 */
		protected int clipToRange(int src, int min, int max) {
			return Math.min(Math.max(src, min), max - 1);
		}

		/**
		 * Scans the anchor row from startColumn onwards; with no anchor row every column counts as
		 * selectable, so the result is true whenever such a column exists.
		 */
		private boolean anyTableCellKeyboardSelectableAfter(JTable table, int startColumn) {
			int nColumns = table.getColumnCount();
			int aRow = table.getSelectionModel().getAnchorSelectionIndex();
			for (int column = startColumn; column < nColumns; column++) {
				if (isTableCellKeyboardSelectable(table, aRow, column)) {
					return true;
				}
			}
			return false;
		}

		private boolean anyTableCellKeyboardSelectableAtAll(JTable table) {
			return anyTableCellKeyboardSelectableAfter(table, 0);
		}

		/**
		 * Returns the next column in direction dir, wrapping at both ends, and dir 0 returns col
		 * unchanged; skipping applies only when both this action's flag and the table's client
		 * property allow it.
		 */
		protected int getNextOpenColumn(JTable table, int col, int dir) {
			if (dir == 0) {
				return col;
			}

			int nColumns = table.getColumnCount();
			if (skipClosedFields && MJGuiClientProperties.getZalralixTableUISkipClosedCells(table)) {
				Integer newColumn = null;
				int aRow = table.getSelectionModel().getAnchorSelectionIndex();
				int tmpColumn = col;
				// Up to nColumns + 1 wrapped steps, so every column, the start included, is tried;
				// the first keyboard-selectable one wins.
				for (int i = 0; i <= nColumns; i++) {
					tmpColumn = stepColumn(tmpColumn, dir, nColumns);
					if (isTableCellKeyboardSelectable(table, aRow, tmpColumn)) {
						newColumn = tmpColumn;
						break;
					}
				}
				if (newColumn != null) {
					if (newColumn.intValue() >= 0) {
						return newColumn.intValue();
					}
					// don't return the {newColumn} if negative, unless there are any selectable columns at all!

					if (anyTableCellKeyboardSelectableAtAll(table)) {
						return newColumn.intValue();
					}
				}
			}
			// Plain wrapped step when skipping is off or no column qualified; with 4 columns, 3
			// forwards gives 0 and 0 backwards gives 3.
			return stepColumn(col, dir, nColumns);
		}

		/**
		 * Wraps a single step only: nColumns becomes 0 and any negative value becomes nColumns -
		 * 1, so -1 forwards gives 0.
		 */
		private static int stepColumn(int col, int dir, int nColumns) {

			col += dir;
			if (col == nColumns) {
				col = 0;
			} else if (col < 0) {
				col = nColumns - 1;
			}
			return col;
		}

		/**
		 * A row or column of -1 means no particular cell and counts as selectable; otherwise the
		 * cell must be editable in the model and its editor component not read-only.
		 */
		private final boolean isTableCellKeyboardSelectable(JTable table, int aRow, int aColumn) {
			if (aColumn == -1 || aRow == -1) {
				return true;
			} else {
				return isTableCellEditable(table, aRow, aColumn) && !isTableCellReadOnly(table, aRow, aColumn);
			}
		}

		/**
		 * Asks the model directly after mapping the view row through the row sorter and the view
		 * column through the column model, so overrides of JTable.isCellEditable are not consulted
		 * here.
		 */
		private boolean isTableCellEditable(JTable table, int row, int column) {
			TableModel tableModel = table.getModel();
			return tableModel.isCellEditable(table.convertRowIndexToModel(row), convertTableColumnIndexToModel(table, column));
		}

		/**
		 * A null, hidden or disabled component counts as not read-only; otherwise a JComponent is
		 * read-only when its client property says so or it is a non-editable text component.
		 */
		private static boolean isComponentReadOnly(Component c) {
			return c != null && c.isVisible() && c.isEnabled() && c instanceof JComponent
					&& (MJGuiClientProperties.getComZalralixIsReadOnly((JComponent) c) || c instanceof JTextComponent && !((JTextComponent) c).isEditable());
		}

		/**
		 * Prepares and returns the editor component for a cell that is not
		 * being edited, or null if the cell is not editable.
		 *
		 * @param table
		 * @param row
		 * @param col
		 * @return
		 *         Editor component for the cell, or null
		 */
		private static Component getEditorComponent(JTable table, int row, int col) {
			assert table != null : "Parameter error, 'table' must be != null";
			assert row != -1 : "Parameter error, 'row' must be != -1";
			assert col != -1 : "Parameter error, 'column' must be != -1";

			int editingRow;
			if (table instanceof JTreeTable) {
				editingRow = ((JTreeTable) table).getRealEditingRow();
			} else {
				editingRow = table.getEditingRow();
			}
			assert !table.isEditing() || editingRow != row && table.getEditingColumn() != col : "Parameter error, cannot get the editor component for the cell being edited";
			Component component;
			// prepareEditor configures the cell's editor for this cell as a side effect, so each
			// read-only check sets up an editor.
			if (table.isCellEditable(row, col)) {
				TableCellEditor tableCellEditor = table.getCellEditor(row, col);
				assert tableCellEditor != null : "Internal consistency error, 'tableCellEditor' expected to be != null";
				component = table.prepareEditor(tableCellEditor, row, col);
			} else {
				component = null;
			}
			return component;
		}

		/**
		 * Tests the live editor when the cell is the one being edited and a freshly prepared
		 * editor component otherwise; non-editable cells give null and so are not read-only.
		 */
		private static boolean isTableCellReadOnly(JTable table, int row, int column) {
			assert table != null : "Parameter error, 'table' must be != null";
			assert row != -1 : "Parameter error, 'row' must be != -1";
			assert column != -1 : "Parameter error, 'column' must be != -1";
			Component component;
			if (table.isEditing()) {
				int editingRow;
				if (table instanceof JTreeTable) {
					editingRow = ((JTreeTable) table).getRealEditingRow();
				} else {
					editingRow = table.getEditingRow();
				}
				int editingCol = table.getEditingColumn();
				// Editing without a known row or column falls back to preparing an editor for the
				// cell.
				if (editingRow == -1 || editingCol == -1) {
					component = getEditorComponent(table, row, column);
				} else {
					if (row == editingRow && column == editingCol) {
						Component editingComponent = table.getEditorComponent();
						assert editingComponent != null : "Internal consistency error, 'editingComponent' expected to be != null";
						component = editingComponent;
					} else {
						component = getEditorComponent(table, row, column);
					}
				}
			} else {
				component = getEditorComponent(table, row, column);
			}
			return isComponentReadOnly(component);
		}

		/**
		 * Negative indexes such as -1 pass through unchanged; others map a view column to its
		 * model index.
		 */
		int convertTableColumnIndexToModel(JTable table, int viewColumnIndex) {
			if (viewColumnIndex < 0) {
				return viewColumnIndex;
			}
			TableColumnModel colmodel = table.getColumnModel();
			TableColumn column = colmodel.getColumn(viewColumnIndex);
			return column.getModelIndex();
		}

		/**
		 * Base move: steps the column through getNextOpenColumn by dx, then the row by dy.
		 */
		protected void moveRowAndColumn(JTable table) {

			column = getNextOpenColumn(table, column, dx);// Skipping columns that are not editable.

			// Clipping against -1 and the row count keeps the row between -1 and rowCount - 1. For
			// example, with 10 rows, 9 + 1 stays 9 and 0 - 1 becomes -1, and -1 then means no
			// row.
			row = clipToRange(row + dy, -1, table.getRowCount());

		}

		/**
		 * Moves the selection of the table.
		 *
		 * @param evt
		 *        Java event triggering this JTable action.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			JTable table = (JTable) evt.getSource();
			ZalralixTableUI ui = (ZalralixTableUI) MJLookAndFeelUtil.getUI(ZalralixTableUI.class, table);
			ListSelectionModel rsm = table.getSelectionModel();
			// Anchors and leads are captured before editing stops, so they reflect the selection
			// at the key press.
			anchorRow = rsm.getAnchorSelectionIndex();
			leadRow = rsm.getLeadSelectionIndex();

			ListSelectionModel csm = table.getColumnModel().getSelectionModel();
			anchorColumn = csm.getAnchorSelectionIndex();
			leadColumn = csm.getLeadSelectionIndex();
			// Stop editing before moving; abort if the editor refuses
			if (table.isEditing()) {
				if (!table.getCellEditor().stopCellEditing()) {
					return;
				}
			}
			// Extending moves the lead, and changeSelection with extend set selects from the
			// anchor to the new cell; otherwise the anchor moves and each model is set to that
			// single index.
			if (extend) {
				row = leadRow;
				column = leadColumn;
				moveRowAndColumn(table);
				table.changeSelection(row, column, false, true);
			} else {
				row = anchorRow;
				column = anchorColumn;
				moveRowAndColumn(table);
				rsm.setSelectionInterval(row, row);
				csm.setSelectionInterval(column, column);
			}

			boolean selectAll = false;
			boolean selectAllColumns = false;
			// Extending with neither a row anchor nor a row lead calls selectAllRows; the column
			// test below mirrors it.
			if (extend && leadRow == -1 && anchorRow == -1) {
				selectAll = true;
			}

			if (extend && leadColumn == -1 && anchorColumn == -1) {
				selectAllColumns = true;
			}

			if (selectAll) {
				ui.selectAllRows();
			}
			if (selectAllColumns) {
				ui.selectAllColumns();
			}

			// Scrolls only when the target cell is not already fully visible.
			if (table.getAutoscrolls()) {
				int workingRow = row;
				int workingCol = column;

				// A -1 row makes getCellRect return a zero-height rectangle at the top, so only
				// the column position drives the scroll; a -1 column does the same for rows.
				if (anchorRow == -1 && dx != 0) { // EXTENDING ROW SELECTION BY COLUMN
					workingRow = -1;
				}
				if (anchorColumn == -1 && dy != 0) { // EXTENDING COLUMN SELECTION BY ROW
					workingCol = -1;
				}

				Rectangle cellBounds = table.getCellRect(workingRow, workingCol, false);
				if (cellBounds != null) {
					Rectangle visibleBounds = table.getVisibleRect();
					if (visibleBounds != null && visibleBounds.intersects(cellBounds)) {
						// A partly visible cell also scrolls, since the intersection must equal
						// the whole cell to skip scrolling.
						if (!visibleBounds.intersection(cellBounds).equals(cellBounds)) {
							table.scrollRectToVisible(cellBounds);
						}
					} else {
						table.scrollRectToVisible(cellBounds);
					}
				}
			}
		}
	}

	/**
	 * The current cell is the anchor of the row and column selection models, -1 when there is
	 * none.
	 */
	int getCurrentRow() {
		return table.getSelectionModel().getAnchorSelectionIndex();
	}

	int getCurrentColumn() {
		return table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
	}

	/**
	 * JTable.editingStopped stores the editor's value in the model and removes the editor.
	 */
	void stopTableEditing() {
		if (table.isEditing()) {
			table.editingStopped(null);
		}
	}

	void selectAllRows() {
		table.getSelectionModel().setSelectionInterval(-1, table.getRowCount() - 1);
	}

	void selectAllColumns() {
		table.getColumnModel().getSelectionModel().setSelectionInterval(-1, table.getColumnCount() - 1);
	}

	/**
	 * Left and right action: with no row anchor it moves the anchored column one place in the
	 * header's column model, otherwise it navigates like plain column stepping without skipping
	 * closed cells.
	 */
	protected static class SelectOrMoveColumnAction extends AbstractAction {
		final NavigationalAction myNavigationalAction;
		final int dx;

		public SelectOrMoveColumnAction(int ddx) {
			myNavigationalAction = new NavigationalAction(ddx, 0, false, false);
			dx = ddx;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			JTable table = (JTable) evt.getSource();
			ZalralixTableUI ui = (ZalralixTableUI) MJLookAndFeelUtil.getUI(ZalralixTableUI.class, table);

			ListSelectionModel rsm = table.getSelectionModel();
			int anchorRow = rsm.getAnchorSelectionIndex();

			if (anchorRow == -1) {

				TableColumnModel columnModel = table.getTableHeader().getColumnModel();
				if (!table.getTableHeader().getReorderingAllowed())
					return;

				// Take action only if at least 1 column is selected
				ListSelectionModel csm = columnModel.getSelectionModel();
				int anchorColumn = csm.getAnchorSelectionIndex();
				if (anchorColumn == -1)
					return;

				// Take action only if we are not moving at the edges
				int toColumn = anchorColumn + dx;
				// Example: with 5 columns and the anchor at 4, moving right targets 5 and does
				// nothing; at 0, moving left targets -1 and does nothing.
				if (toColumn == -1 || toColumn >= columnModel.getColumnCount()) {
					return;
				}

				// Go and do the actual column swap
				columnModel.moveColumn(anchorColumn, toColumn);

				// and mark it as the lead
				table.changeSelection(-1, toColumn, false, false);

				if (table.getAutoscrolls()) {
					// A -1 row gives a rectangle for the column alone, so scrolling follows it
					// only horizontally.
					Rectangle cellBounds = table.getCellRect(-1, toColumn, false);
					if (cellBounds != null) {
						table.scrollRectToVisible(cellBounds);
					}
				}
			} else {
				// The wrapped action was built with skipping off, so non-editable cells are not
				// skipped.
				myNavigationalAction.actionPerformed(evt);
			}
		}
	}
}
