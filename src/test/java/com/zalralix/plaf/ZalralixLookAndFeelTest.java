/*
 * Checks that each listed Swing component, and MJIsland, gets a UI delegate whose class name
 * starts with com.zalralix.plaf.Zalralix, and that a panel holding them shows and paints more than
 * one colour. It also checks that the no-image icon is one shared 16-pixel-wide instance and that
 * wavelines are cached per width and drawn as a one-pixel red zigzag.
 */
package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalralix.util.MJIsland;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;

import org.junit.Test;

public class ZalralixLookAndFeelTest extends ZalralixTestSupport {

	@Test
	public void everyComponentGetsItsZalralixDelegateAndTheWindowPaints() throws Exception {
		// The table header comes from its own JTable so that the header's delegate is checked too.
		// Every component is built through onEdt, so construction and delegate installation happen
		// on the event dispatch thread.
		final JComponent[] components = onEdt(() -> new JComponent[] {new JButton("b"), new JCheckBox("c"), new JCheckBoxMenuItem("c"), new JComboBox<String>(new String[] {"a"}),
				new JEditorPane(), new JFileChooser(), new JLabel("l"), new JList<String>(new String[] {"a"}), new JMenuBar(), new JMenuItem("i"), new JMenu("m"), new JPanel(),
				new JPasswordField(), new JPopupMenu.Separator(), new JPopupMenu(), new JRadioButtonMenuItem("r"), new JRadioButton("r"), new JSeparator(), new JSpinner(),
				new JSplitPane(), new JTabbedPane(), new JTable(2, 2).getTableHeader(), new JTable(2, 2), new JTextArea("a"), new JTextField("t"), new JTextPane(),
				new JToggleButton("t"), new JToolBar(), new JTree(), new MJIsland("island")});
		// Zero rows with five columns lets GridLayout add as many rows as the thirty components
		// need.
		final JPanel window = onEdt(() -> new JPanel(new GridLayout(0, 5)));
		for (final JComponent component : components) {
			final String ui = component.getUI().getClass().getName();
			// The message names both the component and the delegate it actually got, so a failure
			// shows which delegate was installed instead.
			assertTrue(component.getClass().getSimpleName() + " has " + ui, ui.startsWith("com.zalralix.plaf.Zalralix"));
			// Popup menus are only checked for their delegate and are not placed in the grid.
			if (!(component instanceof JPopupMenu)) {
				edt(() -> window.add(component));
			}
		}
		show(window);
		final BufferedImage image = paint(window, window.getWidth(), window.getHeight());
		// A pixel near the top-left corner is compared with the centre; they must differ if the
		// components painted anything over a single background.
		assertNotEquals(image.getRGB(5, 5), image.getRGB(window.getWidth() / 2, window.getHeight() / 2));
	}

	@Test
	public void noImageIconIsSharedAndWavelineIsARedZigzagPerWidth() throws Exception {
		// Two calls return the identical object, so the icon is created once and shared.
		assertSame(ZalralixIconFactory.getNoImageIcon(), ZalralixIconFactory.getNoImageIcon());
		assertEquals(16, ZalralixIconFactory.getNoImageIcon().getIconWidth());

		final Image waveline = ZalralixGraphicsUtils.createWaveline(5);
		// A second request for width 5 returns the same image, so wavelines are cached per width.
		assertSame(waveline, ZalralixGraphicsUtils.createWaveline(5));
		assertEquals(5, waveline.getWidth(null));
		final BufferedImage image = new BufferedImage(5, 3, BufferedImage.TYPE_INT_ARGB);
		image.getGraphics().drawImage(waveline, 0, 0, null);
		// rows[x] is the y of the only red pixel in column x: 1, 0, 1, 2, 1, a zigzag that repeats
		// every four columns.
		final int[] rows = {1, 0, 1, 2, 1};
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 3; y++) {
				// Every pixel off the line must stay fully transparent (0), and every pixel on it
				// must be opaque red 0xFFFF0000.
				assertEquals("pixel " + x + "," + y, y == rows[x] ? 0xFFFF0000 : 0, image.getRGB(x, y));
			}
		}
	}

}
