/*
 * Stand-in for treetable.JTreeTable, an outside tree-table component that no registry serves. It
 * holds only what ZalralixTableUI uses: a JTable whose getRealEditingRow() is its own editing row.
 */
package treetable;

import javax.swing.JTable;

public class JTreeTable extends JTable {

	public int getRealEditingRow() {
		return getEditingRow();
	}

}
