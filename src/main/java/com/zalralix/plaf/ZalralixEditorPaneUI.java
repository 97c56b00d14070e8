/*
 * Look-and-feel delegate for editor panes that sets the background, border and scroll-bar policy
 * from whether the pane is enabled and editable. installUI attaches focus, property and hierarchy
 * listeners, and each of them leads to updateDependentProperties or a repaint; uninstallUI
 * detaches them. The editorPane field is state shared between those two calls. When the pane is
 * the single view of a scroll pane, the border goes on the scroll pane and the pane itself gets
 * none.
 */
package com.zalralix.plaf;

import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJLookAndFeelUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIDefaults;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicEditorPaneUI;

/*
 * When the editor pane is in a scroll pane, the border is put on the scroll pane.
 */
public class ZalralixEditorPaneUI extends BasicEditorPaneUI {
	/**
	 * Kept so that uninstallUI can remove exactly the listeners installUI added.
	 */
	private FocusListener focusListener;
	private PropertyChangeListener propertyChangeListener;
	private HierarchyListener hierarchyListener;

	public static ComponentUI createUI(final JComponent c) {
		return new ZalralixEditorPaneUI();
	}


	public ZalralixEditorPaneUI() {
		super();
	}

	private final UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();
	private JEditorPane editorPane;

	// Check whether this editor pane is in a scroll pane
	private boolean isInScrollPane() {
		// True only when the pane is the sole child of a viewport whose parent is a JScrollPane; a
		// viewport with more than one child does not count.
		return editorPane != null
			&& editorPane.getParent() instanceof JViewport
			&& ((JViewport)editorPane.getParent()).getComponentCount() == 1
			&& editorPane.getParent().getParent() instanceof JScrollPane;
	}

	private void updateDependentProperties() {
		if(editorPane != null) {
			final boolean enabledAndEditable = editorPane.isEnabled() && editorPane.isEditable();
			if(isInScrollPane()) {
				final JScrollPane scrollPane = (JScrollPane)(editorPane.getParent().getParent());
				if(enabledAndEditable) {
					// new Color from getRGB gives a plain opaque Color with the default's red,
					// green and blue values, rather than the defaults object itself.
					editorPane.setBackground(new Color(uiDefaults.getColor("EditorPane.background").getRGB()));
					MJLookAndFeelUtil.setBorder(editorPane, null);
					MJLookAndFeelUtil.setBorder(scrollPane,uiDefaults.getBorder("EditorPane.border"));
					scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				} else {
					editorPane.setBackground(new Color(uiDefaults.getColor("EditorPane.inactiveBackground").getRGB()));
					MJLookAndFeelUtil.setBorder(editorPane, null);
					MJLookAndFeelUtil.setBorder(scrollPane,uiDefaults.getBorder("EditorPane.inactiveBorder"));
					// A disabled or read-only pane inside a scroll pane gets no scroll bars at
					// all, while an active one shows them as needed.
					scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
					scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
				}
			} else {
				if(enabledAndEditable) {
					editorPane.setBackground(new Color(uiDefaults.getColor("EditorPane.background").getRGB()));
				} else {
					editorPane.setBackground(new Color(uiDefaults.getColor("EditorPane.inactiveBackground").getRGB()));
				}
				// Outside a scroll pane the pane never carries a border, whether it is active or
				// not.
				MJLookAndFeelUtil.setBorder(editorPane, null);
			}
		}
	}

	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);
		editorPane = (JEditorPane)c;

		focusListener = new FocusListener() {


			private void repaintTextAreaOrScrollPane() {
				// Inside a scroll pane the repaint goes to the scroll pane, because that is where
				// the border is drawn.
				if(isInScrollPane()) {
					editorPane.getParent().getParent().repaint();
				} else {
					editorPane.repaint();

				}
			}

			@Override
			public void focusLost(final FocusEvent e) {
				repaintTextAreaOrScrollPane();
			}

			@Override
			public void focusGained(final FocusEvent e) {
				repaintTextAreaOrScrollPane();
			}
		};
		editorPane.addFocusListener(focusListener);
		propertyChangeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent e) {
				updateDependentProperties();
			}
		};
		// Only the enabled and editable properties rerun the update, since those are the two
		// inputs it reads.
		editorPane.addPropertyChangeListener("enabled", propertyChangeListener);
		editorPane.addPropertyChangeListener("editable", propertyChangeListener);
		hierarchyListener = new HierarchyListener() {

			@Override
			public void hierarchyChanged(final HierarchyEvent e) {
				// Only a parent change reruns the update, since moving into or out of a scroll
				// pane changes where the border belongs.
				if(e.getID()==HierarchyEvent.HIERARCHY_CHANGED && (e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 )
				{
					updateDependentProperties();
				}
			}
		};
		editorPane.addHierarchyListener(hierarchyListener);
		// Applied once here because no listener fires for the state the pane already has.
		updateDependentProperties();
	}

	@Override
	public void uninstallUI(final JComponent c) {

		// Relies on installUI having run on this instance; editorPane is cleared last so the
		// removals can still reach the pane.
		editorPane.removeHierarchyListener(hierarchyListener);
		hierarchyListener = null;

		editorPane.removePropertyChangeListener("editable", propertyChangeListener);
		editorPane.removePropertyChangeListener("enabled", propertyChangeListener);
		propertyChangeListener = null;


		editorPane.removeFocusListener(focusListener);
		focusListener = null;
		editorPane = null;
		super.uninstallUI(c);
	}

	@Override
	public void update(final Graphics graphics, final JComponent c) {
		// Turns on antialiasing in the graphics before the normal update paints the pane.
		MJGuiUtils.setAntiAliased(graphics);
		super.update(graphics, c);
	}

}
