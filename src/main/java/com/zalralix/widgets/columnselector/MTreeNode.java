package com.zalralix.widgets.columnselector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that may be a separator row.
 */
public class MTreeNode extends DefaultMutableTreeNode {

	private final boolean seperator;

	public MTreeNode(final Object userObject, final boolean seperator) {
		super(userObject);
		// The seperator flag is fixed at construction and kept beside the user object.
		this.seperator = seperator;
	}

	public boolean isSeperator() {
		return seperator;
	}

}
