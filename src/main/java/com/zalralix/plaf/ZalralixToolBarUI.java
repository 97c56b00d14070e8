package com.zalralix.plaf;

import com.zalralix.javabeans.cellrenderer.JCellRendererPane;
import com.zalralix.javabeans.sirius.button.JToolbarRolloverButton;
import com.zalralix.javabeans.sirius.toolbar.JToolbarAppletBackground;
import com.zalralix.javabeans.sirius.toolbar.JToolbarBackground;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MThisPlatform;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * <p>
 * This painter is used to paint toolbars in Zalralix native client where the toolbar may sometimes be directly attached
 * directly to the background.
 * </p>
 */
public final class ZalralixToolBarUI extends BasicToolBarUI
{
	/**
	 * This pane is added to and removed from the toolbar during painting, which is why the border
	 * setters below must skip it.
	 */
	private final CellRendererPane cellRendererPane = new JCellRendererPane();
		
	private final JComponent toolbarBackGround = new JToolbarBackground();
	private final JComponent toolbarAppletBackGround = new JToolbarAppletBackground();
	private final JComponent toolbarRolloverButtonBorder = new JToolbarRolloverButton();

	/**
	 * returns a new instance of {@link ZalralixToolBarUI}
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new ZalralixToolBarUI();
	}

	/**
	 * <p>
	 * Within the toolbar, a few subcomponents can be painted with roll-over borders depending on the mouse over is over them. Here
	 * the border of the component is removed and a button's own border painting is turned off.
	 * </p>
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
	@Override
	protected void setBorderToNonRollover(final Component c)
	{
		// never set border of the renderer pane
		if(c != this.cellRendererPane) {
			((JComponent) c).setBorder(null);
			((JComponent) c).setOpaque(false);

			// Turning off the button's own border painting sends the button UI into its borderless
			// branch, where the look and feel draws the rollover frame itself.
			if(c instanceof AbstractButton) {
				((AbstractButton) c).setBorderPainted(false);
			}
		}
	}
	@Override
	protected void setBorderToRollover(final Component c)
	{
		// never set border of the renderer pane
		if(c != this.cellRendererPane) {
			((JComponent) c).setBorder(null); // do NOT set a border: toolbar-buttons in rollover state get the rollover-border painted by the L&F
			((JComponent) c).setOpaque(false);
			
			if(c instanceof AbstractButton) {
				((AbstractButton) c).setRolloverEnabled(true); // do NOT set the rollover border manually to a border
				((AbstractButton) c).setBorderPainted(false);
				// Enabling rollover changes the button's reported sizes, since rollover buttons
				// add extra insets, so the toolbar must be laid out again.
				this.toolBar.revalidate();
			}
		}
	}
	@Override
	protected void setBorderToNormal(Component c)
	{
		// never set border of the renderer pane
		if(c != this.cellRendererPane) {
			((JComponent) c).setBorder(null);
			((JComponent) c).setOpaque(false);

			if(c instanceof AbstractButton) {
				((AbstractButton) c).setBorderPainted(false);
			}
		}
	}
	
	@Override
	public void update(final Graphics g, final JComponent c)
	{
		MJGuiUtils.setAntiAliased(g);
		
		super.update(g, c);
	}

	private boolean isTopMostComponentInRoot(final JComponent c) {
		final Component root = SwingUtilities.getRoot(c);
		if(root != null && root.getLocationOnScreen() != null) {
			// True only when the component's top edge sits at y 0 of its root window; both
			// components must be showing on screen for the location calls.
			return c != null && c.getLocationOnScreen() != null && SwingUtilities.convertPoint(c, 0, 0, root).y == 0;
		}
		return false;
	}
	
	@Override
	public void paint(final Graphics g, final JComponent c) {
		// The superclass paint runs first, so the background image is painted over whatever it
		// drew.
		super.paint(g, c);
		if(c.isOpaque()) {
			/* p.s.: a way to paint directly on a background rather than on a background with an opaque grey component
			 *       we should ask the (parent?) parent of the toolbar to paint children from.
			 *       
			 *       Examine View.paint(Graphics g, Shape allocation) - it does paint children.
			 */
			
			// paint background
			
			/* add, paint and remove the new background */
			c.add(this.cellRendererPane);					
			// An applet toolbar at the very top of its root gets the applet background; everything
			// else gets the normal toolbar background.
			this.cellRendererPane.paintComponent(g, 
												 MThisPlatform.getThisPlatform().isApplet() && isTopMostComponentInRoot(c)
												 ? this.toolbarAppletBackGround
												 : this.toolbarBackGround, 
												 c, 
												 0, 
												 0,
												 c.getWidth(), 
												 c.getHeight(), 
												 true);								
			c.remove(this.cellRendererPane);			
		}		
	}
}
