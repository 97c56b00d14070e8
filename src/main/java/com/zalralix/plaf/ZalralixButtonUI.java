/*
 * Swing button delegate that paints each button by stamping one of several shared renderer
 * components across its bounds, then lets BasicButtonUI draw text and icon on top. The renderer is
 * chosen from the model's enabled, rollover, pressed, armed and default state. installUI adds
 * listeners that rebuild a translucent pressed icon when the icon changes, repaint on focus
 * changes, and revalidate the font when text or font change. uninstallUI removes these listeners
 * along with the derived icon. Each instance keeps those listeners in fields for the button it is
 * installed on.
 */
package com.zalralix.plaf;

import com.zalralix.javabeans.cellrenderer.JCellRendererPane;
import com.zalralix.javabeans.sirius.button.JArmedButton;
import com.zalralix.javabeans.sirius.button.JDefaultButton;
import com.zalralix.javabeans.sirius.button.JDisabledButton;
import com.zalralix.javabeans.sirius.button.JEnabledButton;
import com.zalralix.javabeans.sirius.button.JPressedButton;
import com.zalralix.javabeans.sirius.button.JPressedToolbarRolloverButton;
import com.zalralix.javabeans.sirius.button.JRolloverButton;
import com.zalralix.javabeans.sirius.button.JToolbarRolloverButton;
import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJFactory;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MStringUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;

public final class ZalralixButtonUI extends BasicButtonUI {

	/**
	 * createUI takes every instance from this factory.
	 */
	private static final MJFactory<ZalralixButtonUI> zalralixButtonUIFactory = new ZalralixLookAndFeelFactory<ZalralixButtonUI>(200) {
		@Override
		protected ZalralixButtonUI createNewComponent() {
			return new ZalralixButtonUI();
		}
	};

	/**
	 * These renderers are shared by every button and every instance, and paint only borrows them
	 * through the cell renderer pane.
	 */
	private static final JComponent enabledButton = new JEnabledButton();
	private static final JComponent disabledButton = new JDisabledButton();
	private static final JComponent defaultButton = new JDefaultButton();
	private static final JComponent rolloverButton = new JRolloverButton();
	private static final JComponent toolbarRolloverButton = new JToolbarRolloverButton();
	private static final JComponent pressedToolbarRolloverButton = new JPressedToolbarRolloverButton();
	private static final JComponent pressedButton = new JPressedButton();
	private static final JComponent armedButton = new JArmedButton();

	/**
	 * The pane is added to the button for a single renderer call and removed straight after, so
	 * the button's children are unchanged between paints.
	 */
	private final CellRendererPane cellRendererPane = new JCellRendererPane();

	private PropertyChangeListener updateDerivedIconsListener;
	private FocusListener focusListener;
	private PropertyChangeListener textOrFontListener;
	private final UIDefaults uiDefaults;

	public ZalralixButtonUI() {
		this.uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();
	}

	/**
	 * Pressed-icon wrapper that draws the wrapped icon with its alpha scaled down. Because it is a
	 * UIResource, the UI treats it as its own and may replace or clear it.
	 */
	private static class ZalralixDarkenedIcon implements Icon, UIResource {

		private final Icon icon;

		public ZalralixDarkenedIcon(final Icon icon) {
			this.icon = icon;
		}

		@Override
		public int getIconWidth() {
			return icon.getIconWidth();
		}

		@Override
		public int getIconHeight() {
			return icon.getIconHeight();
		}

		@Override
		public void paintIcon(final Component component, final Graphics graphics, final int x, final int y) {
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D imageGraphics = image.createGraphics();
			// Shifting by -x,-y lets the icon paint at its real x,y while landing at the image's
			// top-left corner.
			imageGraphics.translate(-x, -y);

			// Copy the icon image to the temporary image
			imageGraphics.setColor(new Color(0, 0, 0, 0));
			// SRC with a fully clear colour resets every pixel to transparent before the icon is
			// drawn with SRC_OVER.
			imageGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
			imageGraphics.fillRect(x, y, image.getWidth(), image.getHeight());
			imageGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
			icon.paintIcon(component, imageGraphics, x, y);

			// Apply the translucent overlay to the image
			imageGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN));
			imageGraphics.setColor(new Color(0, 0, 0, 64));
			imageGraphics.fillRect(x, y, image.getWidth(), image.getHeight());

			// Render the resulting image
			Graphics2D graphics2D = (Graphics2D)graphics;
			graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
			graphics2D.drawImage(image, x, y, null);
		}
	}

	/**
	 * The pressed icon is only replaced when it is absent or a UIResource, so one set by the
	 * application is kept. With no plain icon, a derived pressed icon is cleared.
	 */
	private static void updateDerivedIcons(final JButton button) {
		Icon pressedIcon = button.getPressedIcon();
		if (pressedIcon == null || pressedIcon instanceof UIResource) {
			Icon icon = button.getIcon();
			if (icon != null) {
				button.setPressedIcon(new ZalralixDarkenedIcon(icon));
			} else {
				button.setPressedIcon(null);
			}
		}
	}

	private static void removeDerivedIcons(final JButton button) {
		Icon pressedIcon = button.getPressedIcon();
		if (pressedIcon != null && pressedIcon instanceof UIResource) {
			button.setPressedIcon(null);
		}
	}

	private static class UpdateDerivedIconsListener implements PropertyChangeListener {

		final JButton button;

		public UpdateDerivedIconsListener(final JButton button) {
			this.button = button;
		}

		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			ZalralixButtonUI.updateDerivedIcons(button);
		}
	}

	/**
	 * The component argument is unused, and the instance comes from the factory.
	 */
	public static ComponentUI createUI(final JComponent component) {
		return zalralixButtonUIFactory.createComponent();
	}

	private boolean inUpdateButtonFont = false;

	/**
	 * setFont fires a font property change that returns here through textOrFontListener, and the
	 * flag turns that nested call into a no-op. The font is also only set when validateFont
	 * returns a different object.
	 */
	private void updateButtonFont(final AbstractButton button) {
		if (!inUpdateButtonFont) {
			boolean inUpdateButtonFontValue = inUpdateButtonFont; // save inUpdateButtonFont across possible reentrant call
			try {
				inUpdateButtonFont = true; // prevent reentrancy
				Font font = button.getFont();
				if (font != null) {
					Font validatedFont = MFontFetcher.validateFont(font, button.getText());
					if (font != validatedFont) {
						button.setFont(validatedFont);
					}
				}
			} finally {
				inUpdateButtonFont = inUpdateButtonFontValue; // restore inUpdateButtonFont
			}
		}
	}

	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);

		// This runs once now so an icon set before install gets its pressed form, since the
		// listener only reacts to later icon changes.
		updateDerivedIcons((JButton)c);
		updateDerivedIconsListener = new UpdateDerivedIconsListener((JButton)c);
		c.addPropertyChangeListener("icon", updateDerivedIconsListener);

		// Repainting on both focus events lets update redraw or drop the focus painting.
		focusListener = new FocusListener() {
			@Override
			public void focusLost(final FocusEvent event) {
				c.repaint();
			}

			@Override
			public void focusGained(final FocusEvent event) {
				c.repaint();
			}
		};
		c.addFocusListener(focusListener);

		final AbstractButton button = (AbstractButton)c;
		textOrFontListener = new PropertyChangeListener(){
			@Override
			public void propertyChange(final PropertyChangeEvent ev) {
				updateButtonFont(button);
			}
		};
		button.addPropertyChangeListener("font", textOrFontListener);
		button.addPropertyChangeListener("text", textOrFontListener);

		// The current font is validated now, because the listener only sees later text or font
		// changes.
		updateButtonFont(button);
	}

	@Override
	public void uninstallUI(final JComponent c) {
		c.removeFocusListener(focusListener);
		focusListener = null;

		c.removePropertyChangeListener("icon", updateDerivedIconsListener);
		updateDerivedIconsListener = null;
		c.removePropertyChangeListener("font", textOrFontListener);
		c.removePropertyChangeListener("text", textOrFontListener);
		textOrFontListener = null;
		// Only a UIResource pressed icon is cleared, so one set by the application survives
		// uninstall.
		removeDerivedIcons((JButton)c);

		super.uninstallUI(c);
	}

	@Override
	public void update(final Graphics graphics, final JComponent component) {
		MJGuiUtils.setAntiAliased(graphics);
		paint(graphics, component);
		// Focus is painted last so it lies over the background, text and icon.
		ZalralixLookAndFeelUtil.paintFocus(graphics, component);
	}

	@Override
	public void paint(final Graphics graphics, final JComponent component) {
		final AbstractButton button = (AbstractButton)component;
		if (button.isBorderPainted()) {
			// Paint button
			final ButtonModel model = button.getModel();
			component.add(cellRendererPane);
			// A disabled button always uses disabledButton. When enabled, rollover wins only if
			// the button is neither pressed nor armed, and a pressed button picks armed or
			// pressed; otherwise the default or plain enabled renderer is used. Example: holding
			// the mouse down inside gives pressed and armed, so armedButton; dragging outside
			// keeps pressed but unarmed, giving pressedButton.
			cellRendererPane.paintComponent(graphics,
					component.isEnabled() ? model.isRollover() && !model.isPressed() && !model.isArmed() ? rolloverButton
							: model.isPressed() ? model.isArmed() ? armedButton : pressedButton
									: ((JButton)component).isDefaultButton() ? defaultButton : enabledButton
							: disabledButton, component, 0, 0, component.getWidth(), component.getHeight(), true);
			component.remove(cellRendererPane);
		} else if (component.isEnabled() && button.isRolloverEnabled()) {
			final ButtonModel model = button.getModel();
			if (model.isRollover() || model.isPressed()) {
				// Paint button
				component.add(cellRendererPane);
				cellRendererPane.paintComponent(graphics, model.isPressed() ? pressedToolbarRolloverButton : toolbarRolloverButton, component, 0, 0,
						component.getWidth(), component.getHeight(), true);
				component.remove(cellRendererPane);
			}
		}

		// Text and icon are always painted
		super.paint(graphics, component);
	}

	@Override
	protected void paintText(final Graphics graphics, final JComponent component, final Rectangle rectangle, final String s) {
		final AbstractButton button = (AbstractButton)component;
		FontMetrics fontMetrics = graphics.getFontMetrics();
		// The model's enabled state picks the colour, and a disabled button uses
		// Button.disabledForeground from the defaults read at construction.
		if (button.getModel().isEnabled()) {
			graphics.setColor(button.getForeground());
		} else {
			graphics.setColor(uiDefaults.getColor("Button.disabledForeground"));
		}
		// Text is drawn on its baseline, which is the rectangle's top plus the font ascent.
		graphics.drawString(s, rectangle.x, rectangle.y + fontMetrics.getAscent());
	}

	private static Dimension addRolloverBorderInsets(final AbstractButton button, final Dimension dimension) {
		// Rollover-enabled buttons grow by 4 in height and by 8 in width, or by 4 in width with no
		// text, so a 60x20 labelled button becomes 68x24.
		return new Dimension(dimension.width + (MStringUtil.isStringEmpty(button.getText()) ? 4 : 8), dimension.height + 4);
	}

	/**
	 * BasicButtonUI takes the minimum and maximum sizes from this preferred size, so they grow
	 * alike.
	 */
	@Override
	public Dimension getPreferredSize(final JComponent component) {
		final AbstractButton button = (AbstractButton)component;
		if (button.isRolloverEnabled()) {
			return addRolloverBorderInsets(button, super.getPreferredSize(component));
		} else {
			return super.getPreferredSize(component);
		}
	}

}
