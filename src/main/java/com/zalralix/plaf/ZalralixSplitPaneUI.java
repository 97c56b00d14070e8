/*
 * Split pane with continuous layout, antialiased painting and a divider drawn by a project
 * splitter graphic. The divider holds either a horizontal or a vertical splitter child, chosen
 * from the pane's orientation. It resizes that child to fill itself whenever the divider is
 * resized or the orientation changes. The divider creates the orientation listener and uninstallUI
 * removes it.
 */
package com.zalralix.plaf;

import com.zalralix.javabeans.sirius.horizontalsplitter.JHorizontalSplitter;
import com.zalralix.javabeans.sirius.verticalsplitter.JVerticalSplitter;
import com.zalralix.util.MJGuiUtils;

import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public final class ZalralixSplitPaneUI extends BasicSplitPaneUI {

	public static ComponentUI createUI(JComponent component) {
		return new ZalralixSplitPaneUI();
	}

	private PropertyChangeListener orientationListener;

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// Set after super.installUI so it wins over the default; the children are relaid out while
		// the divider is dragged.
		splitPane.setContinuousLayout(true);
	}

	@Override
	public void uninstallUI(JComponent c) {
		c.removePropertyChangeListener(JSplitPane.ORIENTATION_PROPERTY, orientationListener);
		super.uninstallUI(c);
	}

	@Override
	public BasicSplitPaneDivider createDefaultDivider() {
		return new BasicSplitPaneDivider(this) {

			private final JComponent horizontalSplitter = new JHorizontalSplitter();
			private final JComponent verticalSplitter = new JVerticalSplitter();

			{
				// Null colours make the divider take its parent's background and foreground.
				setBackground(null);
				setForeground(null);

				// The splitters only draw; disabled and not requesting focus, they take no focus
				// when clicked.
				horizontalSplitter.setEnabled(false);
				horizontalSplitter.setRequestFocusEnabled(false);

				verticalSplitter.setEnabled(false);
				verticalSplitter.setRequestFocusEnabled(false);

				updateSplitterBackground();
				updateSplitterBackgroundSize();
				addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						updateSplitterBackgroundSize();
					}
				});

				// Changing orientation swaps which splitter graphic is shown; uninstallUI removes
				// the listener.
				ZalralixSplitPaneUI.this.getSplitPane().addPropertyChangeListener(JSplitPane.ORIENTATION_PROPERTY, orientationListener = new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						updateSplitterBackground();
						updateSplitterBackgroundSize();
					}
				});
			}

			private void updateSplitterBackground() {
				// A VERTICAL_SPLIT stacks the children top and bottom, so its divider is a
				// horizontal bar and shows horizontalSplitter. HORIZONTAL_SPLIT shows
				// verticalSplitter. The other graphic is removed first, so only one is ever a
				// child.
				switch(splitPane.getOrientation()) {
				case JSplitPane.VERTICAL_SPLIT:
					if(verticalSplitter.getParent() == this) {
						remove(verticalSplitter);
					}
					add(horizontalSplitter);
					break;
				case JSplitPane.HORIZONTAL_SPLIT:
					if(horizontalSplitter.getParent() == this) {
						remove(horizontalSplitter);
					}
					add(verticalSplitter);
					break;
				}
			}

			private void updateSplitterBackgroundSize() {
				switch(splitPane.getOrientation()) {
				case JSplitPane.VERTICAL_SPLIT:
					// Positioned by hand at the divider's origin and sized to cover the whole
					// divider; validate then lays out the splitter's own children.
					horizontalSplitter.setLocation(0, 0);
					horizontalSplitter.setSize(this.getSize());
					horizontalSplitter.validate();
					break;
				case JSplitPane.HORIZONTAL_SPLIT:
					verticalSplitter.setLocation(0, 0);
					verticalSplitter.setSize(getSize());
					verticalSplitter.validate();
					break;
				}
			}

			@Override
			protected JButton createLeftOneTouchButton() {
				// Returning null means no one-touch arrow buttons are built, even when the pane is
				// one-touch expandable.
				return null;
			}

			@Override
			protected JButton createRightOneTouchButton() {
				return null;
			}
		};
	}

	@Override
	public void update(Graphics g, JComponent c) {
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}
}
