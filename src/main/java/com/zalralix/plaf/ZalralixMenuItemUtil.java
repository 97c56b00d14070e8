/*
 * Manages Swing menu mnemonics. On Mac OS X every mnemonic and underline is cleared. Elsewhere, an
 * item without a mnemonic takes the first letter of its text, and a top-level menu in the menu bar
 * of the active window shows its underline only while Alt is held. One lock guards the static
 * state: a toolkit key listener tracks Alt, a hierarchy listener keeps a weak set of showing
 * menus, and an active-window listener refreshes them. addAltKeyMenuRepainter builds this state
 * for the first menu, and removeAltKeyMenuRepainter tears it down after the last.
 */
package com.zalralix.plaf;

import com.zalralix.util.MJWindowUtil;
import com.zalralix.util.MStringUtil;
import com.zalralix.util.MThisPlatform;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class ZalralixMenuItemUtil {
  /**
   * Client property key that keeps the displayed-mnemonic index while the underline is hidden, so
   * holding Alt can show it again at the same place.
   */
  private static final String DISPLAYED_MNENOMIC_INDEX = "com.zalralix.displayedmnenomicindex";

  /**
   * Weak set key for a menu. A reference whose menu has been collected equals only itself, so the
   * cleanup sets can still remove it by identity.
   */
  private static class ZalralixMenuWeakReference {

    private final WeakReference<JMenu> menuReference;
    private final int menuHashCode;

    public ZalralixMenuWeakReference(final JMenu menu) {
      this.menuReference = new WeakReference<JMenu>(menu);
      // The identity hash is captured now because get() returns null after collection, and the
      // hash must stay the same for HashSet removal.
      this.menuHashCode = System.identityHashCode(menu);
    }

    public JMenu get() {
      return this.menuReference.get();
    }

    @Override
    public int hashCode() {
      return this.menuHashCode;
    }

    @Override
    public boolean equals(final Object obj) {
      if(obj == this) {
        return true;
      } else if(obj instanceof ZalralixMenuWeakReference) {
        final JMenu menu = ((ZalralixMenuWeakReference)obj).menuReference.get();
        if(menu != null) {
          return menu == this.menuReference.get();
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
  }

  /**
   * True only when the item sits directly in a JMenuBar whose root is the active Window. A null
   * root, an applet root or a root of any other type gives false.
   */
  private static boolean isInActiveJMenuBar(final JMenuItem item) {
    if(item != null) {
      final Container parent = item.getParent();
      if(parent instanceof JMenuBar) {
        final Component root = SwingUtilities.getRoot(parent);
        if(root != null) {
          if(root instanceof Window) {
            /* Application is active, we will show the mnemonics */
            return ((Window)root).isActive();
          } else if(root instanceof Applet) {
            /* Mnemonics are not shown in applets */
            return false;
          }
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
    return false;
  }

  private static void clearMenuItemMnenomic(final JMenuItem item) {
    if(item != null) {
      if(item.getMnemonic() != 0) {
        item.setMnemonic('\0');
      }
      if(item.getDisplayedMnemonicIndex() != -1) {
        item.setDisplayedMnemonicIndex(-1);
      }
    }
  }

  /**
   * Tests one flag bit in the key code, so a mnemonic that is not a letter is still kept when this
   * bit is set.
   */
  private static boolean isExtendedKeyCode(final int keyCode) {
    return ((keyCode & 0x01000000) != 0);
  }

  /**
   * Does nothing unless the item is visible, showing and displayable. Empty text, or a mnemonic
   * that is neither a letter nor flagged, clears both mnemonic and underline. A menu in the active
   * menu bar that is not being newly shown gets its underline from the Alt state. Any other item
   * has its underline hidden, and the index is saved for later.
   */
  private static void updateMenuItemMnenomic(final JMenuItem item, final boolean isMenu, final boolean altDown, final boolean showingChanged) {
    if(item != null && item.isVisible() && item.isShowing() && item.isDisplayable()) {
      final String text = item.getText();
      if(text != null && text.length() > 0) {
        if(item.getMnemonic() <= 0) {
          // When no mnemonic is set, the first character becomes the mnemonic, but only if it is a
          // letter.
          final int mnemonic = MStringUtil.getCharacterAt(text, 0);
          if(Character.isLetter(mnemonic)) {
            if(item.getMnemonic() != mnemonic) {
              item.setMnemonic(mnemonic);
            }
          }
        }

        final int mnemonic = item.getMnemonic();
        if(Character.isLetter(mnemonic) || isExtendedKeyCode(mnemonic)) {

          final int displayedIndex = item.getDisplayedMnemonicIndex();

          // showingChanged is true only for hierarchy showing events, which always go to the
          // hiding branch; key and property refreshes pass false.
          if(isMenu && !showingChanged && isInActiveJMenuBar(item)) {
            final Object indexObject = item.getClientProperty(DISPLAYED_MNENOMIC_INDEX);

            // With no saved index the underline goes under index 0, which matches the default
            // mnemonic taken from the first character.
            final int mnenomicIndex = indexObject instanceof Integer ? ((Integer)indexObject).intValue() : 0;

            // Example: with Alt down and a saved index of 2, the underline goes to index 2; when
            // Alt is released, it goes to -1 and is hidden.
            final int currentDisplayedIndex = (altDown ? mnenomicIndex : -1);

            if(displayedIndex != currentDisplayedIndex) {
              item.setDisplayedMnemonicIndex(currentDisplayedIndex);
            }
          } else if(displayedIndex != -1) {
            /* Hide the displayed mnemonic, remembering its index */
            item.putClientProperty(DISPLAYED_MNENOMIC_INDEX, displayedIndex);
            // This fires the item's displayedMnemonicIndex listener, whose re-entry flag stops it
            // from recursing when the change started there.
            item.setDisplayedMnemonicIndex(-1);
          }
        } else {
          clearMenuItemMnenomic(item);
        }
      } else {
        clearMenuItemMnenomic(item);
      }
    }
  }

  /**
   * Guards every static field below. Every non-Mac update runs while holding it, and nesting is
   * safe because synchronized is reentrant.
   */
  private static final Object AltKeyAWTEventListenerLock = new Object();

  private static AWTEventListener AltKeyMenuAWTEventListener = null;
  private static HierarchyListener AltKeyMenuHierachyListener = null;
  private static HierarchyListener AltKeyMenuItemHierachyListener = null;
  private static PropertyChangeListener AltKeyPropertyChangeListener = null;
  /**
   * Showing menus to refresh when Alt changes. It exists only between the first registration and
   * the last removal.
   */
  private static Set<ZalralixMenuWeakReference> AltKeyRepaintMenus = null;
  /**
   * Every menu registered and not yet removed, showing or not, held weakly; the global listeners
   * stay while one is left.
   */
  private static Set<JMenu> AltKeyRegisteredMenus = null;
  /**
   * The Alt state last acted on. It is null until the first key event, so that first press or
   * release always triggers a refresh.
   */
  private static Boolean wasAltDown = null;
  /**
   * The most recent Alt state from key events. Property listeners read it under the lock.
   */
  private static boolean isAltDown = false;

  /**
   * On Mac the listener clears the mnemonic whenever the mnemonic or the displayed index changes.
   * Elsewhere the rule is applied once at once, then again on text or index changes. The returned
   * listener must be given to removeMenuItemPropertyListener.
   */
  private static PropertyChangeListener createMenuItemMnenomicPropertyListener(final JMenuItem item, final boolean isMenu) {
    if(item != null) {
      if(MThisPlatform.getThisPlatform().isMacOSX()) {
        final PropertyChangeListener listener = new PropertyChangeListener() {
          private boolean inPropertyChange = false;

          @Override
          public void propertyChange(final PropertyChangeEvent evt) {
            // Clearing fires property changes on this same listener, so the flag stops the nested
            // call from clearing again.
            if(!this.inPropertyChange) {
              final boolean oldInPropertyChange = this.inPropertyChange;
              try {
                this.inPropertyChange = true;
                /* Always disable menu item mnemonics on Mac OS X */
                clearMenuItemMnenomic(item);
              } finally {
                this.inPropertyChange = oldInPropertyChange;
              }
            }
          }
        };
        item.addPropertyChangeListener("mnemonic", listener);
        item.addPropertyChangeListener("displayedMnemonicIndex", listener);
        return listener;
      } else {
        final PropertyChangeListener listener = new PropertyChangeListener() {
          private boolean inPropertyChange = false;

          @Override
          public void propertyChange(final PropertyChangeEvent evt) {
            if(!this.inPropertyChange) {
              final boolean oldInPropertyChange = this.inPropertyChange;
              try {
                this.inPropertyChange = true;
                synchronized(AltKeyAWTEventListenerLock) {
                  updateMenuItemMnenomic(item, isMenu, isAltDown, false);
                }
              } finally {
                this.inPropertyChange = oldInPropertyChange;
              }
            }
          }
        };
        synchronized(AltKeyAWTEventListenerLock) {
          updateMenuItemMnenomic(item, isMenu, isAltDown, false);
        }
        item.addPropertyChangeListener("text", listener);
        item.addPropertyChangeListener("displayedMnemonicIndex", listener);
        return listener;
      }
    } else {
      return null;
    }
  }

  public static PropertyChangeListener createMenuItemMnenomicPropertyListener(final JMenuItem item) {
    return createMenuItemMnenomicPropertyListener(item, false);
  }

  public static PropertyChangeListener createMenuMnenomicPropertyListener(final JMenu item) {
    return createMenuItemMnenomicPropertyListener(item, true);
  }

  /**
   * The property names must match those used at creation on the same platform, or the listener
   * stays attached.
   */
  public static void removeMenuItemPropertyListener(final JMenuItem item, final PropertyChangeListener listener) {
    if(item != null && listener != null) {
      if(MThisPlatform.getThisPlatform().isMacOSX()) {
        item.removePropertyChangeListener("displayedMnemonicIndex", listener);
        item.removePropertyChangeListener("mnemonic", listener);
      } else {
        item.removePropertyChangeListener("displayedMnemonicIndex", listener);
        item.removePropertyChangeListener("text", listener);
      }
    }
  }

  /**
   * One hierarchy listener is shared by all items and created on first use. When an item starts
   * showing, its underline is hidden through the showingChanged path.
   */
  public static void addAltKeyMenuItemHierachyListener(final JMenuItem item) {
    if(!MThisPlatform.getThisPlatform().isMacOSX()) {
      synchronized(AltKeyAWTEventListenerLock) {
        if(item != null) {
          if(AltKeyMenuItemHierachyListener == null) {
            AltKeyMenuItemHierachyListener = new HierarchyListener() {

              @Override
              public void hierarchyChanged(final HierarchyEvent e) {
                synchronized(AltKeyAWTEventListenerLock) {
                  if(e.getID() == HierarchyEvent.HIERARCHY_CHANGED) {
                    if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                      final Component component = e.getComponent();
                      if(component instanceof JMenuItem) {
                        final JMenuItem item = (JMenuItem)component;
                        if(item.isShowing()) {
                          updateMenuItemMnenomic(item, false, false, true);
                        }
                      }
                    }
                  }
                }
              }

            };
          }
        }
        // Removing first means repeated calls leave exactly one registration, since Component
        // accepts duplicate listeners.
        item.removeHierarchyListener(AltKeyMenuItemHierachyListener);
        item.addHierarchyListener(AltKeyMenuItemHierachyListener);
      }
    }
  }

  /**
   * Only detaches the shared listener from this item; the listener itself stays for later items.
   */
  public static void removeAltKeyMenuItemHierachyListener(final JMenuItem item) {
    if(item != null && !MThisPlatform.getThisPlatform().isMacOSX()) {
      synchronized(AltKeyAWTEventListenerLock) {
        if(item != null && AltKeyMenuItemHierachyListener != null) {
          item.removeHierarchyListener(AltKeyMenuItemHierachyListener);
        }
      }
    }
  }

  /**
   * The first call builds the sets and the key, hierarchy and active-window listeners. Every call
   * then attaches the hierarchy listener to the menu and records the menu as registered.
   */
  public static void addAltKeyMenuRepainter(final JMenu menu) {
    if(menu != null && !MThisPlatform.getThisPlatform().isMacOSX()) {

      synchronized(AltKeyAWTEventListenerLock) {

        /* Create the AWT event listener */
        if(AltKeyMenuAWTEventListener == null) {

          AltKeyRepaintMenus = new HashSet<ZalralixMenuWeakReference>();
          AltKeyRegisteredMenus = Collections.newSetFromMap(new WeakHashMap<JMenu, Boolean>());

          AltKeyMenuAWTEventListener = new AWTEventListener() {

            @Override
            public void eventDispatched(final AWTEvent event) {
              synchronized(AltKeyAWTEventListenerLock) {
                // After teardown the sets are null, so an event still in flight must stop here.
                if(AltKeyMenuAWTEventListener != null) {
                  /* Check for key change */
                  if(event instanceof KeyEvent) {
                    final KeyEvent keyEvent = (KeyEvent)event;
                    switch (keyEvent.getID()) {
                      case KeyEvent.KEY_PRESSED:
                      case KeyEvent.KEY_RELEASED:
                        isAltDown = keyEvent.isAltDown();
                        // Refreshes only on a change of Alt state. Holding Alt while pressing
                        // other keys reports true each time and does nothing.
                        if(wasAltDown == null || !wasAltDown.equals(isAltDown)) {
                          wasAltDown = isAltDown;
                          // Collected menus are gathered apart and removed after the loop, because
                          // removing from a HashSet while iterating it throws
                          // ConcurrentModificationException.
                          final Set<ZalralixMenuWeakReference> cleanUpSet = new HashSet<ZalralixMenuWeakReference>();
                          for(final ZalralixMenuWeakReference menuRef : AltKeyRepaintMenus) {
                            final JMenu menu = menuRef.get();
                            if(menu != null) {
                              updateMenuItemMnenomic(menu, true, isAltDown, false);
                            } else {
                              cleanUpSet.add(menuRef);
                            }
                          }
                          AltKeyRepaintMenus.removeAll(cleanUpSet);
                        }
                        break;
                    }
                  }
                }
              }
            }
          };
          // KEY_EVENT_MASK lets the listener see key events for the whole application, whatever
          // component has focus.
          Toolkit.getDefaultToolkit().addAWTEventListener(AltKeyMenuAWTEventListener, AWTEvent.KEY_EVENT_MASK);

          AltKeyMenuHierachyListener = new HierarchyListener() {

            @Override
            public void hierarchyChanged(final HierarchyEvent e) {
              synchronized(AltKeyAWTEventListenerLock) {
                if(AltKeyMenuAWTEventListener != null) {
                  if(e.getID() == HierarchyEvent.HIERARCHY_CHANGED) {
                    if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                      final Component component = e.getComponent();
                      if(component instanceof JMenu) {
                        final JMenu menu = (JMenu)component;
                        // A menu that starts showing joins the refresh set with its underline
                        // hidden. A menu that stops showing leaves the set, which works because
                        // its referent is still alive for equals.
                        if(menu.isShowing()) {
                          /* Remember this component */
                          AltKeyRepaintMenus.add(new ZalralixMenuWeakReference(menu));
                          updateMenuItemMnenomic(menu, true, isAltDown, true);
                        } else {
                          AltKeyRepaintMenus.remove(new ZalralixMenuWeakReference(menu));
                        }
                      }
                    }
                  }
                }
              }
            }

          };

          // When the active window changes while Alt is held, showing menus are refreshed so the
          // underline follows which menu bar is active.
          AltKeyPropertyChangeListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
              synchronized(AltKeyAWTEventListenerLock) {
                if(AltKeyMenuAWTEventListener != null && isAltDown) {
                  final Set<ZalralixMenuWeakReference> cleanUpSet = new HashSet<ZalralixMenuWeakReference>();
                  for(final ZalralixMenuWeakReference menuRef : AltKeyRepaintMenus) {
                    final JMenu menu = menuRef.get();
                    if(menu != null) {
                      updateMenuItemMnenomic(menu, true, isAltDown, false);
                    } else {
                      cleanUpSet.add(menuRef);
                    }
                  }
                  AltKeyRepaintMenus.removeAll(cleanUpSet);
                }
              }
            }
          };

          MJWindowUtil.addKeyboardFocusManagerPropertyChangeListener("activeWindow", AltKeyPropertyChangeListener);
        }

        menu.removeHierarchyListener(AltKeyMenuHierachyListener);
        menu.addHierarchyListener(AltKeyMenuHierachyListener);
        AltKeyRegisteredMenus.add(menu);
        if(menu.isShowing()) {
          // A menu installed while it shows, as on a look and feel refresh, gets no showing change.
          AltKeyRepaintMenus.add(new ZalralixMenuWeakReference(menu));
        }
      }
    }
  }

  /**
   * When the last registered menu is removed, all global listeners are unregistered and the state is
   * reset. The next addAltKeyMenuRepainter call then rebuilds it all. wasAltDown and
   * AltKeyPropertyChangeListener are not reset here.
   */
  public static void removeAltKeyMenuRepainter(final JMenu menu) {
    if(menu != null && !MThisPlatform.getThisPlatform().isMacOSX()) {

      synchronized(AltKeyAWTEventListenerLock) {
        if(menu != null) {
          // Runs even after teardown. Removing a null hierarchy listener is a no-op in AWT.
          menu.removeHierarchyListener(AltKeyMenuHierachyListener);

          if(AltKeyMenuAWTEventListener != null) {

            // The refresh set only matches while the menu is alive; collected entries are pruned
            // on the next Alt change.
            AltKeyRepaintMenus.remove(new ZalralixMenuWeakReference(menu));
            AltKeyRegisteredMenus.remove(menu);

            if(AltKeyRegisteredMenus.isEmpty()) {
              MJWindowUtil.removeKeyboardFocusManagerPropertyChangeListener("activeWindow", AltKeyPropertyChangeListener);
              Toolkit.getDefaultToolkit().removeAWTEventListener(AltKeyMenuAWTEventListener);
              /* Release */
              AltKeyMenuAWTEventListener = null;
              AltKeyMenuHierachyListener = null;
              AltKeyRepaintMenus = null;
              AltKeyRegisteredMenus = null;
            }
          }
        }
      }
    }
  }

}
