/*
 * Installs the Zalralix look and feel, then builds and shows one demo window on the event dispatch
 * thread. The window has a menu bar, a toolbar, and a two-column grid of single controls. Below
 * these sit a titled island holding three scrolled text components and a tabbed pane with a tree
 * and table split and a list. Some components get client properties or verifiers so their special
 * looks can be seen.
 */
import com.zalralix.plaf.ZalralixLookAndFeel;
import com.zalralix.util.MJIsland;
import com.zalralix.util.MMandatoryInputVerifier;
import com.zalralix.widgets.MJComboBox;
import com.zalralix.widgets.columnselector.MTreeNode;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Opens one window holding one of each component the Zalralix look and feel styles.
 */
public class ZalralixExample {

	public static void main(final String[] args) throws Exception {
		// The look and feel must be installed before any component exists, because each component
		// takes its UI delegate from it when it is created.
		UIManager.setLookAndFeel(new ZalralixLookAndFeel());
		// Blocks main until createWindow has run on the event dispatch thread; an exception thrown
		// there comes back wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(ZalralixExample::createWindow);
	}

	private static void createWindow() {
		final JFrame frame = new JFrame("Zalralix example");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		final JMenuBar menuBar = new JMenuBar();
		final JMenu fileMenu = new JMenu("File");
		fileMenu.add("Open");
		fileMenu.add(new JCheckBoxMenuItem("Check item", true));
		fileMenu.add(new JRadioButtonMenuItem("Radio item", true));
		fileMenu.addSeparator();
		// add(String) returns the new menu item, so the listener goes on the Exit entry itself.
		fileMenu.add("Exit").addActionListener(e -> System.exit(0));
		menuBar.add(fileMenu);
		final JMenu longMenu = new JMenu("Long menu");
		// Adds eighty entries, Item 1 to Item 80, making a popup far taller than the File menu.
		for (int i = 1; i <= 80; i++) {
			longMenu.add("Item " + i);
		}
		menuBar.add(longMenu);
		frame.setJMenuBar(menuBar);

		final JToolBar toolBar = new JToolBar();
		toolBar.add(new JButton("New"));
		toolBar.add(new JButton("Save"));

		// Zero rows lets the grid grow as needed with two columns; the ten controls added below
		// fill five rows, with 6 pixel gaps.
		final JPanel controls = new JPanel(new GridLayout(0, 2, 6, 6));
		controls.add(new JButton("Button"));
		controls.add(new JToggleButton("Toggle button"));
		final JCheckBox checkBox = new JCheckBox("Check box, neither");
		checkBox.putClientProperty("ZalralixCheckBoxUI.neither", Boolean.FALSE);
		controls.add(checkBox);
		controls.add(new JRadioButton("Radio button", true));
		final JTextField textField = new JTextField("12a");
		textField.setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(final JComponent input) {
				// Accepts only digits, and also empty text, so the starting text 12a fails; by
				// default the field then keeps focus when the user tries to leave it.
				return ((JTextField)input).getText().matches("[0-9]*");
			}
		});
		controls.add(textField);
		controls.add(new JPasswordField("secret"));
		final MJComboBox<String> comboBox = new MJComboBox<String>();
		for (final String item : new String[] {"Copenhagen", "Aarhus", "Odense", "Aalborg"}) {
			comboBox.addItem(item);
		}
		// Editable, so text not among the four cities can be typed in.
		comboBox.setEditable(true);
		controls.add(comboBox);
		controls.add(new JSpinner());
		controls.add(new JLabel("Label"));
		final JButton chooserButton = new JButton("Open file chooser");
		// The dialog is modal over the frame, and its result is ignored.
		chooserButton.addActionListener(e -> new JFileChooser().showOpenDialog(frame));
		controls.add(chooserButton);

		final JTextArea textArea = new JTextArea(3, 20);
		textArea.setInputVerifier(new MMandatoryInputVerifier(textArea, true));
		textArea.putClientProperty("ZalralixTextComponentUI.showRequired", Boolean.TRUE);
		final JTextPane textPane = new JTextPane();
		textPane.setText("Text pane");
		final JEditorPane editorPane = new JEditorPane("text/plain", "Editor pane");
		final JPanel texts = new JPanel(new GridLayout(1, 3, 6, 6));
		texts.add(new JScrollPane(textArea));
		texts.add(new JScrollPane(textPane));
		texts.add(new JScrollPane(editorPane));

		final MTreeNode root = new MTreeNode("Root", false);
		root.add(new MTreeNode("First", false));
		root.add(new MTreeNode("", true));
		root.add(new MTreeNode("Second", false));
		final JTree tree = new JTree(root);
		tree.putClientProperty("JTree.drawSeperator", Boolean.TRUE);
		final JTable table = new JTable(new Object[][] {{"1", "One", "Yes"}, {"2", "Two", "No"}, {"3", "Three", "Yes"}}, new Object[] {"Number of the row", "Name", "Odd"});
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(table));

		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Tree and table", splitPane);
		tabbedPane.addTab("List", new JScrollPane(new JList<String>(new String[] {"Alpha", "Beta", "Gamma"})));

		final MJIsland island = new MJIsland();
		island.setTitle("Island");
		// The layout must be set before add, because an add without a constraint then places texts
		// in the centre.
		island.setLayout(new BorderLayout());
		island.add(texts);

		final JPanel content = new JPanel(new BorderLayout(6, 6));
		content.add(controls, BorderLayout.NORTH);
		content.add(island, BorderLayout.CENTER);
		final JPanel bottom = new JPanel(new BorderLayout(6, 6));
		// The separator sits above the tabbed pane, between it and the island.
		bottom.add(new JSeparator(), BorderLayout.NORTH);
		bottom.add(tabbedPane, BorderLayout.CENTER);
		content.add(bottom, BorderLayout.SOUTH);

		frame.add(toolBar, BorderLayout.NORTH);
		frame.add(content, BorderLayout.CENTER);
		// pack sets the frame's size from its preferred sizes, which setLocationRelativeTo needs
		// in order to centre the window on screen; showing it comes last.
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}
