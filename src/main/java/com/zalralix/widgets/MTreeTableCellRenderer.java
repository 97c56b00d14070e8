package com.zalralix.widgets;

import javax.swing.JTree;

/**
 * The tree a tree table paints its tree column with; mouse events the table forwards to it come
 * from this tree.
 */
public class MTreeTableCellRenderer extends JTree {
}
