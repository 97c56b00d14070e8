/*
 * A tree UI that sets its own cell renderer and paints extra focus and row decorations. installUI
 * adds a focus listener that repaints the whole tree and a selection listener that repaints only
 * the changed rows; uninstallUI removes both before the base teardown. update paints the tree,
 * then a focus frame around the lead selection row. paint can add cell frames and separator lines
 * to the rows inside the clip, each switched on by a tree client property.
 */
package com.zalralix.plaf;

import com.zalralix.util.MJComponentUtil;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.widgets.MTreeTableCellRenderer;
import com.zalralix.widgets.columnselector.MTreeNode;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIDefaults;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class ZalralixTreeUI extends BasicTreeUI
{
	private final UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();
	private FocusListener focusListener;
	private TreeSelectionListener selectionListener;
	/**
	 * returns a new instance of {@link ZalralixTreeUI}
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new ZalralixTreeUI();
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		final JTree tree = (JTree)c;
		tree.setCellRenderer(new ZalralixTreeCellRenderer());
		// repaint on every focus change so the focus frame is updated; uninstallUI removes this
		// listener and the selection listener below
		tree.addFocusListener(focusListener = new FocusListener() {				
			@Override
			public void focusLost(FocusEvent e) {
				tree.repaint();
			}				
			@Override
			public void focusGained(FocusEvent e) {
				tree.repaint();
			}});
		final TreeSelectionModel selectionModel = tree.getSelectionModel();
		if(selectionModel != null) {
			selectionModel.addTreeSelectionListener(selectionListener = new TreeSelectionListener() {
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					// The event lists both added and removed paths, so the old and the new
					// selected rows are both repainted.
					final TreePath[] pathes = e.getPaths();
					if(pathes != null) {
						for(TreePath tp : pathes) {
							final Rectangle r = tree.getPathBounds(tp);
							// Bounds are null for a path that is not shown, such as one under a
							// collapsed node, so there is nothing to repaint.
							if(r!=null) tree.repaint(r);
						}
					}				
				}});
		}
	}

	@Override
	public void uninstallUI(JComponent c) {
		c.removeFocusListener(focusListener);
		if(treeSelectionModel != null) {
			treeSelectionModel.removeTreeSelectionListener(selectionListener);
		}
		super.uninstallUI(c);
	}
	
	@Override
	public void update(final Graphics g, final JComponent c)
	{
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
		final JTree tree = (JTree)c;
		// The frame needs both focus and a selection, and the lead path can still be null, hence
		// the second check.
		if(MJComponentUtil.isFocused(tree) && tree.getSelectionCount() >= 1) {
			final TreePath lastPath = tree.getLeadSelectionPath();
			if(lastPath != null) {
				final Rectangle rb = tree.getPathBounds(lastPath);				
				if(rb != null) {
					ZalralixLookAndFeelUtil.paintFocus(g, rb);
				}
			}
		}
	}

	@Override
	public void paint(final Graphics g, final JComponent c)
	{
		super.paint(g, c);
		final JTree tree = (JTree)c;

		if(tree==null) return;

		final Object drawSeperator = tree.getClientProperty("JTree.drawSeperator");
		final Object drawGrid      = tree.getClientProperty("JTree.drawCellBorders");

		// Only the presence of each property matters; any non-null value turns the feature on.
		if(drawSeperator == null && drawGrid == null) {
			return;
		}

		final Rectangle clip= g.getClipBounds();

		// The top and bottom clip edges are mapped to rows, so only rows the clip touches are
		// visited; for example, with 20-pixel rows from y=0, a clip at y=40 with height 60 covers
		// rows 2 to 4.
		final int beginIndex = getRowForPath(tree, getClosestPathForLocation(tree, 0, clip.y));
		final int endIndex   = getRowForPath(tree, getClosestPathForLocation(tree, 0, clip.y+clip.height-1));		

		// A result of -1 means no row was found, for example in an empty tree.
		if (beginIndex<=-1) return;		
		if (endIndex<=-1) return;

		for(int i=beginIndex;i<=endIndex;i++){
			final TreePath path = getPathForRow(tree,i);
			final Object node = path.getLastPathComponent();

			if(path!=null){
				final Rectangle rb = getPathBounds(tree,path);
				if(drawGrid!=null){
					g.setColor(this.uiDefaults.getColor("Panel.background"));					
					// The frame runs from the row's left edge to the clip's right edge, so it
					// spans the visible width and not only the label.
					g.drawRect(rb.x,rb.y,clip.x+clip.width-rb.x-1,rb.height-1);
				}
				if(node instanceof MTreeNode && drawSeperator!=null && ((MTreeNode)node).isSeperator()){
					g.setColor(this.uiDefaults.getColor("Table.gridColor"));
					if(rb!=null){							
						// The separator sits at mid-height; a row at y=40 with height 20 gets its
						// line at y=50.
						final int ypos = rb.y+(rb.height/2);
						g.drawLine(rb.x,ypos,clip.x+clip.width,ypos);
					}
				}
			}
		}
	}

	@Override
	protected boolean isToggleEvent(MouseEvent event)
	{
		// events coming from a MTreeTableCellRenderer never toggle the node
		if(event.getSource() instanceof MTreeTableCellRenderer) {
			return false;
		}
		return super.isToggleEvent(event);
	}
}
