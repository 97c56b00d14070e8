package com.zalralix.util;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Input verifier of a text component that may be required: a required component refuses to be
 * left empty.
 */
public class MMandatoryInputVerifier extends InputVerifier {

	private final JTextComponent textComponent;
	private final boolean required;

	public MMandatoryInputVerifier(final JTextComponent textComponent, final boolean required) {
		this.textComponent = textComponent;
		this.required = required;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * True when the component holds no text.
	 */
	public boolean isEmpty() {
		return MStringUtil.isStringEmpty(textComponent.getText());
	}

	@Override
	public boolean verify(final JComponent input) {
		// An optional component always verifies. A required one fails only while its text is null
		// or of length zero, so any character, even a space, passes.
		return !(required && isEmpty());
	}

}
