/*
 * Supplies the Swing look and feel delegate for combo boxes, building on BasicComboBoxUI with its
 * own arrow button, renderer, editor and popup. installUI registers one listener for several
 * client properties, and each change runs updateDependentProperties. That method sets the combo's
 * foreground, background, border and arrow state, then copies the same state onto the editor
 * through updateDependentEditorProperties. The popup's show() computes a size and, when a row
 * limit is set, may grow or shrink the row count in a loop. It then defers the actual display to
 * the event queue, and a later call to show() replaces any display still pending.
 */
package com.zalralix.plaf;

import com.zalralix.client.link.MLinkListenerUtil;
import com.zalralix.javabeans.cellrenderer.JCellRendererPane;
import com.zalralix.javabeans.sirius.combobox.JComboBocArrowButton;
import com.zalralix.javabeans.sirius.combobox.JPressedComboBocArrowButton;
import com.zalralix.util.MJComponentUtil;
import com.zalralix.util.MJEventUtil;
import com.zalralix.util.MJFactory;
import com.zalralix.util.MJGuiClientProperties;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJLookAndFeelUtil;
import com.zalralix.util.MJWindowUtil;
import com.zalralix.util.MPlatform;
import com.zalralix.util.MThisPlatform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.CellRendererPane;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.basic.DefaultMenuLayout;

public final class ZalralixComboBoxUI extends BasicComboBoxUI {
	/**
	 * A single static factory serves every combo box. createUI asks it for an instance, and
	 * createNewComponent is how it builds a new one.
	 */
	private static final MJFactory<ZalralixComboBoxUI> zalralixComboBoxUIFactory = new ZalralixLookAndFeelFactory<ZalralixComboBoxUI>(200) {
		@Override
		protected ZalralixComboBoxUI createNewComponent() {
			return new ZalralixComboBoxUI();
		}

	};

	/**
	 * A one-pixel transparent border. Once wrapped with the inner focus border, it becomes the
	 * editor border of every read-only combo, whatever its color.
	 */
	private final static Border emptyReadOnlyBorder = new EmptyBorder(1, 1, 1, 1);
	/**
	 * Holds one-pixel matte borders keyed by Color.equals, so equal colors share one entry.
	 * Entries are only ever added, one for each distinct background color seen, and the map has no
	 * synchronization of its own.
	 */
	private final static Map<Color, MatteBorder> emptyNonReadOnlyBorders = new HashMap<>();

	/**
	 * Returns the cached matte border for this color, or creates, stores and returns a new one.
	 * The border paints its one-pixel frame in the background color, so it takes up the same space
	 * as the read-only border without showing a visible line.
	 */
	private static Border getEmptyNonReadOnlyBorder(Color backgroundColor) {
		Border ret = emptyNonReadOnlyBorders.get(backgroundColor);
		if (ret != null) {
			return ret;
		} else {
			MatteBorder newBorder = new MatteBorder(1, 1, 1, 1, backgroundColor);
			emptyNonReadOnlyBorders.put(backgroundColor, newBorder);
			return newBorder;
		}
	}

	/**
	 * The defaults are read once, when each UI instance is created; later style updates reuse this
	 * table.
	 */
	private final UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();
	/**
	 * Built once per UI instance because the read-only border does not depend on the combo's
	 * colors.
	 */
	private final Border readOnlyComboBoxBorder = ZalralixLookAndFeelUtil.wrapZalralixInnerComboBoxFocusBorder(ZalralixComboBoxUI.emptyReadOnlyBorder);
	/**
	 * Holds the last wrapped read-write border together with the background color it was built
	 * for. Only getReadWriteComboBoxBorder reads or writes these two fields.
	 */
	private Border readWriteComboBoxBorder = null;
	private Color readWriteComboBoxBorderColor = null;

	private PropertyChangeListener propertyChangeListener;

	public Border getReadOnlyComboBoxBorder() {
		return readOnlyComboBoxBorder;
	}

	public Border getReadWriteComboBoxBorder(JComboBox comboBox) {
		// The border is only recreated when the background color changes
		Color currentBgColor = comboBox.getBackground();
		// The test compares references with !=, so a Color object that is equal but distinct
		// causes a new wrapper to be built. The inner matte border still comes from the cache,
		// which is keyed by equals. A null background also rebuilds the wrapper on every call.
		if (currentBgColor != readWriteComboBoxBorderColor || readWriteComboBoxBorderColor == null) {
			readWriteComboBoxBorder = ZalralixLookAndFeelUtil.wrapZalralixInnerComboBoxFocusBorder(getEmptyNonReadOnlyBorder(currentBgColor));
			readWriteComboBoxBorderColor = currentBgColor;
		}
		return readWriteComboBoxBorder;
	}

	public ZalralixComboBoxUI() {
		super();
		// Replaces the basic UI's pane that paints the current value, before installUI runs.
		currentValuePane = new JCellRendererPane();
	}

	public static ComponentUI createUI(JComponent c) {
		// The component argument is not used; the factory alone decides which instance is
		// returned.
		return zalralixComboBoxUIFactory.createComponent();
	}

	@Override
	public void installUI(JComponent c) {
		// The super call creates the arrow button and the popup, and the editor only if the combo
		// is editable, before the listeners below are added and updateDependentProperties reads
		// them.
		super.installUI(c);

		// Replace the action used for toggling the popup
		comboBox.getActionMap().put("togglePopup", new ZalralixComboBoxUI.AltAction());

		// One listener object serves all eight property names, so uninstallUI can remove it again
		// by the same reference.
		propertyChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateDependentProperties();
			}
		};
		// The names mix the bean property "enabled" with client-property keys. putClientProperty
		// with a String key fires a change under that same key, so every one of these reaches
		// updateDependentProperties.
		comboBox.addPropertyChangeListener("enabled", propertyChangeListener);
		comboBox.addPropertyChangeListener("cellFocused", propertyChangeListener);
		comboBox.addPropertyChangeListener("selected", propertyChangeListener);
		comboBox.addPropertyChangeListener("textAlignment", propertyChangeListener);
		comboBox.addPropertyChangeListener("HAS_LINK", propertyChangeListener);
		comboBox.addPropertyChangeListener("com.zalralix.mdlcolor", propertyChangeListener);
		comboBox.addPropertyChangeListener("ZalralixUI.isInTable", propertyChangeListener);
		comboBox.addPropertyChangeListener("com.zalralix.isReadOnly", propertyChangeListener);

		// Applies the current state once, since no change event has fired yet for values set
		// before installation.
		updateDependentProperties();
	}

	@Override
	public void uninstallUI(JComponent c) {
		// The null check makes a second uninstall a no-op. Removal happens before
		// super.uninstallUI, while comboBox and arrowButton still refer to this combo's objects.
		// The cast relies on arrowButton having come from createArrowButton.
		if (propertyChangeListener != null) {
			comboBox.removePropertyChangeListener("enabled", propertyChangeListener);
			comboBox.removePropertyChangeListener("cellFocused", propertyChangeListener);
			comboBox.removePropertyChangeListener("selected", propertyChangeListener);
			comboBox.removePropertyChangeListener("textAlignment", propertyChangeListener);
			comboBox.removePropertyChangeListener("HAS_LINK", propertyChangeListener);
			comboBox.removePropertyChangeListener("com.zalralix.mdlcolor", propertyChangeListener);
			comboBox.removePropertyChangeListener("ZalralixUI.isInTable", propertyChangeListener);
			comboBox.removePropertyChangeListener("com.zalralix.isReadOnly", propertyChangeListener);
			comboBox.removePopupMenuListener(((ZalralixComboBoxButton) arrowButton).popupMenuListener);
			propertyChangeListener = null;
		}
		super.uninstallUI(c);
	}

	/**
	 * The foreground is chosen first: an mdl color if one is set, otherwise the link color when
	 * HAS_LINK is TRUE, otherwise the text field color. After that, the in-table and standalone
	 * branches set background, border and opacity. For example, a selected cell in a table with
	 * HAS_LINK set ends with Table.selectionForeground, because the later assignment wins.
	 */
	private void updateDependentProperties() {
		Object isSelected = comboBox.getClientProperty("selected");
		// A missing or non-Boolean "selected" value counts as not selected.
		boolean selected = (isSelected instanceof Boolean) ? (Boolean) isSelected : false;

		Color mdlColor = getMdlColor(comboBox);
		if (mdlColor != null) {
			comboBox.setForeground(mdlColor);
		} else if (Boolean.TRUE.equals(comboBox.getClientProperty("HAS_LINK"))) {
			comboBox.setForeground(MLinkListenerUtil.LINKCOLOR);
		} else {
			comboBox.setForeground(uiDefaults.getColor("TextField.foreground"));
		}

		// For styling, a read-only combo is treated the same as a disabled one.
		boolean isEnabled = (!MJGuiClientProperties.getComZalralixIsReadOnly(comboBox) && comboBox.isEnabled());
		if (MJGuiClientProperties.getZalralixUIIsInTable(comboBox)) {
			if (selected) {
				comboBox.setOpaque(true);
				comboBox.setBackground(uiDefaults.getColor("Table.selectionBackground"));
				comboBox.setForeground(uiDefaults.getColor("Table.selectionForeground"));
				Border border = uiDefaults.getBorder("ComboBox.inactiveBorder");
				// Takes the insets of the inactive border, so a selected cell's content keeps the
				// same offset as the disabled styling and nothing shifts when the selection
				// changes.
				Insets emptyInset = border.getBorderInsets(comboBox);
				comboBox.setBorder(ZalralixLookAndFeelUtil.wrapZalralixOuterComboBoxFocusBorder(new EmptyBorder(emptyInset)));
			} else if (isEnabled) {
				comboBox.setOpaque(true);
				// Copies the default into a plain Color built from its ARGB value instead of using
				// the defaults' object directly, which may be a UIResource.
				comboBox.setBackground(new Color(uiDefaults.getColor("ComboBox.background").getRGB()));
				comboBox.setBorder(uiDefaults.getBorder("ComboBox.border"));
			} else {
				// A disabled or read-only cell is transparent, so the table's own cell background
				// shows through.
				comboBox.setOpaque(false);
				comboBox.setBackground(new Color(uiDefaults.getColor("Table.background").getRGB()));
				Border border = uiDefaults.getBorder("ComboBox.inactiveBorder");
				Insets insets = border.getBorderInsets(comboBox);
				comboBox.setBorder(ZalralixLookAndFeelUtil.wrapZalralixOuterComboBoxFocusBorder(new EmptyBorder(insets)));
			}
			if (arrowButton != null) {
				// The arrow button is hidden while the cell is selected
				arrowButton.setVisible(!selected);
			}
		} else {
			comboBox.setOpaque(true);
			if (isEnabled) {
				comboBox.setBackground(new Color(uiDefaults.getColor("ComboBox.background").getRGB()));
				comboBox.setBorder(uiDefaults.getBorder("ComboBox.border"));
			} else {
				comboBox.setBackground(new Color(uiDefaults.getColor("ComboBox.inactiveBackground").getRGB()));
				comboBox.setBorder(uiDefaults.getBorder("ComboBox.inactiveBorder"));
			}
			if (arrowButton != null) {
				arrowButton.setVisible(true);
			}
		}
		// The button is enabled only when the combo is enabled and not read only, in both the
		// table and standalone branches.
		arrowButton.setEnabled(!isReadOnly() && comboBox.isEnabled());
		// Runs after the background has been set, so the read-write border is built for the new
		// background color.
		updateDependentEditorProperties(comboBox, readOnlyComboBoxBorder, getReadWriteComboBoxBorder(comboBox), (JComponent) editor);
	}

	/**
	 * Static, with the borders passed in, so it depends on no UI instance. It mirrors the combo's
	 * enabled flag and the seven client properties onto the editor, picks a border by read-only
	 * state, and copies the background. With a null editor it does nothing.
	 */
	public static void updateDependentEditorProperties(JComboBox comboBox, Border readOnlyComboBoxBorder, Border readWriteComboBoxBorder, JComponent editor) {
		if (editor != null) {
			editor.setEnabled(comboBox.isEnabled());
			editor.putClientProperty("cellFocused", comboBox.getClientProperty("cellFocused"));
			editor.putClientProperty("selected", comboBox.getClientProperty("selected"));
			editor.putClientProperty("textAlignment", comboBox.getClientProperty("textAlignment"));
			editor.putClientProperty("HAS_LINK", comboBox.getClientProperty("HAS_LINK"));
			editor.putClientProperty("com.zalralix.mdlcolor", comboBox.getClientProperty("com.zalralix.mdlcolor"));
			editor.putClientProperty("ZalralixUI.isInTable", comboBox.getClientProperty("ZalralixUI.isInTable"));
			editor.putClientProperty("com.zalralix.isReadOnly", comboBox.getClientProperty("com.zalralix.isReadOnly"));
			// Only the read-only flag chooses the border; the editor's enabled flag above follows
			// comboBox.isEnabled() alone.
			if (MJGuiClientProperties.getComZalralixIsReadOnly(comboBox)) {
				editor.setBorder(readOnlyComboBoxBorder);
			} else {
				editor.setBorder(readWriteComboBoxBorder);
			}

			// Editability is switched only outside a table; inside a table this method leaves it
			// unchanged.
			editor.setBackground(comboBox.getBackground());
			if (!MJGuiClientProperties.getZalralixUIIsInTable(comboBox) && editor instanceof JTextField) {
				((JTextField) editor).setEditable(!MJGuiClientProperties.getComZalralixIsReadOnly(comboBox));
			}
		}
	}

	/**
	 * Checks the combo's own mdl color first, then that of its direct parent only, and only when
	 * that parent is a JComponent; no other ancestors are searched.
	 */
	private Color getMdlColor(final JComboBox comboBox) {
		Color mdlColor = MJGuiClientProperties.getMdlColor(comboBox);
		if (mdlColor != null) {
			return mdlColor;
		}
		Container parent = comboBox.getParent();
		if (parent instanceof JComponent) {
			return MJGuiClientProperties.getMdlColor((JComponent) parent);
		}
		return null;
	}

	private boolean isReadOnly() {
		return MJGuiClientProperties.getComZalralixIsReadOnly(comboBox);
	}

	@Override
	protected JButton createArrowButton() {
		// The button's constructor registers a popup menu listener, which uninstallUI later reads
		// back through a cast to this type.
		return new ZalralixComboBoxUI.ZalralixComboBoxButton();
	}

	@Override
	public void update(Graphics g, JComponent c) {
		// Antialiasing is switched on before the basic UI paints the background and the current
		// value.
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}

	@Override
	public void configureEditor() {
		// enabledPropertyChanged runs last, so its editability rule wins. For example, a read-only
		// combo in a table is left editable here, because updateDependentEditorProperties does not
		// touch editability inside a table.
		super.configureEditor();
		updateDependentEditorProperties(comboBox, readOnlyComboBoxBorder, getReadWriteComboBoxBorder(comboBox), (JComponent) editor);
		enabledPropertyChanged();
	}

	// Sets the modifiers on the editor that depend on the enabled
	// property of the JComboBox.
	private void enabledPropertyChanged() {
		// The editor is null when the combo is not editable, and then there is nothing to adjust.
		JTextField editor = (JTextField) this.editor;
		if (editor == null) {
			return;
		}
		if (comboBox.isEnabled()) {
			editor.setEnabled(true);
			// As in updateDependentEditorProperties: read only outside a table is not editable.
			editor.setEditable(MJGuiClientProperties.getZalralixUIIsInTable(comboBox) || !isReadOnly());
		} else {
			// In configureEditor this runs after updateDependentEditorProperties has disabled the
			// editor, so a disabled combo's editor ends up enabled but not editable, until the
			// next updateDependentProperties call disables it again.
			editor.setEnabled(true);
			editor.setEditable(false);
		}
	}

	@Override
	protected ListCellRenderer createRenderer() {
		// Otherwise the same as the basic renderer, but it applies the combo's text alignment to
		// each row.
		return new DefaultComboBoxRendererWithTextAlignment();
	}

	@SuppressWarnings("serial")
	private class DefaultComboBoxRendererWithTextAlignment extends BasicComboBoxRenderer.UIResource {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// An Integer "textAlignment" value, such as SwingConstants.RIGHT, becomes the label's
			// horizontal alignment. A missing value or one of another type leaves the alignment as
			// it already is.
			Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (comboBox != null && component instanceof JLabel) {
				Object textAlignmentProperty = comboBox.getClientProperty("textAlignment");
				if (textAlignmentProperty instanceof Integer) {
					((JLabel) component).setHorizontalAlignment((Integer) textAlignmentProperty);
				}
			}
			return component;
		}
	}

	@Override
	protected ComboBoxEditor createEditor() {
		// The editor receives this UI along with the combo.
		return new ZalralixComboBoxEditor(comboBox, this);
	}

	@Override
	protected ComboPopup createPopup() {
		return new ZalralixComboPopup(comboBox);
	}

	/**
	 * Takes over sizing, placement and the moment of display from BasicComboPopup, and forces a
	 * plain list font.
	 */
	protected class ZalralixComboPopup extends BasicComboPopup {
		// The most recently scheduled show; earlier scheduled ones are skipped
		private Runnable showRunnableOnEventQueue = null;

		public ZalralixComboPopup(JComboBox cBox) {
			super(cBox);
			MPlatform platform = MThisPlatform.getThisPlatform();
			// The repaint listener below is registered only for this one platform combination.
			if (platform.isMacOSX() && platform.isFireFox() && !platform.isNewGenerationPlugin()) {
				// Repaint the area covered by the popup once it is hidden
				comboBox.addPopupMenuListener(new PopupMenuListener() {
					// Find the component directly below the JLayeredPane
					// above the list and repaint its area in the parent

					private void repaintPopup() {
						// Walks up from the list to the ancestor whose parent is a JLayeredPane.
						// That ancestor's bounds are in the layered pane's coordinates, so
						// repainting the rectangle there covers the area the popup occupied. If no
						// such ancestor exists, nothing is repainted.
						Component comp = list;
						Component layeredPane = null;

						while (comp != null && !(comp.getParent() instanceof JLayeredPane)) {
							comp = comp.getParent();
						}

						if (comp != null) {
							layeredPane = comp.getParent();
							final Rectangle parentAreaToRepaint = comp.getBounds();
							final Component parent = layeredPane;

							// Deferred until the queue is idle, so the repaint happens after the
							// popup has been removed.
							MJEventUtil.invokeLastWhenIdle(new Runnable() {
								@Override
								public void run() {
									comboBox.repaint();
									parent.repaint(parentAreaToRepaint.x, parentAreaToRepaint.y, parentAreaToRepaint.width, parentAreaToRepaint.height);
								}
							});
						}
					}

					@Override
					public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					}

					@Override
					public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
						repaintPopup();
					}

					@Override
					public void popupMenuCanceled(PopupMenuEvent e) {
						repaintPopup();
					}
				});
			}
		}

		@Override
		protected void configurePopup() {
			super.configurePopup();
			// Overriding the preferred layout size allows us to change
			// the size of the popup menu frame.
			setLayout(new DefaultMenuLayout(this, BoxLayout.Y_AXIS) {
				@Override
				public Dimension preferredLayoutSize(Container target) {
					// Compute the preferred size based on the maximum
					// of the JComboBox width and the actual list width

					// New preferred size
					Dimension size = comboBox.getSize();

					// Each time the size is asked for, the list font is reset, every fixed cell
					// size and size hint is cleared and the popup is validated. The list's
					// preferred width therefore reflects its current contents.
					configureListFont();

					list.setFixedCellWidth(-1);
					list.setFixedCellHeight(-1);
					list.setMinimumSize(null);
					list.setPreferredSize(null);
					list.setMaximumSize(null);

					invalidate();
					validate();

					// Width is the larger of the list width plus 2 and the combo width; for
					// example, list 150 and combo 120 give 152. Height is the height for the
					// maximum row count plus 2.
					size.setSize(Math.max(list.getPreferredSize().width + 2, size.width), getPopupHeightForRowCount(comboBox.getMaximumRowCount()) + 2);

					// computePopupBounds places the popup just below the combo and may adjust it;
					// only its size is used here.
					Rectangle bounds = computePopupBounds(0, comboBox.getBounds().height, size.width, size.height);
					return bounds.getSize();
				}
			});

			// No border on the popup
			setBorder(null);
		}

		/**
		 * Returns the change in pixels when the visible rows go from the old limit to the new one,
		 * each limit capped at the item count. For example, 10 items going from 8 rows to 5
		 * subtracts the preferred heights of rows 5, 6 and 7 as rendered unselected and unfocused.
		 * The result is 0 when both limits reach past the item count.
		 */
		protected int updatePopupHeightForRowCount(int oldMaxRowCount, int newMaxRowCount) {
			// Return the pixel height difference between showing
			// oldMaxRowCount and newMaxRowCount rows
			final int size = comboBox.getItemCount();
			final int oldVisibleCount = Math.min(oldMaxRowCount, size);
			final int newVisibleCount = Math.min(newMaxRowCount, size);
			int pixelDelta = 0;

			if (newVisibleCount > oldVisibleCount) {
				final ListCellRenderer renderer = list.getCellRenderer();

				for (int i = oldVisibleCount; i < newVisibleCount; i++) {
					final Object value = list.getModel().getElementAt(i);
					final Component cell = renderer.getListCellRendererComponent(list, value, i, false, false);
					pixelDelta += cell.getPreferredSize().height;
				}

			} else if (newVisibleCount < oldVisibleCount) {
				final ListCellRenderer renderer = list.getCellRenderer();

				for (int i = newVisibleCount; i < oldVisibleCount; ++i) {
					final Object value = list.getModel().getElementAt(i);
					final Component cell = renderer.getListCellRendererComponent(list, value, i, false, false);
					pixelDelta -= cell.getPreferredSize().height;
				}

			}

			return pixelDelta;
		}

		@Override
		public void show() {
			// Read first, from the event currently being dispatched. It decides whether the screen
			// bounds come from the mouse position or from the combo.
			final boolean isProcessingMouseEvent = EventQueue.getCurrentEvent() instanceof MouseEvent;

			// When a limit is set, the combo's maximum row count is only ever lowered to it here,
			// never raised.
			Integer maxMaxNumberOfRows = MJGuiClientProperties.isMaxMaxNumberOfRowsSet(comboBox)
					? MJGuiClientProperties.getMaxMaxNumberOfRows(comboBox)
					: null;

			if (maxMaxNumberOfRows != null) {
				// Make sure the effective number of rows does not exceed maxMaxNumberOfRows
				comboBox.setMaximumRowCount(Math.min(comboBox.getMaximumRowCount(), maxMaxNumberOfRows));
			}

			// Falls back to 2 pixels on each side when there is no border or the border gives no
			// insets. Because configurePopup clears the border, the fallback applies unless a
			// border is set afterwards.
			Insets insets = null;
			final Border border = getBorder();
			if (border != null) {
				Insets borderInsets = border.getBorderInsets(this);
				if (borderInsets != null) {
					insets = borderInsets;
				} else {
					insets = new Insets(2, 2, 2, 2);
				}
			} else {
				insets = new Insets(2, 2, 2, 2);
			}

			// Update comboBox font in list
			configureListFont();
			list.setBackground(comboBox.getBackground());
			list.setFixedCellWidth(-1);
			list.setFixedCellHeight(-1);
			list.setMinimumSize(null);
			list.setPreferredSize(null);
			list.setMaximumSize(null);

			// Vertical wrap is needed by both row-adjusting branches of the loop below, since they
			// require an orientation other than VERTICAL.
			if (MJGuiClientProperties.isMaxMaxNumberOfRowsSet(comboBox)) {
				list.setLayoutOrientation(JList.VERTICAL_WRAP);
			}

			Integer previousHeight = null;
			boolean rowsReduced = false;
			Dimension size;

			// Bounds of comboBox component in screen coordinates
			final Rectangle comboBoxBoundsInScreenCoordinates = new Rectangle(comboBox.getLocationOnScreen(), comboBox.getSize());

			int newRows = comboBox.getMaximumRowCount();
			// For example, if the rows measure 128 and the insets are 2 on each side, the height
			// is 128 + 2 + 4 = 134.
			int height = getPopupHeightForRowCount(newRows) + 2 + insets.top + insets.bottom;
			Rectangle computedPopupFrameBounds = null;

			// Adjust the row count until the popup is placed acceptably
			do {
				// On the first pass prevRows equals newRows, so the height is unchanged. On later
				// passes only the rows added or removed since the last pass are measured.
				int prevRows = newRows;
				newRows = comboBox.getMaximumRowCount();
				list.setVisibleRowCount(newRows);
				height += updatePopupHeightForRowCount(prevRows, newRows);

				// New preferred size
				size = comboBox.getSize();

				final JScrollBar verticalScrollBar = scroller.getVerticalScrollBar();
				// A scroll bar width is reserved only when the popup is shorter than the list's
				// preferred height, that is, when not every row fits.
				int verticalScrollBarWidth = (verticalScrollBar != null && height < list.getPreferredSize().height)
						? verticalScrollBar.getPreferredSize().width
						: 0;

				// For example, a list 100 wide, combo 120, scroll bar 15 and insets 2 + 2 give
				// max(119, 135) = 135.
				size.setSize(Math.max(list.getPreferredSize().width + verticalScrollBarWidth + insets.left + insets.right, size.width + verticalScrollBarWidth), height);

				// The size asked from computePopupBounds below is first capped at the available
				// screen area.
				Rectangle sBounds;
				if (isProcessingMouseEvent) {
					sBounds = MJWindowUtil.getAvailableScreenBoundsForCurrentMouseEvent();
				} else {
					sBounds = MJWindowUtil.getAvailableScreenBoundsForComponent(comboBox);
				}

				// The popup is never larger than the available screen bounds
				computedPopupFrameBounds = computePopupBounds(
						0,
						comboBox.getBounds().height,
						Math.min(sBounds.width, size.width),
						Math.min(sBounds.height, size.height));

				// Translate the popup location to screen coordinates
				Point popupBasePointInScreenCoordinates = computedPopupFrameBounds.getLocation();
				// The result is converted to screen coordinates so it can be fitted inside the
				// screen and tested against the combo's screen bounds.
				SwingUtilities.convertPointToScreen(
						popupBasePointInScreenCoordinates,
						comboBox);
				computedPopupFrameBounds.setLocation(popupBasePointInScreenCoordinates);

				// This copy keeps the position from before the fitting, so any move made by the
				// fitting can be detected.
				Rectangle originalComputedPopupFrameBounds = new Rectangle(computedPopupFrameBounds);
				if (isProcessingMouseEvent) {
					MJWindowUtil.placeRectangleInsideAvailableScreenBoundsForCurrentMouseEvent(computedPopupFrameBounds);
				} else {
					// When the combo's editor component has focus, the popup is fitted around that
					// component; otherwise it is fitted around the combo.
					ComboBoxEditor editor = comboBox.isEditable() ? comboBox.getEditor() : null;
					if (editor != null && MJComponentUtil.isFocusedInWindowOrApplet(comboBox)) {
						Component editorComponent = editor.getEditorComponent();
						if (editorComponent != null && MJComponentUtil.isFocusedInWindowOrApplet(editorComponent)) {
							MJWindowUtil.placeRectangleInsideAvailableScreenBoundsForComponent(computedPopupFrameBounds, editorComponent);
						} else {
							MJWindowUtil.placeRectangleInsideAvailableScreenBoundsForComponent(computedPopupFrameBounds, comboBox);
						}
					} else {
						MJWindowUtil.placeRectangleInsideAvailableScreenBoundsForComponent(computedPopupFrameBounds, comboBox);
					}
				}

				boolean popupChangedPlacement = !computedPopupFrameBounds.getLocation().equals(originalComputedPopupFrameBounds.getLocation());

				// True when fitting to the screen changed the size, as against the requested size.
				boolean newLayoutSizeRequired = !computedPopupFrameBounds.getSize().equals(size);

				// Fewer rows if the popup covers the combo box
				if (list.getLayoutOrientation() != JList.VERTICAL
						&& computedPopupFrameBounds.intersects(comboBoxBoundsInScreenCoordinates)
						&& maxMaxNumberOfRows != null
						&& comboBox.getMaximumRowCount() > 2) {
					// The shrink case: a wrapped popup with a limit that overlaps the combo on
					// screen drops one row and tries again. It stops at 2 rows, and rowsReduced
					// then blocks growing, so the loop cannot swing between the two branches.
					previousHeight = computedPopupFrameBounds.height;
					comboBox.setMaximumRowCount(comboBox.getMaximumRowCount() - 1);
					rowsReduced = true;
					continue;
				}
				// More rows if the wrapped list needs more than three columns
				else if (rowsReduced == false
						&& list.getLayoutOrientation() != JList.VERTICAL
						&& maxMaxNumberOfRows != null
						&& (comboBox.getItemCount() + 2) / 3 > comboBox.getMaximumRowCount()
						&& (popupChangedPlacement || newLayoutSizeRequired || previousHeight == null || previousHeight < computedPopupFrameBounds.width)) {
					// The grow case: (items + 2) / 3 is the number of rows needed for three
					// columns; for example, 20 items give 7. Rows are added while the current
					// limit is lower than that and the popup moved, was resized, is on its first
					// pass, or its previous height is less than its width. The row count is
					// bounded, so the loop ends.
					previousHeight = computedPopupFrameBounds.height;
					comboBox.setMaximumRowCount(comboBox.getMaximumRowCount() + 1);
					continue;
				}
				// Reached when neither branch applies, leaving computedPopupFrameBounds as the
				// final placement.
				break;
			} while (true);

			// Translate the screen coordinates back into comboBox coordinates
			Point popupBasePointInContainerCoordinates = computedPopupFrameBounds.getLocation();
			// JPopupMenu.show takes coordinates relative to the invoker, so the screen position is
			// converted back into combo coordinates.
			SwingUtilities.convertPointFromScreen(
					popupBasePointInContainerCoordinates,
					comboBox);
			computedPopupFrameBounds.setLocation(popupBasePointInContainerCoordinates);

			// Bounds of the popup content inside the popup frame
			Rectangle scrollerBounds = new Rectangle(
					computedPopupFrameBounds.x + insets.left,
					computedPopupFrameBounds.y + insets.top,
					computedPopupFrameBounds.width - insets.left - insets.right,
					computedPopupFrameBounds.height - insets.top - insets.bottom);

			// Minimum, preferred and maximum sizes are all fixed to the computed bounds, so the
			// layout reproduces exactly the size chosen above.
			scroller.setMaximumSize(scrollerBounds.getSize());
			scroller.setPreferredSize(scrollerBounds.getSize());
			scroller.setMinimumSize(scrollerBounds.getSize());
			setMinimumSize(computedPopupFrameBounds.getSize());
			setPreferredSize(computedPopupFrameBounds.getSize());
			setMaximumSize(computedPopupFrameBounds.getSize());
			list.invalidate();
			// The list selection is matched to the combo before scrolling, so the combo's selected
			// item is the one brought into view.
			syncListSelectionWithComboBoxSelection();
			list.ensureIndexIsVisible(list.getSelectedIndex());

			setLightWeightPopupEnabled(comboBox.isLightWeightPopupEnabled());

			// The popup is shown later, once the event queue is idle
			final Rectangle popupBounds = computedPopupFrameBounds;
			// The instance initializer records this runnable as the latest one when it is created.
			// run() then acts only if it is still the latest, so of several show() calls made
			// before the queue goes idle, only the last one displays.
			MJEventUtil.invokeLastWhenIdle(new Runnable() {
				{
					showRunnableOnEventQueue = this;
				}

				@Override
				public void run() {
					if (showRunnableOnEventQueue == this) {
						showRunnableOnEventQueue = null;
						// Skipped if the combo is no longer on screen by the time the queue is
						// idle.
						if (comboBox.isShowing()) {
							// The qualified three-argument JPopupMenu.show is used, not this
							// class's no-argument show(), so the call does not start the sizing
							// again.
							ZalralixComboPopup.this.show(comboBox, popupBounds.x, popupBounds.y);
						}
					}
				}
			});
		}

		/**
		 * An index of -1 from the combo means nothing is selected, so the list's selection is
		 * cleared.
		 */
		void syncListSelectionWithComboBoxSelection() {
			int selectedIndex = comboBox.getSelectedIndex();
			if (selectedIndex == -1) {
				list.clearSelection();
			} else {
				list.setSelectedIndex(selectedIndex);
			}
		}

		@Override
		protected MouseListener createListMouseListener() {
			return new ZalralixComboPopup.ListMouseHandler();
		}

		// Sets the comboBox selection when the mouse is released in the list
		protected class ListMouseHandler extends MouseAdapter {
			/**
			 * Presses do nothing; the choice is made only on release.
			 */
			@Override
			public void mousePressed(MouseEvent anEvent) {
			}

			@Override
			public void mouseReleased(MouseEvent anEvent) {
				// Takes the row the list currently has selected as the combo's selection, then
				// closes the popup.
				comboBox.setSelectedIndex(list.getSelectedIndex());
				comboBox.setPopupVisible(false);

				// We need to stop the editing so that the changes are
				// committed.
				Container parent = comboBox.getParent();
				// Only a JTable that is the combo's direct parent is told to stop editing and then
				// given focus back.
				if (parent != null && parent instanceof JTable) {
					JTable editingTable = (JTable) parent;
					editingTable.editingStopped(null);
					editingTable.requestFocusInWindow();
				}
			}
		}

		/**
		 * Overrides only the press handling of the basic invocation handler; all other mouse
		 * events keep their inherited behavior.
		 */
		private class PopupMouseListener extends InvocationMouseHandler {
			private PopupMouseListener() {
				super();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Toggle the popup on a left mouse press unless the
				// combo box is disabled or read only
				if (SwingUtilities.isLeftMouseButton(e)) {
					// A press toggles the popup only when the left button is used on an enabled
					// combo that is not read only.
					if (comboBox.isEnabled()) {
						if (!isReadOnly()) {
							Component comboEditorComponent = comboBox.getEditor().getEditorComponent();
							// Focus is requested and the popup toggled only if the editor
							// component is not a JComponent or accepts focus requests.
							if (!(comboEditorComponent instanceof JComponent) || ((JComponent) comboEditorComponent).isRequestFocusEnabled()) {
								comboEditorComponent.requestFocusInWindow();
								togglePopup();
							}
						}
					}
				}
			}
		}

		@Override
		protected MouseListener createMouseListener() {
			return new PopupMouseListener();
		}

		private void configureListFont() {
			final Font comboBoxFont = comboBox.getFont();
			assert comboBoxFont != null : "Internal consistency error, 'comboBoxFont' expected to be != null";
			// Clears the BOLD and ITALIC bits and keeps the family and size; for example, a style
			// of BOLD|ITALIC (3) becomes PLAIN (0).
			final Font listFont = comboBoxFont.deriveFont(comboBoxFont.getStyle() & ~Font.BOLD & ~Font.ITALIC);
			assert listFont != null : "Internal consistency error, 'listFont' expected to be != null";
			list.setFont(listFont);
		}

		@Override
		protected void configureList() {
			// Runs after the super call, so the plain font replaces the one the basic list setup
			// applies.
			super.configureList();
			configureListFont();
		}
	}

	// Toggles the popup of an enabled combo box
	static class AltAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Bound to "togglePopup" in installUI. It finds this combo's UI and flips the popup
			// open or closed only while the combo is enabled.
			JComboBox cb = (JComboBox) e.getSource();
			if (cb.isEnabled()) {
				ZalralixComboBoxUI ui = (ZalralixComboBoxUI) MJLookAndFeelUtil.getUI(ZalralixComboBoxUI.class, cb);
				ui.toggleOpenClose();
			}
		}
	}

	@Override
	public PropertyChangeListener createPropertyChangeListener() {
		return new ZalralixPropertyChangeListener();
	}

	/**
	 * These two properties change the width that rectangleForCurrentValue gives the editor.
	 */
	private static List<String> propertiesThatAffectTheBounds = Arrays.asList(
			"enabled",
			"com.zalralix.isReadOnly");

	private static boolean boundsAffectingEvent(PropertyChangeEvent evt) {
		return propertiesThatAffectTheBounds.contains(evt.getPropertyName());
	}

	// Updates the editor when the enabled or read only state changes
	public class ZalralixPropertyChangeListener extends PropertyChangeHandler {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			super.propertyChange(evt);
			// configureEditor adds this listener to the editor too: only the combo's own events count.
			if (evt.getSource() == comboBox && boundsAffectingEvent(evt)) {
				// After the basic handler, the editor's editability is recomputed and the editor
				// is given new bounds, because the value rectangle widens or narrows with these
				// two properties.
				enabledPropertyChanged();
				if (editor != null) {
					// We have to update the bounds after the components possibly change size/location
					editor.setBounds(rectangleForCurrentValue());
				}
			}
		}
	}

	@Override
	protected Rectangle rectangleForCurrentValue() {
		// If we are not editable, ensure that the whole rectangle has width all the way to the right edge
		Rectangle r = super.rectangleForCurrentValue();
		// A read-only or disabled combo paints no arrow, so the value area extends to the inner
		// right edge; for example, a width of 150 with insets of 2 on each side gives 146.
		if (isReadOnly() || !comboBox.isEnabled()) {
			Insets insets = getInsets();
			r.width = comboBox.getWidth() - insets.left - insets.right;
		}
		return r;
	}

	/**
	 * Drawing components shared by every arrow button. They are painted through a CellRendererPane
	 * and are never added to a button.
	 */
	private static final JComponent comboBoxArrowButton = new JComboBocArrowButton();
	private static final JComponent pressedComboBoxArrowButton = new JPressedComboBocArrowButton();

	private class ZalralixComboBoxButton extends BasicArrowButton {
		/**
		 * Each button has its own pane for stamping the shared arrow drawing.
		 */
		private final CellRendererPane cellRendererPane = new JCellRendererPane();
		private PopupMenuListener popupMenuListener;

		public ZalralixComboBoxButton() {
			// The arrow points south; the button is transparent and has no painted border.
			super(SOUTH);
			setOpaque(false);
			setBorder(MJLookAndFeelUtil.getEmptyBorder());
			setBorderPainted(false);

			// Repaint when the popup visibility changes so that the
			// matching arrow is displayed; uninstallUI removes the listener
			comboBox.addPopupMenuListener(popupMenuListener = new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					ZalralixComboBoxButton.this.repaint();
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					ZalralixComboBoxButton.this.repaint();
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					ZalralixComboBoxButton.this.repaint();
				}
			});
		}

		// Paints the arrow only when the combo box is enabled and not read only
		@Override
		public void paint(Graphics g) {
			// Nothing is painted for a read-only or disabled combo, which matches the widened
			// value rectangle.
			if (isReadOnly() || !comboBox.isEnabled()) {
				return;
			}

			// The arrow is a square with the inner height as its side, placed at the right.
			// Because arrowHeight equals height, arrowY is always top. For example, a 20×18 button
			// with no insets draws an 18×18 arrow at (2, 0).
			Insets insets = getInsets();
			int width = getWidth() - (insets.left + insets.right);
			int height = getHeight() - (insets.top + insets.bottom);
			if ((height <= 0) || (width <= 0)) {
				return;
			}
			int left = insets.left;
			int top = insets.top;
			int bottom = top + (height);

			int arrowHeight = height;
			int arrowWidth = height;
			int arrowX = left + (width - arrowWidth);
			int arrowY = top + ((bottom - top) - arrowHeight) / 2;

			// Paint the pressed arrow while the button is pressed or the popup is visible
			add(cellRendererPane);
			// The pressed drawing is used while the button is pressed or the popup is showing;
			// popup changes trigger a repaint through the listener in the constructor.
			JComponent currentArrowDrawing = !getModel().isPressed() && !comboBox.isPopupVisible() ? comboBoxArrowButton : pressedComboBoxArrowButton;
			// The drawing is validated only when it has children and its size differs from the
			// target square.
			cellRendererPane.paintComponent(g, currentArrowDrawing, this, arrowX, arrowY, arrowWidth, arrowHeight, currentArrowDrawing.getComponentCount() > 0 && (currentArrowDrawing.getWidth() != arrowWidth || currentArrowDrawing.getHeight() != arrowHeight));
			// The pane is added only for the duration of the paint call and is removed right
			// after.
			remove(cellRendererPane);
		}
	}
}
