package com.zalralix.plaf;

import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The look and feel an application installs: it joins every Zalralix delegate to Swing and sets
 * the defaults they read. Metal supplies the delegates and defaults Zalralix has none of.
 */
public class ZalralixLookAndFeel extends MetalLookAndFeel {

	/**
	 * Each of these components gets the delegate Zalralix + name + UI.
	 */
	private static final String[] zalralixComponents = {"Button", "CheckBox", "CheckBoxMenuItem", "ComboBox", "EditorPane", "FileChooser", "Label", "List", "MenuBar", "MenuItem", "Menu",
			"Panel", "PasswordField", "PopupMenuSeparator", "PopupMenu", "RadioButtonMenuItem", "RadioButton", "Separator", "Spinner", "SplitPane", "TabbedPane", "TableHeader", "Table",
			"TextArea", "TextField", "TextPane", "ToggleButton", "ToolBar", "Tree", "Island"};

	/**
	 * Each of these keys under "CheckBox." gets its own wrapped copy of Metal's check box icon.
	 */
	private static final String[] checkBoxIconKeys = {"icon", "disabledIcon", "pressedIcon", "selectedIcon", "disabledSelectedIcon", "smallIcon", "smallDisabledIcon", "smallPressedIcon",
			"smallSelectedIcon", "smallDisabledSelectedIcon"};

	/**
	 * These keys under "CheckBox." get the blank "neither" icon, each in a wrapper of its own.
	 */
	private static final String[] checkBoxNeitherIconKeys = {"neitherIcon", "disabledNeitherIcon", "pressedNeitherIcon", "smallNeitherIcon", "smallDisabledNeitherIcon", "smallPressedNeitherIcon"};

	/**
	 * Each of these keys under "RadioButton." gets its own wrapped copy of Metal's radio button
	 * icon.
	 */
	private static final String[] radioButtonIconKeys = {"icon", "disabledIcon", "pressedIcon", "selectedIcon", "disabledSelectedIcon"};

	@Override
	public String getName() {
		return "Zalralix";
	}

	@Override
	public String getID() {
		return "Zalralix";
	}

	@Override
	public String getDescription() {
		return "The Zalralix look and feel";
	}

	/**
	 * Metal's Ocean theme puts its own menu bar delegate and tabbed pane content insets back after
	 * the class and component defaults, so they are put again. The tabs' band is the content's top
	 * edge, with no content border round it.
	 */
	@Override
	public UIDefaults getDefaults() {
		final UIDefaults table = super.getDefaults();
		initClassDefaults(table);
		table.put("TabbedPane.contentBorderInsets", new InsetsUIResource(0, 0, 0, 0));
		return table;
	}

	@Override
	protected void initClassDefaults(final UIDefaults table) {
		super.initClassDefaults(table);
		// Built from the runtime class, so a subclass looks for delegates in its own package. For
		// example, "Button" in com.zalralix.plaf gives "com.zalralix.plaf.ZalralixButtonUI".
		final String prefix = getClass().getPackage().getName() + ".Zalralix";
		for (final String component : zalralixComponents) {
			// This runs after super, so only the listed components lose Metal's delegate; every
			// other component keeps it.
			table.put(component + "UI", prefix + component + "UI");
		}
	}

	/**
	 * An empty border with the insets of the active one, so text does not move when the state
	 * changes.
	 */
	private static Border inactiveBorder(final UIDefaults table, final String activeBorderKey) {
		// The key must hold a Border that accepts a null component. A missing key fails here with
		// a NullPointerException.
		return new BorderUIResource.EmptyBorderUIResource(table.getBorder(activeBorderKey).getBorderInsets(null));
	}

	/**
	 * The icon, with the focus ring the button shows round it, under a key of its own, so each key
	 * names one icon object. The wrapper is no UIResource, which AbstractButton.setUI would clear
	 * as a disabled icon.
	 */
	private static void putIcons(final UIDefaults table, final String prefix, final String[] keys, final Icon icon) {
		for (final String key : keys) {
			// Only the "CheckBox." prefix gets the check box focus ring; any other prefix gets the
			// general one.
			table.put(prefix + key, prefix.equals("CheckBox.") ? ZalralixLookAndFeelUtil.wrapZalralixIconCheckBoxFocusBorder(icon) : ZalralixLookAndFeelUtil.wrapZalralixIconFocusBorder(icon));
		}
	}

	@Override
	protected void initComponentDefaults(final UIDefaults table) {
		super.initComponentDefaults(table);
		// Read after super has run, so every text component's inactive background is the one Metal
		// gave text fields.
		final Object inactiveBackground = table.get("TextField.inactiveBackground");
		final Font controlFont = getControlTextFont();
		// These entries overwrite any value Metal put under the same key.
		table.putDefaults(new Object[] {
				"Button.disabledForeground", getInactiveControlTextColor(),
				"ToggleButton.disabledForeground", getInactiveControlTextColor(),
				"ComboBox.border", table.getBorder("TextField.border"),
				"ComboBox.inactiveBackground", inactiveBackground,
				"ComboBox.inactiveBorder", inactiveBorder(table, "TextField.border"),
				"TextField.inactiveBorder", inactiveBorder(table, "TextField.border"),
				"TextArea.inactiveBackground", inactiveBackground,
				"TextArea.inactiveBorder", inactiveBorder(table, "TextArea.border"),
				"TextPane.inactiveBackground", inactiveBackground,
				"TextPane.inactiveBorder", inactiveBorder(table, "TextPane.border"),
				"EditorPane.inactiveBackground", inactiveBackground,
				"EditorPane.inactiveBorder", inactiveBorder(table, "EditorPane.border"),
				"Label.border", inactiveBorder(table, "TextField.border"),
				"Table.outerGridColor", getControlDarkShadow(),
				"Table.intercellSpacing", new DimensionUIResource(1, 1),
				"Table.rowHeight", Integer.valueOf(18),
				"Table.rowMargin", Integer.valueOf(1),
				"Island.titleFont", new FontUIResource(controlFont.deriveFont(Font.BOLD, controlFont.getSize2D() + 1)),
				"Island.titleColor", getControlTextColor(),
				"Island.openIcon", new UIDefaults.LazyValue() {
					// The island icons are made on the first lookup of each key, not while the
					// defaults are built.
					@Override
					public Object createValue(final UIDefaults t) {
						return ZalralixIslandUI.getIslandOpenIcon();
					}
				},
				"Island.closeIcon", new UIDefaults.LazyValue() {
					@Override
					public Object createValue(final UIDefaults t) {
						return ZalralixIslandUI.getIslandCloseIcon();
					}
				},
				"Island.downIcon", new UIDefaults.LazyValue() {
					@Override
					public Object createValue(final UIDefaults t) {
						return ZalralixIslandUI.getIslandDownIcon();
					}
				},
				"CheckBoxMenuItem.checkIcon", ZalralixIconFactory.getCheckBoxRadioMenuItemIcon(),
				"RadioButtonMenuItem.checkIcon", ZalralixIconFactory.getCheckBoxRadioMenuItemIcon(),
				"Menu.arrowIcon", ZalralixIconFactory.getMenuArrowIcon(),
		});
		// The icon is read before the loop, so every key, "CheckBox.icon" included, wraps Metal's
		// icon rather than an earlier wrapper.
		putIcons(table, "CheckBox.", checkBoxIconKeys, table.getIcon("CheckBox.icon"));
		// Nothing draws the "neither" state: a blank image of the check box's size stands for it.
		final Icon neitherIcon = new ImageIcon(new BufferedImage(13, 13, BufferedImage.TYPE_INT_ARGB));
		putIcons(table, "CheckBox.", checkBoxNeitherIconKeys, neitherIcon);
		putIcons(table, "RadioButton.", radioButtonIconKeys, table.getIcon("RadioButton.icon"));

		// Keys for the navigation that ZalralixTableUI registers, replacing Metal's bindings.
		final InputMap tableInputMap = (InputMap)table.get("Table.ancestorInputMap");
		// The entries are pairs of key stroke text and action name. The length must stay even, or
		// the read at i + 1 fails.
		final String[] tableBindings = {"TAB", "selectNextEditableColumn", "shift TAB", "selectPreviousEditableColumn", "RIGHT", "selectNextColumnOrMove", "KP_RIGHT",
				"selectNextColumnOrMove", "LEFT", "selectPreviousColumnOrMove", "KP_LEFT", "selectPreviousColumnOrMove", "HOME", "selectFirstEditableColumn", "END",
				"selectLastEditableColumn", "shift HOME", "selectFirstEditableColumnExtendSelection", "shift END", "selectLastEditableColumnExtendSelection"};
		for (int i = 0; i < tableBindings.length; i += 2) {
			// A key stroke Metal already bound is rebound to the Zalralix action.
			tableInputMap.put(KeyStroke.getKeyStroke(tableBindings[i]), tableBindings[i + 1]);
		}
	}

}
