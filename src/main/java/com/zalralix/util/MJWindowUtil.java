package com.zalralix.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

/**
 * Window and screen helpers: focus manager listeners and the screen space available to windows.
 */
public final class MJWindowUtil {

	/**
	 * Adds the listener for the property to the current KeyboardFocusManager.
	 */
	public static void addKeyboardFocusManagerPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Removes the listener for the property from the current KeyboardFocusManager.
	 */
	public static void removeKeyboardFocusManagerPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Returns the bounds of the screen the component is on, less that screen's insets; the
	 * default screen when the component has no graphics configuration yet.
	 */
	public static Rectangle getAvailableScreenBoundsForComponent(final Component component) {
		final GraphicsConfiguration graphicsConfiguration = component.getGraphicsConfiguration();
		// A component with no graphics configuration falls back to the default screen, so the
		// bounds are never taken from null.
		return getAvailableScreenBounds(graphicsConfiguration != null ? graphicsConfiguration : getDefaultGraphicsConfiguration());
	}

	/**
	 * Returns the bounds of the screen under the mouse event being dispatched, less that screen's
	 * insets; the default screen when no mouse event is being dispatched or no screen holds it.
	 */
	public static Rectangle getAvailableScreenBoundsForCurrentMouseEvent() {
		GraphicsConfiguration graphicsConfiguration = getDefaultGraphicsConfiguration();
		// getCurrentEvent gives null off the event dispatch thread, so callers elsewhere always
		// get the default screen.
		final AWTEvent event = EventQueue.getCurrentEvent();
		if(event instanceof MouseEvent) {
			final Point location = ((MouseEvent)event).getLocationOnScreen();
			for(final GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
				final GraphicsConfiguration deviceConfiguration = device.getDefaultConfiguration();
				// The first screen whose bounds hold the point wins; a point on no screen keeps
				// the default.
				if(deviceConfiguration.getBounds().contains(location)) {
					graphicsConfiguration = deviceConfiguration;
					break;
				}
			}
		}
		return getAvailableScreenBounds(graphicsConfiguration);
	}

	/**
	 * Moves the rectangle, shrinking it only where it is larger, so it lies inside the available
	 * bounds of the screen the component is on.
	 */
	public static void placeRectangleInsideAvailableScreenBoundsForComponent(final Rectangle rectangle, final Component component) {
		placeRectangleInside(rectangle, getAvailableScreenBoundsForComponent(component));
	}

	/**
	 * Moves the rectangle, shrinking it only where it is larger, so it lies inside the available
	 * bounds of the screen under the mouse event being dispatched.
	 */
	public static void placeRectangleInsideAvailableScreenBoundsForCurrentMouseEvent(final Rectangle rectangle) {
		placeRectangleInside(rectangle, getAvailableScreenBoundsForCurrentMouseEvent());
	}

	private static GraphicsConfiguration getDefaultGraphicsConfiguration() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	}

	private static Rectangle getAvailableScreenBounds(final GraphicsConfiguration graphicsConfiguration) {
		final Rectangle bounds = graphicsConfiguration.getBounds();
		// Insets are the space the platform reserves at the screen edges. For example, bounds 0,0
		// 1920x1080 with a top inset of 40 give 0,40 1920x1040.
		final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(graphicsConfiguration);
		return new Rectangle(
				bounds.x + insets.left,
				bounds.y + insets.top,
				bounds.width - insets.left - insets.right,
				bounds.height - insets.top - insets.bottom);
	}

	private static void placeRectangleInside(final Rectangle rectangle, final Rectangle bounds) {
		// Shrinking comes first so the clamps below can always fit the rectangle; a rectangle
		// already smaller keeps its size.
		rectangle.width = Math.min(rectangle.width, bounds.width);
		rectangle.height = Math.min(rectangle.height, bounds.height);
		// The inner min keeps the far edge inside and the outer max keeps the near edge inside.
		// For example, width 300, x 800 and bounds x 0 width 1000 give max(0, min(800, 700)) =
		// 700.
		rectangle.x = Math.max(bounds.x, Math.min(rectangle.x, bounds.x + bounds.width - rectangle.width));
		rectangle.y = Math.max(bounds.y, Math.min(rectangle.y, bounds.y + bounds.height - rectangle.height));
	}

}
