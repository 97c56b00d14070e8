package com.zalralix.javabeans.cellrenderer;

import javax.swing.CellRendererPane;

/**
 * The renderer pane the Zalralix delegates add to a component, stamp their painters through and
 * remove again. CellRendererPane already does all of it; a null parent is fine, as the parent is
 * only used to fill the background when no component is given.
 */
public class JCellRendererPane extends CellRendererPane {
}
