package com.zalralix.javabeans.sirius.table;

import com.zalralix.javabeans.sirius.JFace;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

/**
 * The shadow left of a dragged column, stamped over the column grown by the preferred size to the
 * left and below: it fades out from the column's left edge and round its bottom left corner, where
 * it meets the shadow below.
 */
public class JLeftDraggedColumnShadow extends JFace {

	public JLeftDraggedColumnShadow() {
		super(null, null, null, 0, 0);
		setPreferredSize(new Dimension(JDraggedColumnShadow.SIZE, JDraggedColumnShadow.SIZE));
	}

	@Override
	public void paintFace(final Graphics2D g, final int width, final int height) {
		final int size = JDraggedColumnShadow.SIZE;
		// The stamp also reaches SIZE below the column, so bottom is the column's bottom edge.
		final int bottom = height - size;
		// Clear at the stamp's left edge, darkest at x = size, against the column.
		g.setPaint(new GradientPaint(0, 0, JDraggedColumnShadow.CLEAR, size, 0, JDraggedColumnShadow.SHADE));
		g.fillRect(0, 0, size, bottom);
		// The corner centre is at the column's bottom left, so the fade mirrors the right-hand
		// corner.
		JDraggedColumnShadow.paintCorner(g, size, bottom, 0);
	}
}
