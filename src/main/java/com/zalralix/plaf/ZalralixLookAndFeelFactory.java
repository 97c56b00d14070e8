/*
 * Base for the look-and-feel factories, passing their capacity and the fixed name "Zalralix" to
 * MJFactory.
 */
package com.zalralix.plaf;

import com.zalralix.util.MJFactory;

public abstract class ZalralixLookAndFeelFactory<T>
		extends MJFactory<T> {

	public ZalralixLookAndFeelFactory(final int capacity) {
		super(capacity, "Zalralix");
	}

}
