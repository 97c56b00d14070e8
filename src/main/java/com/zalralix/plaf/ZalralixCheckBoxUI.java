/*
 * Check box delegate shared by all check boxes that picks icon sets from the look and feel
 * defaults by size variant and a tri-state client property. It also repaints on focus changes and
 * revalidates the font when text or font change. Icons are chosen in installDefaults, again when
 * the size variant changes, and on each paint while the tri-state property is set. The listener
 * fields are single objects added to every box.
 */
package com.zalralix.plaf;

import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJGuiUtils;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;

public final class ZalralixCheckBoxUI extends BasicCheckBoxUI {

	private static final String JCOMPONENT_SIZE_VARIANT = "JComponent.sizeVariant";
	private static final String ZALRALIXCHECKBOXUI_NEITHER = "ZalralixCheckBoxUI.neither";

	/**
	 * createUI returns this one instance for every check box, so every field here is shared by all
	 * of them.
	 */
	private static final ZalralixCheckBoxUI sharedInstance = new ZalralixCheckBoxUI();

	private final UIDefaults uiDefaults;

	public ZalralixCheckBoxUI() {
		this.uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();
	}

	public static ComponentUI createUI(final JComponent component) {
		return sharedInstance;
	}

	/**
	 * A mini size variant picks the small icon set, and with the neither property TRUE the neither
	 * icon shows whether selected or not. Otherwise the pressed icon depends on the property:
	 * FALSE picks pressed-neither only while the box is unselected and pressed, and null picks the
	 * plain pressed icon. Example: FALSE, unchecked, mouse held down gives
	 * CheckBox.pressedNeitherIcon.
	 */
	private void updateIcons(final AbstractButton button) {
		if ("mini".equals(button.getClientProperty(JCOMPONENT_SIZE_VARIANT))) {
			if (Boolean.TRUE.equals(button.getClientProperty(ZALRALIXCHECKBOXUI_NEITHER))) {
				button.setIcon(uiDefaults.getIcon("CheckBox.smallNeitherIcon"));
				button.setDisabledIcon(uiDefaults.getIcon("CheckBox.smallDisabledNeitherIcon"));
				button.setPressedIcon(uiDefaults.getIcon("CheckBox.smallPressedNeitherIcon"));
				button.setSelectedIcon(uiDefaults.getIcon("CheckBox.smallNeitherIcon"));
				button.setDisabledSelectedIcon(uiDefaults.getIcon("CheckBox.smallDisabledNeitherIcon"));
			} else {
				button.setIcon(uiDefaults.getIcon("CheckBox.smallIcon"));
				button.setDisabledIcon(uiDefaults.getIcon("CheckBox.smallDisabledIcon"));
				if (Boolean.FALSE.equals(button.getClientProperty(ZALRALIXCHECKBOXUI_NEITHER))) {
					// The model is read at call time, so the choice follows presses only because
					// update calls this on each paint while the property is set.
					if (!button.getModel().isSelected() && button.getModel().isPressed()) {
						button.setPressedIcon(uiDefaults.getIcon("CheckBox.smallPressedNeitherIcon"));
					} else {
						button.setPressedIcon(uiDefaults.getIcon("CheckBox.smallPressedIcon"));
					}
				} else {
					button.setPressedIcon(uiDefaults.getIcon("CheckBox.smallPressedIcon"));
				}
				button.setSelectedIcon(uiDefaults.getIcon("CheckBox.smallSelectedIcon"));
				button.setDisabledSelectedIcon(uiDefaults.getIcon("CheckBox.smallDisabledSelectedIcon"));
			}
		} else {
			if (Boolean.TRUE.equals(button.getClientProperty(ZALRALIXCHECKBOXUI_NEITHER))) {
				button.setIcon(uiDefaults.getIcon("CheckBox.neitherIcon"));
				button.setDisabledIcon(uiDefaults.getIcon("CheckBox.disabledNeitherIcon"));
				button.setPressedIcon(uiDefaults.getIcon("CheckBox.pressedNeitherIcon"));
				button.setSelectedIcon(uiDefaults.getIcon("CheckBox.neitherIcon"));
				button.setDisabledSelectedIcon(uiDefaults.getIcon("CheckBox.disabledNeitherIcon"));
			} else {
				button.setIcon(uiDefaults.getIcon("CheckBox.icon"));
				button.setDisabledIcon(uiDefaults.getIcon("CheckBox.disabledIcon"));
				if (Boolean.FALSE.equals(button.getClientProperty(ZALRALIXCHECKBOXUI_NEITHER))) {
					if (!button.getModel().isSelected() && button.getModel().isPressed()) {
						button.setPressedIcon(uiDefaults.getIcon("CheckBox.pressedNeitherIcon"));
					} else {
						button.setPressedIcon(uiDefaults.getIcon("CheckBox.pressedIcon"));
					}
				} else {
					button.setPressedIcon(uiDefaults.getIcon("CheckBox.pressedIcon"));
				}
				button.setSelectedIcon(uiDefaults.getIcon("CheckBox.selectedIcon"));
				button.setDisabledSelectedIcon(uiDefaults.getIcon("CheckBox.disabledSelectedIcon"));
			}
		}
	}

	/**
	 * There is one flag for every check box because the instance is shared. setFont fires a font
	 * change back into this method, and the flag turns that nested call into a no-op.
	 */
	private boolean inUpdateCheckBoxFont = false;

	private void updateCheckBoxFont(final JCheckBox checkBox) {
		if (!inUpdateCheckBoxFont) {
			boolean inUpdateCheckBoxFontValue = inUpdateCheckBoxFont; // save inUpdateCheckBoxFont across possible reentrant call
			try {
				inUpdateCheckBoxFont = true; // prevent reentrancy
				Font font = checkBox.getFont();
				if (font != null) {
					Font validatedFont = MFontFetcher.validateFont(font, checkBox.getText());
					// The font is only set when validateFont returns a different object, so an
					// unchanged font fires no further event.
					if (font != validatedFont) {
						checkBox.setFont(validatedFont);
					}
				}
			} finally {
				inUpdateCheckBoxFont = inUpdateCheckBoxFontValue; // restore inUpdateCheckBoxFont
			}
		}
	}

	/*
	 * Shared by every check box, as the instance is: each acts on the box that fired it, and
	 * uninstallUI removes them.
	 */
	private final FocusListener focusListener = new FocusListener() {
		@Override
		public void focusLost(final FocusEvent event) {
			event.getComponent().repaint();
		}

		@Override
		public void focusGained(final FocusEvent event) {
			event.getComponent().repaint();
		}
	};

	/**
	 * This listener is registered only for the size-variant property, so changes to the neither
	 * property are picked up at the next paint through update.
	 */
	private final PropertyChangeListener sizeVariantListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent ev) {
			if (ev.getSource() instanceof AbstractButton) {
				updateIcons((AbstractButton)ev.getSource());
			}
		}
	};

	private final PropertyChangeListener textOrFontListener = new PropertyChangeListener(){
		@Override
		public void propertyChange(final PropertyChangeEvent ev) {
			updateCheckBoxFont((JCheckBox)ev.getSource());
		}
	};

	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);

		c.addFocusListener(focusListener);
		c.addPropertyChangeListener(JCOMPONENT_SIZE_VARIANT, sizeVariantListener);

		final JCheckBox checkBox = (JCheckBox)c;
		checkBox.addPropertyChangeListener("font", textOrFontListener);
		checkBox.addPropertyChangeListener("text", textOrFontListener);

		// The font is validated now because the listener only sees later changes, while the icons
		// were already set by installDefaults during super.installUI.
		updateCheckBoxFont(checkBox);
	}

	@Override
	public void uninstallUI(final JComponent c) {
		c.removeFocusListener(focusListener);
		c.removePropertyChangeListener(JCOMPONENT_SIZE_VARIANT, sizeVariantListener);
		c.removePropertyChangeListener("font", textOrFontListener);
		c.removePropertyChangeListener("text", textOrFontListener);
		super.uninstallUI(c);
	}

	@Override
	protected void installDefaults(final AbstractButton button) {
		super.installDefaults(button);
		updateIcons(button);
	}

	@Override
	public void update(final Graphics graphics, final JComponent component) {
		MJGuiUtils.setAntiAliased(graphics);
		// Only boxes that carry the neither property pay for recalculating icons on each paint.
		if (component.getClientProperty(ZALRALIXCHECKBOXUI_NEITHER) != null && component instanceof AbstractButton) {
			updateIcons((AbstractButton)component);
		}
		super.update(graphics, component);
	}

}
