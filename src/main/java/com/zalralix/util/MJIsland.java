package com.zalralix.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A collapsible titled panel, styled by the "IslandUI" delegate. Its border leaves room at the
 * top for the title strip; a click on the strip opens or closes the island, and a closed island
 * hides its children. An island starts open.
 */
public class MJIsland extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Must match the "IslandUI" key that the look and feel installs.
	 */
	private static final String uiClassID = "IslandUI";

	/**
	 * Stands, inside an island, for a component outside it: the island leaves the points over it
	 * to the component beneath.
	 */
	public static class MJIslandProxy extends JComponent {
		private static final long serialVersionUID = 1L;
	}

	/*
	 * The UI sets the icons, the title font and the title colour while the JPanel constructor
	 * installs it, so these fields have no initializers that would overwrite its values.
	 */
	private Icon openIcon;
	private Icon closeIcon;
	private Icon downIcon;
	private Font titleFont;
	private Color titleColor;

	private String title;
	private boolean titleVisible = true;
	private boolean open = true;
	/**
	 * True from a press on the title strip until the release.
	 */
	private boolean titlePressed = false;
	/**
	 * The children that closing hid, shown again on opening.
	 */
	private final List<Component> hiddenChildren = new ArrayList<Component>();

	public MJIsland() {
		this("");
	}

	public MJIsland(final String title) {
		this.title = title;
		// Added after the JPanel constructor has installed the UI.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// Only a left press inside the strip arms the click.
				if(SwingUtilities.isLeftMouseButton(e) && isInTitleStrip(e.getY())) {
					titlePressed = true;
					repaint();
				}
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				if(titlePressed) {
					titlePressed = false;
					// Releasing outside the strip, or outside the island, cancels the toggle but
					// still clears the press.
					if(contains(e.getX(), e.getY()) && isInTitleStrip(e.getY())) {
						setOpen(!open);
					}
					repaint();
				}
			}
		});
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * The strip the UI keeps for the title: the title height, when visible, plus 4 pixels.
	 */
	private boolean isInTitleStrip(final int y) {
		// titleFont must already be set by the UI. For example, a title height of 16 gives a strip
		// from y 0 to 19.
		final int titleHeight = titleVisible ? getFontMetrics(titleFont).getHeight() : 0;
		return y >= 0 && y < titleHeight + 4;
	}

	/**
	 * Children added while the island is closed are hidden until it opens.
	 */
	@Override
	protected void addImpl(final Component component, final Object constraints, final int index) {
		super.addImpl(component, constraints, index);
		// A child added hidden is not recorded, so opening leaves it hidden.
		if(!open && component.isVisible()) {
			component.setVisible(false);
			hiddenChildren.add(component);
		}
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Closing hides the visible children, opening shows again those that closing hid.
	 */
	public void setOpen(final boolean open) {
		if(this.open != open) {
			this.open = open;
			if(open) {
				for(final Component child : hiddenChildren) {
					// A child removed while the island was closed is not shown again.
					if(child.getParent() == this) {
						child.setVisible(true);
					}
				}
				hiddenChildren.clear();
			} else {
				for(final Component child : getComponents()) {
					// Only visible children are hidden, so a child the caller hid stays hidden
					// after reopening.
					if(child.isVisible()) {
						child.setVisible(false);
						hiddenChildren.add(child);
					}
				}
			}
			// Hidden children take no space, so the layout must run again.
			revalidate();
			repaint();
		}
	}

	/**
	 * Opens every island that holds the component, so that the component can be seen.
	 */
	public static void openIsland(final Component component) {
		// Starts at the parent, so the component itself is not opened even if it is an island.
		// Every enclosing island, out to the top, is opened.
		for(Component parent = component.getParent(); parent != null; parent = parent.getParent()) {
			if(parent instanceof MJIsland) {
				((MJIsland)parent).setOpen(true);
			}
		}
	}

	/**
	 * The down icon while the title is pressed, else the open icon while open and the close icon
	 * while closed.
	 */
	public Icon getCurrentIcon() {
		if(titlePressed) {
			return downIcon;
		} else {
			return open ? openIcon : closeIcon;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
		repaint();
	}

	public boolean isTitleVisible() {
		return titleVisible;
	}

	public void setTitleVisible(final boolean titleVisible) {
		this.titleVisible = titleVisible;
		repaint();
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public void setTitleFont(final Font titleFont) {
		this.titleFont = titleFont;
		repaint();
	}

	public Color getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(final Color titleColor) {
		this.titleColor = titleColor;
		repaint();
	}

	public void setOpenIcon(final Icon openIcon) {
		this.openIcon = openIcon;
		repaint();
	}

	public void setCloseIcon(final Icon closeIcon) {
		this.closeIcon = closeIcon;
		repaint();
	}

	public void setDownIcon(final Icon downIcon) {
		this.downIcon = downIcon;
		repaint();
	}

}
