/*
 * Radio buttons with antialiased painting, whose icons are replaced by those from the look and
 * feel defaults. One shared instance serves every button, so it holds no per-button state. The
 * defaults table is read once, when that instance is built during class initialization.
 */
package com.zalralix.plaf;

import com.zalralix.util.MJGuiUtils;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonUI;

public class ZalralixRadioButtonUI extends BasicRadioButtonUI {

	private static final ZalralixRadioButtonUI sharedInstance = new ZalralixRadioButtonUI();
	private final UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();

	private void updateIcons(AbstractButton b) {
		b.setIcon(this.uiDefaults.getIcon("RadioButton.icon"));
		b.setDisabledIcon(this.uiDefaults.getIcon("RadioButton.disabledIcon"));
		b.setPressedIcon(this.uiDefaults.getIcon("RadioButton.pressedIcon"));
		b.setSelectedIcon(this.uiDefaults.getIcon("RadioButton.selectedIcon"));
		b.setDisabledSelectedIcon(this.uiDefaults.getIcon("RadioButton.disabledSelectedIcon"));
	}

	@SuppressWarnings("unused")
	public static ComponentUI createUI(JComponent c) {
		return sharedInstance;
	}

	@Override
	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		// Runs after super.installDefaults so these icons override whatever the superclass set. A
		// key with no icon yields null for that state.
		updateIcons(b);
	}

	@Override
	public void update(Graphics g, JComponent c) {
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}
}
