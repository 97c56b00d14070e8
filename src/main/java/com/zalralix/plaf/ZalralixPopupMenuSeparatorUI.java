package com.zalralix.plaf;

import com.zalralix.util.MJGuiUtils;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuSeparatorUI;

/**
 * Popup separator delegate. It turns on antialiasing through MJGuiUtils before
 * BasicPopupMenuSeparatorUI's update, and createUI creates a new instance per call.
 */
public class ZalralixPopupMenuSeparatorUI extends BasicPopupMenuSeparatorUI {
  public static ComponentUI createUI(final JComponent c) {
    return new ZalralixPopupMenuSeparatorUI();
  }

  @Override
  public void update(final Graphics g, final JComponent c) {
    MJGuiUtils.setAntiAliased(g);
    super.update(g, c);
  }
}
