package com.zalralix.javabeans.sirius.spinner;

/**
 * The spinner's upper button, with an up arrow; it steps to the next value.
 */
public class JNextButton extends JSpinnerButton {

	public JNextButton() {
		// NORTH makes JSpinnerButton paint its arrow pointing up.
		super(NORTH);
	}
}
