package com.zalralix.util;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Focus and layout questions the delegates ask of components.
 */
public final class MJComponentUtil {

	/**
	 * Called for each leaf element of a document; answering false stops the walk.
	 */
	public interface MDoToLeafElement {
		boolean doToLeafElement(String text, int p0, int p1, Rectangle viewRect, Integer baseline);
	}

	private static Component getFocusOwner() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	public static boolean isFocused(final Component component) {
		// Null is never focused, even when no component owns the focus.
		return component != null && component == getFocusOwner();
	}

	/**
	 * True when the focus owner is the component or lies inside it.
	 */
	public static boolean isFocusInComponent(final Component component) {
		final Component focusOwner = getFocusOwner();
		// isDescendingFrom is also true when the focus owner is the component itself.
		return component != null && focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, component);
	}

	/**
	 * True for a renderer that ZalralixTableUI marked as the focused cell.
	 */
	public static boolean isFocusedInCellRenderer(final Component component) {
		// Only Boolean.TRUE counts; any other value, or none, reads false.
		return component instanceof JComponent && Boolean.TRUE.equals(((JComponent)component).getClientProperty("cellFocused"));
	}

	/**
	 * True when the component is its window's most recent focus owner, whether the window is
	 * active or not.
	 */
	public static boolean isFocusedInWindowOrApplet(final Component component) {
		final Window window = SwingUtilities.getWindowAncestor(component);
		// A component outside any window is never focused.
		return window != null && window.getMostRecentFocusOwner() == component;
	}

	/**
	 * Lays the component out now.
	 */
	public static void validate(final JComponent component) {
		// Invalidated first, so validate lays it out even when it was already valid.
		component.invalidate();
		component.validate();
	}

	/**
	 * Walks the leaf elements of the document between the offsets (null: from the start, to the
	 * end) and hands each one's text, offsets, rectangle in the component and baseline to the
	 * visitor, until it answers false. The rectangle runs from the element's start to the end of
	 * its text, without a closing newline; an empty element's is empty.
	 */
	public static void doToLeafElements(final JTextComponent textComponent, final Integer from, final Integer to, final MDoToLeafElement doToLeafElement) {
		final Document document = textComponent.getDocument();
		final int start = from != null ? from.intValue() : 0;
		final int end = to != null ? to.intValue() : document.getLength();
		// The baseline is the top of the element's first row plus this ascent.
		final int ascent = textComponent.getFontMetrics(textComponent.getFont()).getAscent();
		Element element = document.getDefaultRootElement();
		int offset = start;
		try {
			// Uses <=, so the leaf holding the end offset is visited too; from 0 to 0 still visits
			// the first leaf.
			while (offset <= end) {
				while (!element.isLeaf()) {
					// Descends from the root to the leaf that holds the offset.
					element = element.getElement(element.getElementIndex(offset));
				}
				final int p0 = element.getStartOffset();
				// The last element ends one past the document length, so its end is clamped to the
				// length.
				final int p1 = Math.min(element.getEndOffset(), document.getLength());
				final String text = document.getText(p0, p1 - p0);
				// For example, "ab\n" from 10 gives p1 13 and textEnd 12, so the newline adds no
				// width.
				final int textEnd = text.endsWith("\n") ? p1 - 1 : p1;
				final Rectangle first = textComponent.modelToView2D(p0).getBounds();
				final Rectangle last = textComponent.modelToView2D(textEnd).getBounds();
				final Rectangle viewRect = first.union(last);
				// The rectangle ends where the character at textEnd starts; an empty element,
				// whose first and last rectangles are the same, gets width 0.
				viewRect.width -= last.width;
				if (!doToLeafElement.doToLeafElement(text, p0, p1, viewRect, Integer.valueOf(first.y + ascent))) {
					return;
				}
				// The next leaf starts at this leaf's end. An empty document's single leaf ends at
				// 1, which stops the loop.
				offset = element.getEndOffset();
				element = document.getDefaultRootElement();
			}
		} catch (final BadLocationException e) {
			// A bad offset is reported, and the walk stops.
			MDebugUtils.rt_assert(false, e.getMessage());
		}
	}

}
