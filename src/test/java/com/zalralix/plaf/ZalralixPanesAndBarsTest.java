/*
 * Checks the Zalralix delegates for split panes, spinners, toolbars, labels, MJIsland, the file
 * chooser, separators and panels. Most checks inspect the child components a delegate installs, or
 * paint the component into an image and read its pixels. The child helper reaches the splitter
 * faces and spinner arrow buttons by type.
 */
package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalralix.javabeans.sirius.horizontalsplitter.JHorizontalSplitter;
import com.zalralix.javabeans.sirius.spinner.JNextButton;
import com.zalralix.javabeans.sirius.spinner.JPreviousButton;
import com.zalralix.javabeans.sirius.verticalsplitter.JVerticalSplitter;
import com.zalralix.util.MJIsland;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.junit.Test;

public class ZalralixPanesAndBarsTest extends ZalralixTestSupport {

	private static <T> T child(final java.awt.Container container, final Class<T> type) {
		// Returns the first direct child that is an instance of type, or null if there is none;
		// grandchildren are not searched.
		return type.cast(Arrays.stream(container.getComponents()).filter(type::isInstance).findFirst().orElse(null));
	}

	/** Continuous layout, a splitter face per orientation, no one-touch buttons. */
	@Test
	public void splitPaneDividerShowsTheSplitterOfItsOrientation() throws Exception {
		final JSplitPane pane = onEdt(() -> new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JPanel(), new JPanel()));
		// One-touch expansion is requested, yet the divider must hold no JButton.
		edt(() -> pane.setOneTouchExpandable(true));
		final java.awt.Container divider = ((BasicSplitPaneUI)pane.getUI()).getDivider();
		assertTrue(pane.isContinuousLayout());
		// A horizontal split, with panes side by side, shows the vertical splitter face, and a
		// vertical split shows the horizontal one.
		assertTrue(child(divider, JVerticalSplitter.class) != null && child(divider, JHorizontalSplitter.class) == null);
		assertNull(child(divider, JButton.class));
		// Changing the orientation must swap the face on the same divider object.
		edt(() -> pane.setOrientation(JSplitPane.VERTICAL_SPLIT));
		assertTrue(child(divider, JHorizontalSplitter.class) != null && child(divider, JVerticalSplitter.class) == null);
		edt(() -> {
			// After updateUI, a new delegate and divider exist, so the divider is fetched again
			// for the last check.
			pane.updateUI();
			pane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		});
		assertNotNull(child(((BasicSplitPaneUI)pane.getUI()).getDivider(), JVerticalSplitter.class));
	}

	/** The Zalralix arrow buttons step the spinner's value. */
	@Test
	public void spinnerArrowsStepTheValue() throws Exception {
		final JSpinner spinner = onEdt(() -> new JSpinner());
		// A default JSpinner starts at 0 with step 1, so one next click gives 1, and two previous
		// clicks then give -1.
		edt(() -> child(spinner, JNextButton.class).doClick());
		assertEquals(1, spinner.getValue());
		edt(() -> child(spinner, JPreviousButton.class).doClick());
		edt(() -> child(spinner, JPreviousButton.class).doClick());
		assertEquals(-1, spinner.getValue());
	}

	/** Toolbar background; buttons lose their borders and show the rollover frame when rolled over or pressed. */
	@Test
	public void toolBarButtonsShowTheRolloverFrameOnlyWhenRolledOverOrPressed() throws Exception {
		final JToolBar toolBar = onEdt(() -> new JToolBar());
		final JButton button = onEdt(() -> new JButton("Tool"));
		edt(() -> toolBar.add(button));
		// Adding the button to the toolbar removes its border, turns off border painting, and
		// turns rollover on.
		assertNull(button.getBorder());
		assertFalse(button.isBorderPainted());
		assertTrue(button.isRolloverEnabled());
		final int w = button.getPreferredSize().width;
		final int h = button.getPreferredSize().height;
		final BufferedImage plain = paint(button, w, h);
		// At x 1, mid height, an idle button leaves the pixel fully transparent (alpha 0).
		assertEquals(0, plain.getRGB(1, h / 2) >>> 24);
		edt(() -> button.getModel().setRollover(true));
		final int rollover = paint(button, w, h).getRGB(1, h / 2);
		assertTrue(rollover >>> 24 != 0);
		edt(() -> {
			button.getModel().setRollover(false);
			// Rollover is turned off so the pressed look is tested on its own; armed and pressed
			// are both set, as a real press sets them.
			button.getModel().setArmed(true);
			button.getModel().setPressed(true);
		});
		final int pressed = paint(button, w, h).getRGB(1, h / 2);
		// The pressed frame is drawn (alpha above zero) and differs from the rollover frame at the
		// same pixel.
		assertTrue(pressed >>> 24 != 0 && pressed != rollover);

		final JToolBar empty = onEdt(() -> new JToolBar());
		edt(() -> empty.setOpaque(true));
		final BufferedImage background = paint(empty, 40, 20);
		// An opaque empty toolbar does not fill its centre with plain ToolBar.background.
		assertTrue(rgb(background, 20, 10) != (UIManager.getColor("ToolBar.background").getRGB() & 0xFFFFFF));
	}

	/** Selection colours with "selected", restored after painting; focus ring as a focused cell renderer; a focus change repaints. */
	@Test
	public void labelPaintsSelectionAndCellFocus() throws Exception {
		final JLabel label = onEdt(() -> new JLabel("label"));
		edt(() -> {
			label.setOpaque(true);
			// The "selected" client property switches the label's painting to the table selection
			// colours.
			label.putClientProperty("selected", Boolean.TRUE);
		});
		final Color background = label.getBackground();
		// x 58, near the right edge of the 60-pixel-wide image, lies past the text and must show
		// Table.selectionBackground.
		assertEquals(UIManager.getColor("Table.selectionBackground").getRGB() & 0xFFFFFF, rgb(paint(label, 60, 20), 58, 10));
		// The label's background is the same object after painting, so the selection colour is
		// applied only while painting.
		assertSame(background, label.getBackground());

		edt(() -> label.putClientProperty("selected", null));
		final int unfocused = rgb(paint(label, 60, 20), 0, 10);
		edt(() -> label.putClientProperty("cellFocused", Boolean.TRUE));
		// With "cellFocused" set, the leftmost pixel differs from the unfocused paint.
		assertTrue(rgb(paint(label, 60, 20), 0, 10) != unfocused);
		show(label);
		assertTrue(onEdt(() -> {
			final RepaintManager manager = RepaintManager.currentManager(label);
			// The label is marked clean first, so only a repaint requested by a focus listener can
			// make its dirty region non-empty.
			manager.markCompletelyClean(label);
			for (final FocusListener listener : label.getFocusListeners()) {
				// The listeners are called directly rather than moving real focus.
				listener.focusGained(new FocusEvent(label, FocusEvent.FOCUS_GAINED));
			}
			return !manager.getDirtyRegion(label).isEmpty();
		}));
	}

	/** The island's border paints title and separator from the look and feel's defaults; a click on the title closes and opens it. */
	@Test
	public void islandPaintsItsTitleAndOpensAndClosesOnAClick() throws Exception {
		final MJIsland island = onEdt(() -> new MJIsland("Island title"));
		final JLabel content = onEdt(() -> new JLabel("content"));
		edt(() -> island.add(content));
		// The title font, title colour and open icon are the very objects held in UIManager.
		assertSame(UIManager.getFont("Island.titleFont"), island.getTitleFont());
		assertSame(UIManager.getColor("Island.titleColor"), island.getTitleColor());
		assertSame(UIManager.getIcon("Island.openIcon"), island.getCurrentIcon());
		final BufferedImage image = paint(island, 200, 60);
		final int titleHeight = island.getFontMetrics(island.getTitleFont()).getHeight();
		// The title colour is searched in a band four pixels taller than the title font's height.
		assertTrue(hasColour(image, UIManager.getColor("Island.titleColor").getRGB(), 0, 0, 200, titleHeight + 4));
		// The grey 0xB0B0B0 separator is expected at y 5 + titleHeight, centred horizontally.
		assertEquals(0xB0B0B0, rgb(image, 100, 5 + titleHeight));
		final MJIsland.MJIslandProxy proxy = onEdt(() -> new MJIsland.MJIslandProxy());
		edt(() -> {
			island.add(proxy);
			proxy.setBounds(150, 30, 40, 20);
		});
		// contains is true on the title and on a child, and false on the MJIslandProxy and on
		// empty space lower down.
		assertEquals("title, child, proxy, empty", "true true false false", onEdt(() -> island.contains(5, 5) + " " + island.contains(content.getX() + 1, content.getY() + 1)
				+ " " + island.contains(160, 40) + " " + island.contains(5, 55)));

		// The first click on the title (x 20, y 5) closes the island, hiding the content and
		// showing the close icon; the second click opens it again.
		for (final boolean open : new boolean[] {false, true}) {
			edt(() -> {
				// The press carries BUTTON1_DOWN_MASK and the release carries no modifiers, as a
				// real click does.
				island.dispatchEvent(new MouseEvent(island, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 20, 5, 1, false, MouseEvent.BUTTON1));
				island.dispatchEvent(new MouseEvent(island, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 5, 1, false, MouseEvent.BUTTON1));
			});
			assertEquals(open, content.isVisible());
			assertSame(UIManager.getIcon(open ? "Island.openIcon" : "Island.closeIcon"), island.getCurrentIcon());
		}
	}

	/** The chooser is white, and its approve button becomes the default button once in a window. */
	@Test
	public void fileChooserIsWhiteWithTheApproveButtonAsDefault() throws Exception {
		final JFileChooser chooser = onEdt(() -> new JFileChooser());
		assertTrue(chooser.isOpaque());
		assertEquals(Color.white, chooser.getBackground());
		// The default button belongs to a root pane, so the chooser is shown in a window before
		// the button is read.
		show(chooser);
		final JButton defaultButton = chooser.getRootPane().getDefaultButton();
		// The default button is matched to the delegate's approve button by its text.
		assertEquals(chooser.getUI().getApproveButtonText(chooser), defaultButton.getText());
	}

	/** Separators, popup menu separators and panels paint antialiased. */
	@Test
	public void separatorsAndPanelsPaintAntialiased() throws Exception {
		for (final JComponent component : onEdt(() -> new JComponent[] {new JSeparator(), new JPopupMenu.Separator(), new JPanel()})) {
			// Each component gets its own fresh Graphics2D, so the hint read afterwards comes from
			// that component's update alone.
			final Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics();
			edt(() -> {
				component.setSize(10, 10);
				// update is called on the delegate with g itself, so any hint it sets stays on g
				// where it can be read.
				component.getUI().update(g, component);
			});
			assertEquals(RenderingHints.VALUE_ANTIALIAS_ON, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
		}
	}

}
