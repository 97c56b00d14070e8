/*
 * Checks the Zalralix table delegate. It covers painting of the grid, the current-row frame and
 * wrapped headers, and the key actions that move or extend the selection, optionally skipping
 * closed cells. It also covers moving a wholly selected column with the arrows, stopping an edit
 * before navigating, the drop line, and the row header and corner painters the table holds in
 * client properties. Keys are applied by finding the table's action and calling it directly. The
 * result is read back as the anchor and lead of the row and column selection models.
 */
package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.util.MTableCornerUI;
import com.zalralix.util.MTableRowHeaderUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class ZalralixTableUITest extends ZalralixTestSupport {

	private static void key(final JTable table, final String stroke) throws Exception {
		final KeyStroke keyStroke = KeyStroke.getKeyStroke(stroke);
		// A string that parses as a key stroke is looked up in the
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map. A string that does not parse, such as
		// selectFirstColumnExtendSelection, is used as the action map key itself. The action runs
		// directly, so the table needs no focus.
		edt(() -> table.getActionMap().get(keyStroke == null ? stroke : table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(keyStroke))
				.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, stroke)));
	}

	private static void keys(final JTable table, final String[][] steps) throws Exception {
		// Each step holds a key and the selection expected after it, and the key also serves as
		// the failure message.
		for (final String[] step : steps) {
			key(table, step[0]);
			assertEquals(step[0], step[1], sel(table));
		}
	}

	private static void at(final JTable table, final int row, final int column) throws Exception {
		edt(() -> table.changeSelection(row, column, false, false));
	}

	private static String sel(final JTable table) throws Exception {
		// Formats the selection as rowAnchor,columnAnchor:rowLead,columnLead; for example,
		// "0,2:0,4" means the anchor is at column 2 and the lead at column 4 of row 0.
		return onEdt(() -> table.getSelectionModel().getAnchorSelectionIndex() + "," + table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() + ":"
				+ table.getSelectionModel().getLeadSelectionIndex() + "," + table.getColumnModel().getSelectionModel().getLeadSelectionIndex());
	}

	private static JTable table(final int rows, final int columns, final String closed) throws Exception {
		// closed lists the digits of the model columns that are not editable, so "05" closes
		// columns 0 and 5. Only columns 0 to 9 can be listed, because '0' + column is compared as
		// a single character code.
		return onEdt(() -> new JTable(new DefaultTableModel(rows, columns) {
			@Override
			public boolean isCellEditable(final int row, final int column) {
				return closed.indexOf('0' + column) < 0;
			}
		}));
	}

	private static void assertPixels(final BufferedImage image, final int[][] xyColour) {
		for (final int[] p : xyColour) {
			// Both colours are compared as hex strings, which keeps failure messages readable.
			assertEquals("pixel " + p[0] + "," + p[1], Integer.toHexString(p[2]), Integer.toHexString(rgb(image, p[0], p[1])));
		}
	}

	/** Outer grid round the table, inner grid kept inside it, grey frame round the current row, header text wrapped to at most three lines. */
	@Test
	public void paintsGridCurrentRowFrameAndWrappedHeader() throws Exception {
		final JTable table = onEdt(() -> {
			final JTable t = new JTable(3, 3);
			t.setGridColor(Color.GREEN);
			// Selecting cell 1,1 makes row 1 the current row that gets the grey frame.
			t.changeSelection(1, 1, false, false);
			return t;
		});
		// inner is the table's green grid colour, outer comes from Table.outerGridColor, and frame
		// is mid grey.
		final int outer = UIManager.getColor("Table.outerGridColor").getRGB() & 0xFFFFFF, inner = 0x00FF00, frame = 0x808080;
		assertPixels(paint(table), new int[][] {{0, 5, outer}, {224, 5, outer}, {30, 0, outer}, {30, 53, outer}, {74, 0, outer}, {74, 53, outer}, {0, 17, outer},
				{224, 17, outer}, {74, 5, inner}, {30, 17, inner}, {30, 18, frame}, {30, 35, frame}, {0, 25, frame}, {224, 25, frame}, {74, 25, inner}});

		final int[] heights = new int[4];
		final String[] titles = {"www", "www www", "www www www", "www www www www www www www"};
		for (int i = 0; i < titles.length; i++) {
			final String title = titles[i];
			// Each title goes on a 40-pixel column, so the header height shows how many lines the
			// title wraps to.
			heights[i] = onEdt(() -> {
				final JTable t = new JTable(1, 2);
				t.getColumnModel().getColumn(0).setHeaderValue(title);
				t.getColumnModel().getColumn(0).setWidth(40);
				return t.getTableHeader().getPreferredSize().height;
			});
		}
		// One, two and three words give one, two and three line heights, and seven words are
		// capped at three lines.
		assertTrue(heights[0] > 0);
		assertEquals(2 * heights[0], heights[1]);
		assertEquals(3 * heights[0], heights[2]);
		assertEquals(heights[2], heights[3]);
	}

	/** TAB, shift TAB, HOME, END, shift HOME, shift END skip closed cells (model, non-editable text editor, read-only editor) when the table asks; the plain column actions and RIGHT do not. */
	@Test
	public void editableColumnKeysSkipClosedCells() throws Exception {
		// The model closes columns 0 and 5, column 1 gets a non-editable text field editor, and
		// column 3 gets a read-only check box. That leaves columns 2 and 4 as the only open cells.
		final JTable table = table(2, 6, "05");
		edt(() -> {
			final JTextField field = new JTextField();
			field.setEditable(false);
			table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(field));
			final JCheckBox box = new JCheckBox();
			box.putClientProperty("com.zalralix.isReadOnly", Boolean.TRUE);
			table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(box));
		});
		at(table, 0, 2);
		key(table, "TAB");
		// Without the client property, TAB steps to the next column whether it is closed or not.
		assertEquals("plain step without the property", "0,3:0,3", sel(table));
		edt(() -> table.putClientProperty("ZalralixTableUI.skipClosedCells", Boolean.TRUE));
		at(table, 0, 2);
		// With skipping on, TAB wraps from 4 back to 2, shift TAB goes the other way, and HOME and
		// END reach the first and last open column. The plain first-column and last-column actions
		// still reach 0 and 5, and RIGHT steps onto closed column 5.
		final String[][] steps = {{"TAB", "0,4:0,4"}, {"TAB", "0,2:0,2"}, {"shift TAB", "0,4:0,4"}, {"shift TAB", "0,2:0,2"}, {"END", "0,4:0,4"}, {"HOME", "0,2:0,2"},
				{"shift END", "0,2:0,4"}, {"END", "0,4:0,4"}, {"shift HOME", "0,4:0,2"}, {"selectFirstColumnExtendSelection", "0,4:0,0"},
				{"selectLastColumnExtendSelection", "0,4:0,5"}, {"RIGHT", "0,5:0,5"}};
		keys(table, steps);
		// The view order becomes model 1, 2, 0, 3, 4, 5. From view 1 (model 2), TAB skips model 0
		// at view 2 and model 3 at view 3, and lands on view 4.
		edt(() -> table.moveColumn(0, 2));
		at(table, 0, 1);
		key(table, "TAB");
		assertEquals("closed model column moved to view 2", "0,4:0,4", sel(table));
		// After removing model 5, the views hold models 1, 2, 0, 3, 4. TAB from view 4 wraps past
		// view 0 (model 1's closed editor) to view 1.
		edt(() -> table.removeColumn(table.getColumnModel().getColumn(5)));
		at(table, 0, 4);
		key(table, "TAB");
		assertEquals("a column out of the view is never stepped onto", "0,1:0,1", sel(table));

		final JTable sorted = onEdt(() -> new JTable(new DefaultTableModel(new Object[][] {{"b", "", ""}, {"a", "", ""}}, new Object[] {"k", "v", "w"}) {
			@Override
			public boolean isCellEditable(final int row, final int column) {
				// Column v is open only in model row 1, which holds "a".
				return column != 1 || row == 1;
			}
		}));
		edt(() -> {
			sorted.setAutoCreateRowSorter(true);
			// Sorting on k puts model row 1 at view row 0, so the editability of view cell 0,1 is
			// taken from model row 1, where the cell is open.
			sorted.getRowSorter().toggleSortOrder(0);
			sorted.putClientProperty("ZalralixTableUI.skipClosedCells", Boolean.TRUE);
		});
		at(sorted, 0, 0);
		key(sorted, "TAB");
		assertEquals("sorted rows: the model row's cell is open", "0,1:0,1", sel(sorted));

		final JTable closed = table(1, 3, "012");
		edt(() -> closed.putClientProperty("ZalralixTableUI.skipClosedCells", Boolean.TRUE));
		at(closed, 0, 0);
		key(closed, "TAB");
		// With every cell closed, skipping has nowhere to go, and TAB falls back to the plain
		// step.
		assertEquals("no open cell: plain step", "0,1:0,1", sel(closed));
	}

	/** Paging by rows and columns, first and last row, and extending, with the extending keys going the same way as the moving ones; a page stops at the first or last row and at the open column nearest the edge. */
	@Test
	public void pagingFirstLastAndExtendKeys() throws Exception {
		// Every cell is open here, and the expected selections show a page of five rows and a page
		// of ten columns.
		final JTable table = table(20, 25, "");
		at(table, 0, 0);
		// PAGE_DOWN on the last row stays put. shift UP after ctrl shift END moves the lead from
		// 19 to 18 while the anchor stays at 0.
		final String[][] steps = {{"PAGE_DOWN", "5,0:5,0"}, {"shift PAGE_DOWN", "5,0:10,0"}, {"PAGE_UP", "0,0:0,0"}, {"ctrl END", "19,0:19,0"},
				{"PAGE_DOWN", "19,0:19,0"}, {"ctrl HOME", "0,0:0,0"}, {"ctrl shift END", "0,0:19,0"}, {"shift UP", "0,0:18,0"}, {"DOWN", "1,0:1,0"},
				{"shift RIGHT", "1,0:1,1"}, {"ctrl PAGE_DOWN", "1,10:1,10"}, {"ctrl PAGE_UP", "1,0:1,0"}, {"ctrl shift PAGE_DOWN", "1,0:1,10"},
				{"ctrl shift PAGE_UP", "1,0:1,0"}, {"ctrl shift END", "1,0:19,0"}, {"ctrl shift HOME", "1,0:0,0"}};
		keys(table, steps);

		// Columns 2, 4 and 7 are closed, so 6 is the last open column, and a column page from 0
		// stops there.
		final JTable closed = table(12, 8, "247");
		edt(() -> closed.putClientProperty("ZalralixTableUI.skipClosedCells", Boolean.TRUE));
		at(closed, 2, 0);
		// shift PAGE_UP from row 2 stops at row 0, and ctrl PAGE_UP at column 0 stays at 0.
		keys(closed, new String[][] {{"shift PAGE_UP", "2,0:0,0"}, {"PAGE_UP", "0,0:0,0"}, {"ctrl PAGE_DOWN", "0,6:0,6"}, {"ctrl PAGE_UP", "0,0:0,0"},
				{"ctrl PAGE_UP", "0,0:0,0"}, {"ctrl shift PAGE_DOWN", "0,0:0,6"}, {"ctrl shift PAGE_UP", "0,0:0,0"}});
	}

	/** RIGHT and LEFT move a wholly selected column, not past either edge nor when reordering is off; with a cell selected they move the selection. */
	@Test
	public void arrowsMoveAWhollySelectedColumn() throws Exception {
		final JTable table = onEdt(() -> new JTable(2, 3));
		// Selecting column 1 with no rows selected makes it wholly selected, with the row anchor
		// and lead at -1.
		edt(() -> table.setColumnSelectionInterval(1, 1));
		// RIGHT moves column B to view 2 and keeps it selected there.
		key(table, "RIGHT");
		assertEquals("B", onEdt(() -> table.getColumnName(2)));
		assertEquals("-1,2:-1,2", sel(table));
		// At the right edge, a further RIGHT leaves B where it is.
		key(table, "RIGHT");
		assertEquals("B", onEdt(() -> table.getColumnName(2)));
		// Three LEFTs bring B to view 0; the third hits the left edge, giving the order BAC.
		key(table, "LEFT");
		key(table, "LEFT");
		key(table, "LEFT");
		assertEquals("BAC", onEdt(() -> table.getColumnName(0) + table.getColumnName(1) + table.getColumnName(2)));
		// With reordering off, RIGHT no longer moves the column.
		edt(() -> table.getTableHeader().setReorderingAllowed(false));
		key(table, "RIGHT");
		assertEquals("B", onEdt(() -> table.getColumnName(0)));
		// Once a single cell is selected, RIGHT moves the selection from column 0 to column 1 and
		// leaves the order BAC.
		at(table, 1, 0);
		key(table, "RIGHT");
		assertEquals("BAC", onEdt(() -> table.getColumnName(0) + table.getColumnName(1) + table.getColumnName(2)));
		assertEquals("1,1:1,1", sel(table));
	}

	/** A navigation key ends editing first and keeps the selection where an editor refuses to stop. */
	@Test
	public void navigationStopsEditingOrStaysWhenTheEditorRefuses() throws Exception {
		final JTable table = table(2, 3, "");
		final JTextField field = onEdt(() -> new JTextField());
		edt(() -> table.setDefaultEditor(Object.class, new DefaultCellEditor(field) {
			@Override
			public boolean stopCellEditing() {
				// The editor refuses to stop while its text is "bad".
				return !"bad".equals(field.getText()) && super.stopCellEditing();
			}
		}));
		at(table, 0, 0);
		edt(() -> {
			table.editCellAt(0, 0);
			field.setText("bad");
		});
		// TAB tries to stop editing first; when the editor refuses, the selection stays at 0,0 and
		// editing continues.
		key(table, "TAB");
		assertEquals("0,0:0,0", sel(table));
		assertTrue(onEdt(() -> table.isEditing()));
		edt(() -> field.setText("good"));
		// This time stopping succeeds, "good" is written to the table, and TAB moves on to column
		// 1.
		key(table, "TAB");
		assertEquals("0,1:0,1", sel(table));
		assertEquals("good", onEdt(() -> table.getValueAt(0, 0)));
	}

	/** The drop line from "CurrentDropLine" on the table and the row header; the row header and corner painters the table hands out. */
	@Test
	public void dropLineAndRowHeaderAndCornerPainters() throws Exception {
		final BufferedImage screen = new BufferedImage(225, 54, BufferedImage.TYPE_INT_RGB);
		// getGraphics is overridden so that drawing done outside paint, such as the drop line,
		// lands in screen, where it can be checked.
		final JTable table = onEdt(() -> new JTable(3, 3) {
			@Override
			public Graphics getGraphics() {
				return screen.createGraphics();
			}
		});
		edt(() -> table.setSize(225, 54));
		// Setting drop row 1 draws a one-pixel red line across y 17 from x 0 to 223, leaving y 16
		// and y 18 black.
		edt(() -> table.putClientProperty("CurrentDropLine", 1));
		assertPixels(screen, new int[][] {{0, 17, 0xFF0000}, {223, 17, 0xFF0000}, {5, 16, 0}, {5, 18, 0}});
		edt(() -> table.putClientProperty("CurrentDropLine", null));
		// Drop row 0 puts the line at y 0 only.
		edt(() -> table.putClientProperty("CurrentDropLine", 0));
		assertPixels(screen, new int[][] {{5, 0, 0xFF0000}, {5, 1, 0}});

		final BufferedImage header = new BufferedImage(20, 60, BufferedImage.TYPE_INT_ARGB);
		final JPanel rowHeader = onEdt(() -> new JPanel() {
			@Override
			public Graphics getGraphics() {
				return header.createGraphics();
			}
		});
		edt(() -> {
			rowHeader.setSize(20, 60);
			// The row header painter comes from the tableRowHeaderUI client property. It paints
			// the header background with a grid-coloured top line, then draws drop row 2 as a red
			// line at y 35 through the panel's getGraphics.
			final MTableRowHeaderUI painter = (MTableRowHeaderUI)table.getClientProperty("tableRowHeaderUI");
			painter.paint(rowHeader, header.getGraphics());
			painter.paintCurrentDropLine(rowHeader, 2);
		});
		final int background = UIManager.getColor("TableHeader.background").getRGB() & 0xFFFFFF, grid = table.getGridColor().getRGB() & 0xFFFFFF;
		assertPixels(header, new int[][] {{5, 0, grid}, {5, 10, background}, {5, 55, background}, {0, 35, 0xFF0000}, {19, 35, 0xFF0000}, {5, 34, background}});

		final BufferedImage corner = new BufferedImage(20, 15, BufferedImage.TYPE_INT_ARGB);
		edt(() -> {
			final JPanel c = new JPanel();
			c.setBounds(300, 40, 20, 15);
			((MTableCornerUI)table.getClientProperty("tableCornerUI")).paint(c, corner.getGraphics());
		});
		// The corner fills with TableHeader.background except its bottom-right pixel, which stays
		// fully transparent.
		assertPixels(corner, new int[][] {{0, 0, background}, {18, 13, background}});
		assertEquals(0, corner.getRGB(19, 14));
	}

	/** A dragged column leaves a shaded well and is painted at its dragged place with shadows left and right. */
	@Test
	public void draggedColumnIsPaintedWithShadows() throws Exception {
		final JTable table = onEdt(() -> new JTable(3, 3));
		// The shared drag helper runs on the table itself, sampling rows at y 5 and y 30.
		final BufferedImage dragged = dragColumnAndAssertShadows(table, () -> paint(table), 5, 30);
		for (final int y : new int[] {5, 30}) {
			// The moved column keeps its white cell background at x 150 on both sampled rows.
			assertEquals("moved column", 0xFFFFFF, rgb(dragged, 150, y));
		}
	}

}
