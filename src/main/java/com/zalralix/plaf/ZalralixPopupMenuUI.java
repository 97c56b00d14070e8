/*
 * Closes a popup menu once its owning window loses the user's attention, and adds a
 * scrollable-menu helper to the popup. installUI attaches one PopupMenuListener per popup. When
 * the popup is about to show, that listener finds the root window and hooks window, component and
 * (on Mac OS X) menu-bar change listeners. Any of those events runs cancelPopup, which hides the
 * popup and unhooks them. Hiding or cancelling the popup also unhooks them, so they live only
 * while the popup is shown.
 */
package com.zalralix.plaf;

import com.zalralix.util.MThisPlatform;
import com.zalralix.util.menu.MJScrollableMenuUtils;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

/**
 * Help PopupMenu to close down properly: while the popup is visible, it is hidden and its listeners are removed when the root window
 * is deactivated, iconified, closed, moved, resized or hidden, or (on Mac OS X) when a menu of the root's menu bar changes state.
 */
public class ZalralixPopupMenuUI extends BasicPopupMenuUI {

	/**
	 * A new instance per component, because each one keeps its own popup listener and scrollable
	 * helper.
	 */
	@SuppressWarnings("unused")
	public static ComponentUI createUI(JComponent c) {
		return new ZalralixPopupMenuUI();
	}

	/**
	 * Both fields are set by installUI only when the component is a JPopupMenu, and uninstallUI
	 * clears them.
	 */
	private MJScrollableMenuUtils.MJScrollablePopupMenu scrollablePopupMenu;
	private PopupMenuListener popupMenuListener;

	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);

		if(c instanceof JPopupMenu) {
			final JPopupMenu jPopupMenu = (JPopupMenu)c;

			jPopupMenu.addPopupMenuListener(popupMenuListener = new PopupMenuListener() {
				// Makes cancelPopup act at most once per showing. uninstallListeners sets it and
				// the end of installListeners clears it.
				private boolean cancelPopupCalled = false;
				// Menus that received changeListener, remembered so uninstallListeners removes the
				// listener from exactly those menus even if the menu bar changed meanwhile.
				final HashSet<JMenu> menusOfMenuBarOfRoot = new HashSet<JMenu>();

				private void cancelPopup() {
					if(!this.cancelPopupCalled) {
						this.cancelPopupCalled = true;
						// The flag is set before hiding, so events raised by hiding cannot
						// re-enter. setVisible(false) fires popupMenuWillBecomeInvisible, which
						// already runs uninstallListeners. Repeating it below does nothing,
						// because removing an absent AWT listener is a no-op and the menu set is
						// already empty.
						jPopupMenu.setVisible(false);
						uninstallListeners();
					}
				}

				private final ChangeListener changeListener = new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						cancelPopup();
					}
				};

				private final WindowListener windowListener = new WindowListener() {
					@Override
					public void windowActivated(WindowEvent e) {}

					@Override
					public void windowClosed(WindowEvent e) {
						cancelPopup();
					}

					@Override
					public void windowClosing(WindowEvent e) {
						cancelPopup();
					}

					@Override
					public void windowDeactivated(WindowEvent e) {
						cancelPopup();
					}

					@Override
					public void windowDeiconified(WindowEvent e) {}

					@Override
					public void windowIconified(WindowEvent e) {
						cancelPopup();
					}

					@Override
					public void windowOpened(WindowEvent e) {}
				};

				private final ComponentListener componentListener = new ComponentListener() {
					@Override
					public void componentHidden(ComponentEvent e) {
						cancelPopup();
					}

					@Override
					public void componentMoved(ComponentEvent e) {
						cancelPopup();
					}

					@Override
					public void componentResized(ComponentEvent e) {
						cancelPopup();
					}

					@Override
					public void componentShown(ComponentEvent e) {}
				};

				// Finds the window the popup belongs to. For a popup shown from a button inside a
				// JFrame, getRoot of the invoker returns that JFrame. It returns null when neither
				// route yields a root, and installListeners and uninstallListeners then do
				// nothing.
				private Component getRoot() {
					Component instigator = jPopupMenu.getInvoker();
					if(instigator != null) {
						return SwingUtilities.getRoot(instigator);
					}

					// Without an invoker, use the owner of the popup's own window
					Component rootPopup = SwingUtilities.getRoot(jPopupMenu);

					if(rootPopup instanceof Window) {
						return ((Window)rootPopup).getOwner();
					}

					return null;
				}

				private void installListeners() {
					Component root = getRoot();
					// Listeners go only on a Window, so an applet root or a null root leaves the
					// popup without auto-close.
					if(root instanceof Applet || !(root instanceof Window)) {
						return;
					}

					((Window)root).addWindowListener(this.windowListener);
					root.addComponentListener(this.componentListener);

					// On Mac OS X, a state change of any menu-bar menu, such as opening it, also
					// hides this popup.
					if(MThisPlatform.getThisPlatform().isMacOSX()) {
						if(root instanceof JFrame) {
							JMenuBar jMenuBar = ((JFrame)root).getJMenuBar();
							if(jMenuBar != null) {
								int menuCount = jMenuBar.getMenuCount();
								for(int i = 0; i < menuCount; i++) {
									JMenu jMenu = jMenuBar.getMenu(i);
									if(jMenu != null) {
										jMenu.addChangeListener(this.changeListener);
										this.menusOfMenuBarOfRoot.add(jMenu);
									}
								}
							}
						}
					}

					// Cleared last, so cancelPopup becomes active only after every listener is
					// attached.
					this.cancelPopupCalled = false;
				}

				private void uninstallListeners() {
					// Set first, so cancelPopup ignores any event raised during removal.
					this.cancelPopupCalled = true;
					Component root = getRoot();
					if(root instanceof Applet || !(root instanceof Window)) {
						return;
					}

					if(MThisPlatform.getThisPlatform().isMacOSX()) {
						if(!this.menusOfMenuBarOfRoot.isEmpty()) {
							for(JMenu jMenu:this.menusOfMenuBarOfRoot) {
								jMenu.removeChangeListener(this.changeListener);
							}
							this.menusOfMenuBarOfRoot.clear();
						}
					}
					root.removeComponentListener(this.componentListener);
					((Window)root).removeWindowListener(this.windowListener);
				}

				// Cancelling and hiding both end the showing, so both detach the listeners.
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					uninstallListeners();
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					uninstallListeners();
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					// Listeners are attached per showing, so a root window that changes between
					// showings is picked up.
					installListeners();
				}

			});
			// Created after the popup listener; uninstallUI tears it down first.
			this.scrollablePopupMenu = new MJScrollableMenuUtils.MJScrollablePopupMenu(jPopupMenu);
			this.scrollablePopupMenu.installMenu();
		}
	}

	@Override
	public void uninstallUI(JComponent c) {
		// Relies on installUI having received a JPopupMenu, since it uses both fields and casts c.
		this.scrollablePopupMenu.uninstallMenu();
		this.scrollablePopupMenu = null;
		((JPopupMenu)c).removePopupMenuListener(this.popupMenuListener);
		this.popupMenuListener = null;
		super.uninstallUI(c);
	}
}
