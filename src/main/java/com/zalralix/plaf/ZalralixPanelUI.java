/*
 * Panel delegate that turns on antialiasing through MJGuiUtils before BasicPanelUI's update.
 * createUI returns a new delegate per call.
 */
package com.zalralix.plaf;

import com.zalralix.util.MJGuiUtils;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class ZalralixPanelUI extends BasicPanelUI {
  public static ComponentUI createUI(final JComponent c) {
    return new ZalralixPanelUI();
  }

  @Override
  public void update(final Graphics g, final JComponent c) {
    MJGuiUtils.setAntiAliased(g);
    super.update(g, c);
  }
}
