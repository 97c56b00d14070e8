/*
 * Checks tree and list painting and input under the look and feel: separator rows and cell borders
 * switched by client properties, also under a clipped repaint, double clicks that toggle a node
 * except in a tree-table renderer, file-list selection cells only as wide as their content, and a
 * focus frame following focus and selection. Images are sampled pixel by pixel; the focus test
 * shows its components in a window.
 */
package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalralix.widgets.MTreeTableCellRenderer;
import com.zalralix.widgets.columnselector.MTreeNode;

import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class ZalralixTreeAndListTest extends ZalralixTestSupport {

	/**
	 * One pixel is sampled at the row's horizontal middle, one below its top; it counts as frame
	 * when red is at most 0x78 and blue exceeds red by 80 or more: 0x3070C0 gives red 48, blue 192
	 * and passes.
	 */
	private static boolean focusFrameAt(final JComponent c, final Rectangle r) throws Exception {
		final int p = rgb(paint(c, c.getWidth(), c.getHeight()), r.x + r.width / 2, r.y + 1);
		return (p >> 16) <= 0x78 && (p & 0xFF) - (p >> 16) >= 80;
	}

	/**
	 * Only x 150 to 199 is repainted through the clip, so rows must draw their lines into that
	 * slice though the cell lies left of it.
	 */
	private static BufferedImage paintRightPart(final JTree tree) throws Exception {
		return onEdt(() -> {
			final BufferedImage image = new BufferedImage(200, 80, BufferedImage.TYPE_INT_ARGB);
			final Graphics g = image.createGraphics();
			g.setClip(150, 0, 50, 80);
			tree.paint(g);
			return image;
		});
	}

	/** Zalralix renderer; separator rows and cell borders are drawn only while their client property is set, to the right end of a partial repaint too. */
	@Test
	public void treeDrawsSeparatorsAndCellBordersByClientProperty() throws Exception {
		final MTreeNode root = new MTreeNode("root", false);
		root.add(new MTreeNode("a", false));
		root.add(new MTreeNode("separator", true));
		final JTree tree = onEdt(() -> new JTree(root));
		assertTrue(tree.getCellRenderer() instanceof ZalralixTreeCellRenderer);
		// x is five pixels right of the separator row's cell, so a grid-coloured pixel there
		// proves the line runs past the cell.
		final Rectangle a = tree.getRowBounds(1), sep = tree.getRowBounds(2);
		final int x = sep.x + sep.width + 5, white = 0xFFFFFF, grid = UIManager.getColor("Table.gridColor").getRGB() & white;
		edt(() -> tree.putClientProperty("JTree.drawSeperator", Boolean.TRUE));
		BufferedImage image = paint(tree, 200, 80);
		assertEquals(grid, rgb(image, x, sep.y + sep.height / 2));
		assertEquals(white, rgb(image, x, a.y + a.height / 2));
		assertEquals(grid, rgb(paintRightPart(tree), 160, sep.y + sep.height / 2));
		edt(() -> {
			tree.putClientProperty("JTree.drawSeperator", null);
			// With cell borders on, the separator row is white right of its cell and row a's top
			// edge takes the panel background, also when clipped.
			tree.putClientProperty("JTree.drawCellBorders", Boolean.TRUE);
		});
		image = paint(tree, 200, 80);
		assertEquals(white, rgb(image, x, sep.y + sep.height / 2));
		assertEquals(UIManager.getColor("Panel.background").getRGB() & white, rgb(image, x, a.y));
		assertEquals(UIManager.getColor("Panel.background").getRGB() & white, rgb(paintRightPart(tree), 160, a.y));
	}

	/** A double click toggles a node, but not when forwarded through a tree-table renderer. */
	@Test
	public void clicksFromATreeTableRendererNeverToggle() throws Exception {
		// Row 1 is node a, which has a child; a press with click count 2 expands it in the plain
		// tree and leaves it collapsed in the renderer.
		for (final JTree tree : onEdt(() -> new JTree[] {new JTree(), new MTreeTableCellRenderer()})) {
			edt(() -> {
				final DefaultMutableTreeNode root = new DefaultMutableTreeNode("r"), a = new DefaultMutableTreeNode("a");
				a.add(new DefaultMutableTreeNode("x"));
				root.add(a);
				tree.setModel(new DefaultTreeModel(root));
				tree.setSize(200, 100);
				final Rectangle r = tree.getRowBounds(1);
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 3, r.y + 3, 2, false, MouseEvent.BUTTON1));
				assertEquals(!(tree instanceof MTreeTableCellRenderer), tree.isExpanded(1));
			});
		}
	}

	/** File-list cells are as wide as their content plus 4, right-aligned right to left, following the properties. */
	@Test
	public void fileListCellsAreAsWideAsTheirContent() throws Exception {
		final JList<String> list = onEdt(() -> new JList<String>(new String[] {"short", "a much longer entry"}));
		edt(() -> {
			list.setSelectionInterval(0, 1);
			list.putClientProperty("List.isFileList", Boolean.TRUE);
		});
		final int sel = list.getSelectionBackground().getRGB() & 0xFFFFFF, white = 0xFFFFFF;
		for (int i = 0; i < 2; i++) {
			final int row = i;
			// Expected width is the renderer's preferred width plus 4: with 30 that is 34, so left
			// to right x 33 is selected and x 35 white, right to left x 266 selected and x 264
			// white.
			final int cw = onEdt(() -> list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(row), row, true, false).getPreferredSize().width) + 4;
			final int y = list.getCellBounds(i, i).y + list.getCellBounds(i, i).height / 2;
			edt(() -> list.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT));
			BufferedImage image = paint(list, 300, 60);
			assertEquals(sel, rgb(image, cw - 1, y));
			assertEquals(white, rgb(image, cw + 1, y));
			edt(() -> list.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT));
			image = paint(list, 300, 60);
			assertEquals(sel, rgb(image, 300 - cw, y));
			assertEquals(white, rgb(image, 300 - cw - 2, y));
		}
		// The last pass left the list right to left, so selection colour at x 2 shows the row is
		// filled across its full width.
		edt(() -> list.putClientProperty("List.isFileList", Boolean.FALSE));
		assertEquals(sel, rgb(paint(list, 300, 60), 2, 5));
	}

	/** The focus frame surrounds the tree's lead row and the list's selected row only while each has focus. */
	@Test
	public void focusFrameFollowsFocusAndSelection() throws Exception {
		final JTree tree = onEdt(() -> new JTree());
		final JList<String> list = onEdt(() -> new JList<String>(new String[] {"one", "two", "three"}));
		final JTextField field = onEdt(() -> new JTextField(5));
		final JPanel panel = onEdt(() -> new JPanel());
		edt(() -> {
			// Selecting rows 1 and 2 makes row 2 the lead, the row the frame must surround.
			tree.setSelectionRows(new int[] {1, 2});
			list.setSelectedIndex(1);
			panel.add(tree);
			panel.add(list);
			panel.add(field);
		});
		waitFor(show(panel)::isActive);
		edt(tree::requestFocusInWindow);
		waitFor(tree::isFocusOwner);
		assertTrue(focusFrameAt(tree, tree.getRowBounds(2)));
		assertTrue(!focusFrameAt(tree, tree.getRowBounds(1)) && !focusFrameAt(list, list.getCellBounds(1, 1)));
		edt(list::requestFocusInWindow);
		waitFor(list::isFocusOwner);
		assertTrue(focusFrameAt(list, list.getCellBounds(1, 1)));
		assertTrue(!focusFrameAt(list, list.getCellBounds(0, 0)) && !focusFrameAt(tree, tree.getRowBounds(2)));
		edt(field::requestFocusInWindow);
		waitFor(field::isFocusOwner);
		assertTrue(!focusFrameAt(list, list.getCellBounds(1, 1)));
	}
}
