/*
 * Spinner that is transparent, draws antialiased, and uses the project's JPreviousButton and
 * JNextButton in place of the basic arrow buttons. UI instances come from a
 * ZalralixLookAndFeelFactory rather than direct construction.
 */
package com.zalralix.plaf;

import com.zalralix.javabeans.sirius.spinner.JNextButton;
import com.zalralix.javabeans.sirius.spinner.JPreviousButton;
import com.zalralix.util.MJFactory;
import com.zalralix.util.MJGuiUtils;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class ZalralixSpinnerUI extends BasicSpinnerUI {

	@SuppressWarnings("unused")
	public static ComponentUI createUI(JComponent c) {
		return zalralixSpinnerUIFactory.createComponent();
	}

	/**
	 * Although declared after createUI, this static field is ready, because class initialization
	 * finishes before createUI can run.
	 */
	private final static MJFactory<ZalralixSpinnerUI> zalralixSpinnerUIFactory = new ZalralixLookAndFeelFactory<ZalralixSpinnerUI>(10) {
		@Override
		protected ZalralixSpinnerUI createNewComponent() {
			return new ZalralixSpinnerUI();
		}
	};

	@Override
	protected void installDefaults() {
		super.installDefaults();
		// Set after super.installDefaults, so the superclass default does not override it.
		spinner.setOpaque(false);
	}

	@Override
	protected Component createPreviousButton() {
		JPreviousButton previousButton = new JPreviousButton();
		// These listeners make the button step the spinner's value, repeating while held. Without
		// them the button would do nothing.
		installPreviousButtonListeners(previousButton);
		return previousButton;
	}

	@Override
	protected Component createNextButton() {
		JNextButton nextButton = new JNextButton();
		installNextButtonListeners(nextButton);
		return nextButton;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		MJGuiUtils.setAntiAliased(g);
		super.update(g, c);
	}
}
