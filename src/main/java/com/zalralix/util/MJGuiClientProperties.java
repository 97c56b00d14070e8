package com.zalralix.util;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Typed reads of the client properties the delegates understand; each method's name spells its
 * property. A Boolean property reads true only when it is Boolean.TRUE.
 */
public final class MJGuiClientProperties {

	private static boolean isTrue(final JComponent component, final String property) {
		// Any value other than Boolean.TRUE, such as the string "true" or null, reads false.
		return Boolean.TRUE.equals(component.getClientProperty(property));
	}

	/**
	 * The key strings must match exactly the ones the delegates and callers put.
	 */
	public static boolean getZalralixTextFieldUIIsLabel(final JComponent component) {
		return isTrue(component, "ZalralixTextFieldUI.isLabel");
	}

	public static boolean getComZalralixIsReadOnly(final JComponent component) {
		return isTrue(component, "com.zalralix.isReadOnly");
	}

	public static boolean getZalralixUIIsInTable(final JComponent component) {
		return isTrue(component, "ZalralixUI.isInTable");
	}

	public static boolean getZalralixTextFieldUIShowAsClosedCardField(final JComponent component) {
		return isTrue(component, "ZalralixTextFieldUI.showAsClosedCardField");
	}

	public static boolean getZalralixTextFieldUIShowAsLabelIfClosed(final JComponent component) {
		return isTrue(component, "ZalralixTextFieldUI.showAsLabelIfClosed");
	}

	public static boolean getZalralixTextComponentUIShowRequired(final JComponent component) {
		return isTrue(component, "ZalralixTextComponentUI.showRequired");
	}

	public static boolean getComZalralixIsTreeTable(final JComponent component) {
		return isTrue(component, "com.zalralix.isTreeTable");
	}

	public static boolean getZalralixTableUISkipClosedCells(final JComponent component) {
		return isTrue(component, "ZalralixTableUI.skipClosedCells");
	}

	/**
	 * Null unless the property holds a Color.
	 */
	public static Color getMdlColor(final JComponent component) {
		final Object color = component.getClientProperty("com.zalralix.mdlcolor");
		return color instanceof Color ? (Color)color : null;
	}

	public static boolean isMaxMaxNumberOfRowsSet(final JComponent component) {
		// Only an Integer counts as set.
		return component.getClientProperty("maxMaxNumberOfRows") instanceof Integer;
	}

	public static Integer getMaxMaxNumberOfRows(final JComponent component) {
		// Null when the property is absent; any other non-Integer value throws, so check
		// isMaxMaxNumberOfRowsSet first.
		return (Integer)component.getClientProperty("maxMaxNumberOfRows");
	}

	/**
	 * The painter a row header of the table paints with.
	 */
	public static void setTableRowHeaderUI(final JTable table, final MTableRowHeaderUI rowHeaderUI) {
		// A null painter removes the property.
		table.putClientProperty("tableRowHeaderUI", rowHeaderUI);
	}

	/**
	 * The painter the corner beside the table's header paints with.
	 */
	public static void setTableCornerUI(final JTable table, final MTableCornerUI cornerUI) {
		table.putClientProperty("tableCornerUI", cornerUI);
	}

}
