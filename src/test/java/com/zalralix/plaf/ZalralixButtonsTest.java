/*
 * Checks how the installed look and feel treats buttons, toggle buttons, check boxes, radio
 * buttons and labels. Each test builds components through the support class's helpers, changes
 * model state, icons, fonts or client properties, and then checks what the delegates derive: face
 * colours per state, pressed icons, rollover sizes, disabled text colour, icon sets taken from
 * UIManager keys, and fonts swapped for ones that can show the text. Paintings are judged by
 * sampled pixels, and states are counted as sets of distinct colours, so the tests check that
 * states differ rather than their exact colours.
 */
package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

import org.junit.Assume;
import org.junit.Test;

public class ZalralixButtonsTest extends ZalralixTestSupport {

	/**
	 * A font family and a text it cannot show while a logical font can; the test is skipped on a
	 * machine whose every font shows them.
	 */
	static Object[] fontThatCannotShowText() {
		// The Dialog logical font is the reference. A text is used only when Dialog shows all of
		// it (canDisplayUpTo returns -1), and then the first installed family that stops somewhere
		// in it is returned with it. The texts are tried in order, so the first one that meets
		// both conditions wins.
		for (final String text : new String[] {"\u0416", "\u05d0", "\u4e2d", "\u0e01"}) {
			if (new Font(Font.DIALOG, Font.PLAIN, 12).canDisplayUpTo(text) == -1) {
				for (final String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
					final Font font = new Font(family, Font.PLAIN, 12);
					if (font.canDisplayUpTo(text) != -1) {
						return new Object[] {font, text};
					}
				}
			}
		}
		// Reached only when no text met both conditions; assumeTrue with false throws, so JUnit
		// reports the test as skipped rather than failed, and the return below is not reached.
		Assume.assumeTrue("every font shows the texts", false);
		return null;
	}

	/**
	 * A square icon of the given size filled with opaque red, so pixel checks on derived icons
	 * start from a known colour.
	 */
	private static ImageIcon redIcon(final int size) {
		final BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		final java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, size, size);
		return new ImageIcon(image);
	}

	/**
	 * The colour in the lower middle of the button's face, painted in each model state in turn.
	 */
	private static Set<Integer> faceColours(final AbstractButton button, final boolean withDefault) throws Exception {
		// A set, so states that paint the same colour collapse into one entry; callers compare its
		// size with the number of states to show that each state looks different.
		final Set<Integer> colours = new HashSet<Integer>();
		// The default state applies only to a JButton in a root pane, so it is listed only when
		// the caller asks for it.
		final String[] states = withDefault ? new String[] {"enabled", "rollover", "pressed", "armed", "default", "disabled"} : new String[] {"enabled", "rollover", "pressed", "armed", "disabled"};
		for (final String state : states) {
			edt(() -> {
				button.getModel().setRollover(state.equals("rollover"));
				button.getModel().setArmed(state.equals("armed"));
				// Pressed is also set for the armed state, so armed means pressed plus armed,
				// while the pressed state leaves armed false.
				button.getModel().setPressed(state.equals("pressed") || state.equals("armed"));
				button.setEnabled(!state.equals("disabled"));
				if (withDefault) {
					// Every state other than default clears the default button, so a default left
					// from the previous state is gone before the next painting. The cast holds
					// because the only call passing true passes a JButton.
					button.getRootPane().setDefaultButton(state.equals("default") ? (JButton)button : null);
				}
			});
			// Each state is painted into a 40 by 24 image, and the one pixel at (20, 19) is
			// sampled.
			colours.add(rgb(paint(button, 40, 24), 20, 19));
		}
		return colours;
	}

	/** One face per model state, a darkened pressed icon, rollover sizing and disabled text. */
	@Test
	public void buttonPaintsItsStatesAndDerivesItsPressedIcon() throws Exception {
		final JButton button = onEdt(() -> new JButton());
		// Adding the button to a frame gives it the root pane that the default state needs.
		edt(() -> new JFrame().add(button));
		// Six states must give six distinct face colours.
		assertEquals(6, faceColours(button, true).size());

		final Icon icon = redIcon(10);
		edt(() -> button.setIcon(icon));
		// No pressed icon was set, so this one comes from the look and feel; being a UIResource
		// marks it as one the UI may replace.
		final Icon pressed = button.getPressedIcon();
		assertTrue(pressed instanceof UIResource);
		final BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		pressed.paintIcon(button, image.getGraphics(), 0, 0);
		// Painted onto a transparent image, the centre pixel has alpha 64 while its colour bits
		// stay pure red.
		assertEquals(64, image.getRGB(5, 5) >>> 24);
		assertEquals(0xFF0000, rgb(image, 5, 5));
	}

	/** The derived pressed icon follows the icon; an application's own is kept. */
	@Test
	public void derivedPressedIconFollowsTheIconButAnApplicationsOwnStays() throws Exception {
		final JButton button = onEdt(() -> new JButton(redIcon(10)));
		final Icon first = button.getPressedIcon();
		edt(() -> button.setIcon(redIcon(20)));
		// Replacing the icon rebuilds the derived pressed icon at the new size, 20 pixels wide,
		// and clearing the icon clears the pressed icon too.
		assertNotSame(first, button.getPressedIcon());
		assertEquals(20, button.getPressedIcon().getIconWidth());
		edt(() -> button.setIcon(null));
		assertNull(button.getPressedIcon());

		// An ImageIcon is not a UIResource, so an application's own pressed icon must survive both
		// a later setIcon and updateUI.
		final Icon own = redIcon(12);
		edt(() -> {
			button.setPressedIcon(own);
			button.setIcon(redIcon(10));
		});
		assertSame(own, button.getPressedIcon());
		edt(() -> button.updateUI());
		assertSame(own, button.getPressedIcon());
	}

	/** Rollover buttons grow by 8x4, or 4x4 without text, in all three sizes. */
	@Test
	public void rolloverButtonsGrow() throws Exception {
		// Each button is measured with rollover off and then on, once with text and once with an
		// empty string, and all three sizes must grow by the same amount.
		for (final AbstractButton button : onEdt(() -> new AbstractButton[] {new JButton("Text"), new JToggleButton("Text")})) {
			for (final String text : new String[] {"Text", ""}) {
				edt(() -> {
					button.setText(text);
					button.setIcon(redIcon(10));
					button.setRolloverEnabled(false);
				});
				final Dimension[] plain = {button.getPreferredSize(), button.getMinimumSize(), button.getMaximumSize()};
				edt(() -> button.setRolloverEnabled(true));
				final Dimension[] rollover = {button.getPreferredSize(), button.getMinimumSize(), button.getMaximumSize()};
				for (int i = 0; i < 3; i++) {
					// An empty string counts as no text here.
					assertEquals(plain[i].width + (text.isEmpty() ? 4 : 8), rollover[i].width);
					assertEquals(plain[i].height + 4, rollover[i].height);
				}
			}
		}
	}

	/** Disabled text is drawn flat in the look and feel's disabled foreground. */
	@Test
	public void disabledTextUsesTheDisabledForeground() throws Exception {
		// Each case pairs a button with the UIManager key whose colour its disabled text must use.
		final Object[][] cases = {{onEdt(() -> new JButton("MMM")), "Button.disabledForeground"}, {onEdt(() -> new JToggleButton("MMM")), "ToggleButton.disabledForeground"}};
		for (final Object[] c : cases) {
			final AbstractButton button = (AbstractButton)c[0];
			edt(() -> {
				// A 40 point bold font gives glyph strokes wide enough to hold pixels of the exact
				// colour, which is searched for within the button's preferred size.
				button.setFont(new Font(Font.DIALOG, Font.BOLD, 40));
				button.setEnabled(false);
			});
			assertTrue(hasColour(paint(button), UIManager.getColor(c[1]).getRGB(), 0, 0, button.getPreferredSize().width, button.getPreferredSize().height));
		}
	}

	/** The toggle button paints one face per model state. */
	@Test
	public void toggleButtonPaintsItsStates() throws Exception {
		// Five states, since a toggle button has no default state.
		assertEquals(5, faceColours(onEdt(() -> new JToggleButton()), false).size());
	}

	/** Icons by size variant and "neither", pressed-neither while pressing an unselected box. */
	@Test
	public void checkBoxChoosesItsIconSet() throws Exception {
		final JCheckBox box = onEdt(() -> new JCheckBox("box"));
		// With no size variant the box uses the regular icon keys; the mini variant switches it to
		// the small ones.
		assertSame(UIManager.getIcon("CheckBox.icon"), box.getIcon());
		assertSame(UIManager.getIcon("CheckBox.pressedIcon"), box.getPressedIcon());
		edt(() -> box.putClientProperty("JComponent.sizeVariant", "mini"));
		assertSame(UIManager.getIcon("CheckBox.smallIcon"), box.getIcon());
		assertSame(UIManager.getIcon("CheckBox.smallSelectedIcon"), box.getSelectedIcon());

		edt(() -> box.putClientProperty("ZalralixCheckBoxUI.neither", Boolean.TRUE));
		// A paint comes between setting the neither property and reading the icons, unlike after
		// the size variant change above.
		paint(box);
		assertSame(UIManager.getIcon("CheckBox.smallNeitherIcon"), box.getIcon());
		assertSame(UIManager.getIcon("CheckBox.smallNeitherIcon"), box.getSelectedIcon());
		edt(() -> box.putClientProperty("JComponent.sizeVariant", null));
		paint(box);
		assertSame(UIManager.getIcon("CheckBox.neitherIcon"), box.getIcon());
		assertSame(UIManager.getIcon("CheckBox.disabledNeitherIcon"), box.getDisabledIcon());

		edt(() -> {
			box.putClientProperty("ZalralixCheckBoxUI.neither", Boolean.FALSE);
			// Armed and pressed on an unselected box: the pressed icon becomes the pressed-neither
			// one, while the plain icon stays.
			box.getModel().setArmed(true);
			box.getModel().setPressed(true);
		});
		paint(box);
		assertSame(UIManager.getIcon("CheckBox.icon"), box.getIcon());
		assertSame(UIManager.getIcon("CheckBox.pressedNeitherIcon"), box.getPressedIcon());
		// Once the box is selected, the same press shows the ordinary pressed icon again.
		edt(() -> box.setSelected(true));
		paint(box);
		assertSame(UIManager.getIcon("CheckBox.pressedIcon"), box.getPressedIcon());
	}

	/** A font that cannot show the text is replaced by one that can. */
	@Test
	public void fontThatCannotShowTheTextIsReplaced() throws Exception {
		// Skips the whole test when no suitable font and text exist.
		final Object[] fontAndText = fontThatCannotShowText();
		final Font font = (Font)fontAndText[0];
		final String text = (String)fontAndText[1];
		for (final javax.swing.JComponent component : onEdt(() -> new javax.swing.JComponent[] {new JButton(), new JCheckBox(), new javax.swing.JLabel()})) {
			edt(() -> {
				// The sample that the font cannot show follows a leading a, so the check below
				// covers the whole text.
				component.setFont(font);
				if (component instanceof AbstractButton) {
					((AbstractButton)component).setText("a" + text);
				} else {
					((javax.swing.JLabel)component).setText("a" + text);
				}
			});
			assertEquals(-1, component.getFont().canDisplayUpTo("a" + text));
			// The replacement keeps the size of the font it replaces.
			assertEquals(font.getSize(), component.getFont().getSize());
		}
		final JButton plain = onEdt(() -> new JButton("a"));
		final Font plainFont = plain.getFont();
		edt(() -> plain.setText("b"));
		// A font that already shows the text stays the same instance when the text changes.
		assertSame(plainFont, plain.getFont());
	}

	/** Radio buttons take their icons from the look and feel's RadioButton keys. */
	@Test
	public void radioButtonTakesTheLookAndFeelsIcons() throws Exception {
		final JRadioButton radio = onEdt(() -> new JRadioButton("radio"));
		assertSame(UIManager.getIcon("RadioButton.icon"), radio.getIcon());
		assertSame(UIManager.getIcon("RadioButton.disabledIcon"), radio.getDisabledIcon());
		assertSame(UIManager.getIcon("RadioButton.pressedIcon"), radio.getPressedIcon());
		assertSame(UIManager.getIcon("RadioButton.selectedIcon"), radio.getSelectedIcon());
		assertSame(UIManager.getIcon("RadioButton.disabledSelectedIcon"), radio.getDisabledSelectedIcon());
		// Selected and unselected states must use different icon instances.
		assertFalse(radio.getIcon() == radio.getSelectedIcon());
	}

}
