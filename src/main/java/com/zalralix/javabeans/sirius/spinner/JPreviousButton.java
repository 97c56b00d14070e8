package com.zalralix.javabeans.sirius.spinner;

/**
 * The spinner's lower button, with a down arrow; it steps to the previous value.
 */
public class JPreviousButton extends JSpinnerButton {

	public JPreviousButton() {
		// Any direction other than NORTH gets a down arrow from JSpinnerButton.
		super(SOUTH);
	}
}
