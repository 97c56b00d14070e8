package com.zalralix.plaf;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The renderer ZalralixTreeUI gives every tree; it draws no focus frame of its own, as
 * ZalralixTreeUI.update paints one round the lead row.
 */
public class ZalralixTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
		// The tree's hasFocus is dropped, so this renderer never draws a focus border.
		return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, false);
	}

}
