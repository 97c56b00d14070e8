package com.zalralix.util;

/**
 * Hands out the delegates of a look and feel. Each delegate holds the state of the one component
 * it is installed on, so every call makes a new instance and none is ever handed out twice.
 */
public abstract class MJFactory<T> {

	/**
	 * The capacity and name tag the factory; as no instance is reused, they bound nothing.
	 */
	public MJFactory(final int capacity, final String name) {
	}

	/**
	 * Returns a new instance from createNewComponent on every call.
	 */
	public T createComponent() {
		// Nothing is cached, so every call reaches createNewComponent.
		return createNewComponent();
	}

	/**
	 * Makes the new instance that createComponent hands out.
	 */
	protected abstract T createNewComponent();

}
