package com.zalralix.javabeans.sirius.spinner;

import com.zalralix.javabeans.sirius.JFace;
import com.zalralix.javabeans.sirius.button.JArmedButton;
import com.zalralix.javabeans.sirius.button.JDisabledButton;
import com.zalralix.javabeans.sirius.button.JEnabledButton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Arrow button of a spinner: a small button face, darker while pressed and paler while disabled,
 * with a triangle pointing in the button's direction. BasicArrowButton keeps it out of the focus
 * cycle and gives it a 16x16 preferred size.
 */
abstract class JSpinnerButton extends BasicArrowButton {

	/**
	 * All spinner buttons share these faces. paintFace keeps no state between calls, so one
	 * instance of each is enough.
	 */
	private static final JFace enabledFace = new JEnabledButton();
	private static final JFace pressedFace = new JArmedButton();
	private static final JFace disabledFace = new JDisabledButton();

	JSpinnerButton(final int direction) {
		super(direction);
	}

	/**
	 * Replaces all of the button's painting, so no border, background or BasicArrowButton arrow is
	 * drawn.
	 */
	@Override
	public void paint(final Graphics graphics) {
		final Graphics2D g = (Graphics2D)graphics.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			final ButtonModel model = getModel();
			// The pressed face needs the model both pressed and armed. Dragging off the button
			// disarms it and brings back the enabled face.
			final JFace face = !isEnabled() ? disabledFace : model.isPressed() && model.isArmed() ? pressedFace : enabledFace;
			face.paintFace(g, getWidth(), getHeight());
			// The arrow colour follows only the enabled state, not pressed.
			JFace.paintArrow(g, getWidth(), getHeight(), getDirection() == NORTH, isEnabled() ? new Color(0x3A4450) : new Color(0xA8B0B8));
		} finally {
			g.dispose();
		}
	}
}
