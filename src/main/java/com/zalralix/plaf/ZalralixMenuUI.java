/*
 * Look-and-feel delegate for JMenu. Installing pads the border according to whether the menu is
 * top-level or in a submenu. It also sets a window shadow on Mac, attaches mnemonic handling from
 * ZalralixMenuItemUtil and installs a scrollable popup. Uninstalling undoes these and puts the
 * original border back. An unselected, unarmed top-level menu is painted over a menu-bar
 * background component. Antialiasing and font validation run before painting.
 */
package com.zalralix.plaf;

import com.zalralix.javabeans.cellrenderer.JCellRendererPane;
import com.zalralix.javabeans.sirius.menubar.JMenuBarAppletBackground;
import com.zalralix.javabeans.sirius.menubar.JMenuBarBackground;
import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJFactory;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MThisPlatform;
import com.zalralix.util.menu.MJScrollableMenuUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonModel;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class ZalralixMenuUI extends BasicMenuUI {
  /**
   * createUI ignores its component argument and takes each delegate from this factory.
   */
  private static final MJFactory<ZalralixMenuUI> zalralixMenuUIFactory = new ZalralixLookAndFeelFactory<ZalralixMenuUI>(100) {

    @Override
    protected ZalralixMenuUI createNewComponent() {
      return new ZalralixMenuUI();
    }
  };

  /**
   * A top-level menu gets 4 pixels of padding on the top and sides and 2 at the bottom. A submenu
   * entry gets only 2 at the top and bottom.
   */
  private final static Border menuBarWhiteSpaceBorder = new EmptyBorder(4, 4, 2, 4);
  private final static Border menuWhiteSpaceBorder = new EmptyBorder(2, 0, 2, 0);

  /**
   * Picked once per delegate from the applet flag, then only painted through the renderer pane.
   */
  private final JComponent menuBarBackGround;
  private final CellRendererPane cellRendererPane;

  private JMenu menu;
  private Border originalMenuBorder;
  /**
   * Separates "not yet captured" from "captured a null border", so a null original is never
   * replaced by the padded border.
   */
  private boolean originalMenuBorderSet;

  private HierarchyListener hierarchyListener;
  private PropertyChangeListener propertyChangeListener;
  private MJScrollableMenuUtils.MJScrollablePopupMenu scrollablePopupMenu;

  public ZalralixMenuUI() {
    this.originalMenuBorder = null;
    this.originalMenuBorderSet = false;
    if(MThisPlatform.getThisPlatform().isApplet())
      this.menuBarBackGround = new JMenuBarAppletBackground();
    else
      this.menuBarBackGround = new JMenuBarBackground();
    this.cellRendererPane = new JCellRendererPane();
  }

  public static ComponentUI createUI(final JComponent c) {
    return zalralixMenuUIFactory.createComponent();
  }

  /**
   * The original border is captured only once, so later calls do not wrap earlier padding.
   * Example: a menu-bar menu with border B gets CompoundBorder(B, padding 4,4,2,4). With no border
   * it gets the padding alone.
   */
  private void updateMenuBorder() {
    if(menu != null) {
      final Border newMenuBorder = menu.isTopLevelMenu() ? ZalralixMenuUI.menuBarWhiteSpaceBorder : ZalralixMenuUI.menuWhiteSpaceBorder;
      if(!originalMenuBorderSet) {
        originalMenuBorder = menu.getBorder();
        originalMenuBorderSet = true;
      }
      if(originalMenuBorder != null) {
        menu.setBorder(new CompoundBorder(originalMenuBorder, newMenuBorder));
      } else {
        menu.setBorder(newMenuBorder);
      }
    }
  }

  /**
   * Mac only. The root pane may not exist until the menu is attached, so this runs again on every
   * hierarchy event.
   */
  private void updateMenuShadow() {
    if(MThisPlatform.getThisPlatform().isMacOSX()) {
      if (menu != null) {
        final JRootPane rootPane = SwingUtilities.getRootPane(menu);
        if (rootPane != null) {
          rootPane.putClientProperty("Window.hasShadow", java.lang.Boolean.TRUE);
        }
      }
    }
  }

  @Override
  public void update(final Graphics g, final JComponent c) {
    MJGuiUtils.setAntiAliased(g);
    super.update(g, c);
  }

  @Override
  public void installUI(final JComponent c) {
    super.installUI(c);
    // The component must be a JMenu; the cast fails for anything else.
    this.menu = (JMenu)c;
    hierarchyListener = new HierarchyListener() {

      @Override
      public void hierarchyChanged(final HierarchyEvent e) {
        if(e.getID() == HierarchyEvent.HIERARCHY_CHANGED) {
          // A parent change can move the menu between a menu bar and a popup, which changes
          // isTopLevelMenu and so the padding.
          if((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
            updateMenuBorder();
          }
        }
        updateMenuShadow();
      }
    };
    menu.addHierarchyListener(hierarchyListener);
    updateMenuBorder();
    updateMenuShadow();
    // Applies the mnemonic rule at once and keeps the listener so uninstallUI can remove it.
    propertyChangeListener = ZalralixMenuItemUtil.createMenuMnenomicPropertyListener(menu);
    ZalralixMenuItemUtil.addAltKeyMenuRepainter(menu);
    scrollablePopupMenu = new MJScrollableMenuUtils.MJScrollablePopupMenu(menu);
    scrollablePopupMenu.installMenu();
  }

  @Override
  public void uninstallUI(final JComponent c) {
    // Uses the menu saved at install, not the argument; if it is the last registered menu, the
    // global Alt listeners are released.
    ZalralixMenuItemUtil.removeAltKeyMenuRepainter(menu);
    ZalralixMenuItemUtil.removeMenuItemPropertyListener(menu, propertyChangeListener);
    propertyChangeListener = null;

    menu.removeHierarchyListener(hierarchyListener);
    hierarchyListener = null;
    scrollablePopupMenu.uninstallMenu();
    scrollablePopupMenu = null;
    // The menu's own border is put back, so the next install wraps it and not the padding.
    menu.setBorder(originalMenuBorder);
    super.uninstallUI(c);
  }

  @Override
  protected void paintBackground(final Graphics g, final JMenuItem menuItem, final Color bgColor) {
    final ButtonModel model = menuItem.getModel();
    if(model.isArmed() || model.isSelected()) {
      super.paintBackground(g, menuItem, bgColor);
    } else if(menuItem instanceof JMenu) {
      final JMenu jMenu = (JMenu)menuItem;
      if(jMenu.isTopLevelMenu()) {
        // The renderer pane paints unattached, so it never enters the menu's child list (JMenu's
        // remove would look for it in the popup). Only an unselected, unarmed top-level menu
        // draws the menu-bar background; all other cases use the default background.
        cellRendererPane.paintComponent(g, menuBarBackGround, jMenu, 0, 0, jMenu.getWidth(), jMenu.getHeight(), true);
      } else {
        super.paintBackground(g, menuItem, bgColor);
      }
    } else {
      super.paintBackground(g, menuItem, bgColor);
    }
  }

  @Override
  protected void paintText(final Graphics g, final JMenuItem menuItem, final Rectangle textRect, final String text) {
    // The font is checked against the text before the default text painting runs.
    MFontFetcher.validateFont(g, text);
    super.paintText(g, menuItem, textRect, text);
  }
}
