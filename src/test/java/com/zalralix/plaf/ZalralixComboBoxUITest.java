/*
 * Tests the combo box delegate on JComboBox and MJComboBox. The tests check how client properties
 * such as read-only, in-table, selected, link, colour and alignment restyle the combo and pass on
 * to its editor, arrow and renderer. They also check how the popup is sized, placed and wrapped
 * into columns, and how the list and editor react to mouse, key and focus events. Small helpers
 * build a 30-item combo and reach its editor text field, popup and arrow button, and painted tells
 * whether any pixel was drawn.
 */
package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalralix.client.link.MLinkListenerUtil;
import com.zalralix.util.MJIsland;
import com.zalralix.widgets.MJComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.ComboPopup;

import org.junit.Test;

public class ZalralixComboBoxUITest extends ZalralixTestSupport {

	/**
	 * Thirty items, more than the eight rows the popup shows by default, and enough for the
	 * three-column check.
	 */
	private static final String[] ITEMS = new String[30];

	static {
		for (int i = 0; i < ITEMS.length; i++) {
			ITEMS[i] = "item " + i;
		}
	}

	private static JComboBox<String> combo(final boolean editable) throws Exception {
		return onEdt(() -> {
			final JComboBox<String> cb = new JComboBox<String>(ITEMS);
			cb.setEditable(editable);
			return cb;
		});
	}

	private static JTextField editor(final JComboBox<?> cb) throws Exception {
		// The cast assumes the installed editor's component is a JTextField.
		return onEdt(() -> (JTextField)cb.getEditor().getEditorComponent());
	}

	private static JPopupMenu popup(final JComboBox<?> cb) {
		// The delegate's first accessible child is taken to be its popup; the casts to JPopupMenu
		// here and to ComboPopup in the tests rely on that.
		return (JPopupMenu)cb.getUI().getAccessibleChild(cb, 0);
	}

	private static JButton arrow(final JComboBox<?> cb) throws Exception {
		return onEdt(() -> {
			// The arrow is the first JButton among the combo's children; null when there is none.
			for (final Component c : cb.getComponents()) {
				if (c instanceof JButton) {
					return (JButton)c;
				}
			}
			return null;
		});
	}

	private static boolean painted(final BufferedImage image) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Any pixel with nonzero alpha counts as painted.
				if (image.getRGB(x, y) >>> 24 != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** The combo's state table (read-only, in table, selected) and the colours, borders and alignment passed on to the editor. */
	@Test
	public void comboStateTablePassedOnToTheEditor() throws Exception {
		final JComboBox<String> cb = combo(true);
		final ZalralixComboBoxUI ui = (ZalralixComboBoxUI)cb.getUI();
		final JTextField ed = editor(cb);
		assertTrue(cb.isOpaque());
		// Starting state of an editable, enabled combo: opaque, with the normal border, and an
		// editable editor with the delegate's read-write border.
		assertSame(UIManager.getBorder("ComboBox.border"), cb.getBorder());
		assertSame(ui.getReadWriteComboBoxBorder(cb), ed.getBorder());
		assertTrue(ed.isEditable());
		// Read-only gives the combo the inactive border and background and the editor the
		// read-only border, and makes the editor uneditable.
		put(cb, "com.zalralix.isReadOnly", true);
		assertSame(UIManager.getBorder("ComboBox.inactiveBorder"), cb.getBorder());
		assertEquals(UIManager.getColor("ComboBox.inactiveBackground"), cb.getBackground());
		assertSame(ui.getReadOnlyComboBoxBorder(), editor(cb).getBorder());
		assertFalse(ed.isEditable());
		final JComboBox<String> own = combo(false);
		// Read-only is set before setEditable, on an editor the application supplied, to check
		// that turning editable on afterwards still leaves that editor uneditable.
		edt(() -> {
			own.setEditor(new BasicComboBoxEditor());
			own.putClientProperty("com.zalralix.isReadOnly", true);
			own.setEditable(true);
		});
		assertFalse(editor(own).isEditable());
		// Still read-only: in a table the combo turns transparent, takes the table background and
		// keeps only the insets of the inactive border.
		put(cb, "ZalralixUI.isInTable", true);
		assertFalse(cb.isOpaque());
		assertEquals(UIManager.getColor("Table.background"), cb.getBackground());
		assertEquals(UIManager.getBorder("ComboBox.inactiveBorder").getBorderInsets(cb), cb.getBorder().getBorderInsets(cb));
		// Selected in a table: opaque again, with the table selection background on both combo and
		// editor, the flag copied onto the editor, a border other than the inactive one, and a
		// hidden arrow.
		put(cb, "selected", true);
		assertTrue(cb.isOpaque());
		assertEquals(UIManager.getColor("Table.selectionBackground"), cb.getBackground());
		assertEquals(UIManager.getColor("Table.selectionBackground"), editor(cb).getBackground());
		assertEquals(Boolean.TRUE, ed.getClientProperty("selected"));
		assertNotSame(UIManager.getBorder("ComboBox.inactiveBorder"), cb.getBorder());
		assertFalse(arrow(cb).isVisible());
		// Clearing read-only and selected while still in a table brings back opacity and the
		// normal combo border.
		put(cb, "com.zalralix.isReadOnly", false);
		put(cb, "selected", false);
		assertTrue(cb.isOpaque());
		assertSame(UIManager.getBorder("ComboBox.border"), cb.getBorder());

		put(cb, "HAS_LINK", true);
		// A link uses the link colour, but an explicit colour set later wins over it on both combo
		// and editor.
		assertEquals(MLinkListenerUtil.LINKCOLOR, cb.getForeground());
		assertEquals(MLinkListenerUtil.LINKCOLOR, editor(cb).getForeground());
		put(cb, "com.zalralix.mdlcolor", Color.ORANGE);
		assertEquals(Color.ORANGE, cb.getForeground());
		assertEquals(Color.ORANGE, editor(cb).getForeground());
		// The alignment reaches both the editor and the cells the renderer produces for a list.
		put(cb, "textAlignment", SwingConstants.RIGHT);
		assertEquals(SwingConstants.RIGHT, editor(cb).getHorizontalAlignment());
		final Component cell = onEdt(() -> cb.getRenderer().getListCellRendererComponent(new JList<String>(), "a", 0, false, false));
		assertEquals(SwingConstants.RIGHT, ((JLabel)cell).getHorizontalAlignment());
	}

	/** A read-only or disabled combo paints no arrow and its value area reaches the right edge. */
	@Test
	public void readOnlyOrDisabledHidesArrowAndWidensValueArea() throws Exception {
		final JComboBox<String> cb = combo(true);
		show(cb);
		final JTextField ed = editor(cb);
		final JButton arrow = arrow(cb);
		final Insets insets = onEdt(() -> cb.getInsets());
		// The width inside the combo's insets; the editor fills it only when the arrow is gone.
		final int full = cb.getWidth() - insets.left - insets.right;
		assertTrue(ed.getWidth() < full);
		assertTrue(painted(paint(arrow, arrow.getWidth(), arrow.getHeight())));
		// Read-only first, then disabled, each undone at the end of its pass so the next one
		// starts from the normal layout.
		for (final boolean readOnly : new boolean[] {true, false}) {
			edt(() -> {
				if (readOnly) {
					cb.putClientProperty("com.zalralix.isReadOnly", true);
				} else {
					cb.setEnabled(false);
				}
			});
			assertEquals(full, ed.getWidth());
			// A read-only combo's editor stays enabled; a disabled combo's editor does not.
			assertEquals(readOnly, editor(cb).isEnabled());
			// The arrow is painted at its current size and must leave every pixel clear.
			assertFalse(painted(paint(arrow, arrow.getWidth(), arrow.getHeight())));
			edt(() -> {
				cb.putClientProperty("com.zalralix.isReadOnly", false);
				cb.setEnabled(true);
			});
			assertTrue(ed.getWidth() < full);
		}
	}

	/** The popup is at least as wide as the box and kept on screen; "maxMaxNumberOfRows" wraps the list into columns, rows added until at most three are needed. */
	@Test
	public void popupSizeScreenAndColumns() throws Exception {
		// Bounds of the default screen without insets, which the popup must stay within.
		final Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
		// Once without a maxMaxNumberOfRows limit and once with a limit of three.
		for (final Integer max : new Integer[] {null, 3}) {
			final JComboBox<String> cb = combo(false);
			put(cb, "maxMaxNumberOfRows", max);
			final JFrame frame = show(cb);
			// The frame is moved to 5 pixels from the screen's bottom right corner, so the popup
			// has no room below and must open where it still fits on screen without covering the
			// box.
			edt(() -> frame.setLocation(screen.x + screen.width - frame.getWidth() - 5, screen.y + screen.height - frame.getHeight() - 5));
			idle();
			edt(() -> cb.showPopup());
			final JPopupMenu popup = popup(cb);
			waitFor(() -> popup.isShowing());
			final Rectangle bounds = onEdt(() -> new Rectangle(popup.getLocationOnScreen(), popup.getSize()));
			final Rectangle box = onEdt(() -> new Rectangle(cb.getLocationOnScreen(), cb.getSize()));
			assertTrue(bounds.width >= box.width);
			assertTrue(screen.contains(bounds));
			// The popup may not cover the combo itself.
			assertFalse(bounds.intersects(box));
			final JList<?> list = ((ComboPopup)popup).getList();
			if (max == null) {
				assertEquals(JList.VERTICAL, list.getLayoutOrientation());
				assertEquals(8, cb.getMaximumRowCount());
			} else {
				// With 8 rows the 30 items need 4 columns, and with 9 rows still 4; at 10 rows
				// they need 3, so the row count rises to 10. Items 7 and 27 then share row 7, one
				// in the first column and one in the third.
				assertEquals(JList.VERTICAL_WRAP, list.getLayoutOrientation());
				assertEquals(10, cb.getMaximumRowCount());
				assertEquals(onEdt(() -> list.getCellBounds(7, 7)).y, onEdt(() -> list.getCellBounds(27, 27)).y);
			}
			edt(() -> cb.hidePopup());
		}
	}

	/** A mouse release in the list takes its selection, closes the popup and stops the table's editing. */
	@Test
	public void mouseReleaseTakesSelectionAndStopsTableEditing() throws Exception {
		final JComboBox<String> cb = combo(false);
		final JTable table = onEdt(() -> new JTable(new Object[][] {{"item 0"}}, new Object[] {"c"}));
		edt(() -> {
			// The editor hands out the combo itself, so the combo's selection is the value the
			// table's editing stops with.
			table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JTextField()) {
				@Override
				public Component getTableCellEditorComponent(final JTable t, final Object value, final boolean selected, final int row, final int column) {
					return cb;
				}

				@Override
				public Object getCellEditorValue() {
					return cb.getSelectedItem();
				}
			});
			// Starts editing, so the combo is the active cell editor when the release arrives.
			table.editCellAt(0, 0);
		});
		final JList<?> list = ((ComboPopup)popup(cb)).getList();
		edt(() -> {
			list.setSelectedIndex(7);
			// A bare release on the list with no press before it, at (1, 1), with one click of
			// button 1.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(7, cb.getSelectedIndex());
		assertFalse(cb.isPopupVisible());
		assertFalse(table.isEditing());
		// Stopping the edit writes the selected item into the table cell.
		assertEquals("item 7", table.getValueAt(0, 0));
	}

	private static void ctrlV(final JTextField ed) throws Exception {
		// A single KEY_PRESSED with the control mask, which is what the text field's paste key
		// binding reacts to.
		edt(() -> ed.dispatchEvent(new KeyEvent(ed, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED)));
	}

	/** A read-only MJComboBox's editor refuses paste even where it stays editable; focusing the editor opens its island. */
	@Test
	public void readOnlyMJComboBoxRefusesPasteAndEditorFocusOpensIsland() throws Exception {
		final MJComboBox<String> cb = onEdt(MJComboBox::new);
		final MJIsland island = onEdt(() -> new MJIsland("island"));
		edt(() -> {
			cb.setEditable(true);
			cb.putClientProperty("ZalralixUI.isInTable", true);
			island.add(cb);
		});
		show(island);
		final JTextField ed = editor(cb);
		// The system clipboard is filled directly, so the test needs a clipboard the toolkit can
		// reach.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("pasted"), null);
		ctrlV(ed);
		assertEquals("pasted", ed.getText());
		// The editor is emptied, so a refused paste shows as an empty text.
		edt(() -> ed.setText(""));
		put(cb, "com.zalralix.isReadOnly", true);
		// Unlike the plain JComboBox above, this editor stays editable once read-only is set, so
		// the refusal below must come from the paste itself.
		assertTrue(ed.isEditable());
		ctrlV(ed);
		assertEquals("", ed.getText());

		// The island is closed before each focus request, so isOpen can be true only if the focus
		// reopened it; both requestFocusInWindow and requestFocus must do so.
		edt(() -> island.setOpen(false));
		edt(() -> ed.requestFocusInWindow());
		assertTrue(island.isOpen());
		edt(() -> island.setOpen(false));
		edt(() -> ed.requestFocus());
		assertTrue(island.isOpen());
	}

}
