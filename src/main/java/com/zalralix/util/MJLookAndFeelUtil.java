package com.zalralix.util;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

public final class MJLookAndFeelUtil {

	/**
	 * One shared instance for every caller.
	 */
	private static final Border emptyBorder = BorderFactory.createEmptyBorder();

	/**
	 * Sets the border only when it differs, so no property change or relayout fires for nothing.
	 */
	public static void setBorder(final JComponent component, final Border border) {
		// Compared by identity: an equal but different border is still set.
		if (component.getBorder() != border) {
			component.setBorder(border);
		}
	}

	/**
	 * The component's delegate when it is of the given class, else null.
	 */
	public static ComponentUI getUI(final Class<? extends ComponentUI> uiClass, final JComponent component) {
		final ComponentUI ui = component.getUI();
		// Null when the component has no delegate, since isInstance(null) is false.
		return uiClass.isInstance(ui) ? ui : null;
	}

	public static Border getEmptyBorder() {
		return emptyBorder;
	}

}
