package com.zalralix.javabeans.sirius.tabbedpane;

import com.zalralix.javabeans.image.JImage;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The content of a tab: the icon panel, holding the icon, left of the title. Hiding the icon
 * panel leaves the title alone, and the preferred size follows the title and the icon.
 */
public class JIconAndTextInTab extends JPanel {

	private final JImage icon = new JImage();
	private final JPanel iconPanel = new JPanel(new BorderLayout());
	private final JLabel text = new JLabel();

	public JIconAndTextInTab() {
		// A 4-pixel gap between icon and title. BorderLayout drops it when iconPanel is hidden, as
		// it skips invisible children.
		super(new BorderLayout(4, 0));
		// Stamped panels paint straight into the stamping graphics, not through a buffer
		setOpaque(false);
		setDoubleBuffered(false);
		// The icon panel is stamped as well, so it too paints straight into the stamping graphics.
		iconPanel.setOpaque(false);
		iconPanel.setDoubleBuffered(false);
		iconPanel.add(icon);
		text.setForeground(new Color(0x1E2832));
		add(iconPanel, BorderLayout.WEST);
		add(text, BorderLayout.CENTER);
	}

	public JPanel getIconPanel() {
		return iconPanel;
	}

	public JImage getIcon() {
		return icon;
	}

	public JLabel getText() {
		return text;
	}
}
