/*
 * A one-column Swing table model whose cells are all editable and which lists the editor's box
 * creation rules. It reads names through the editor's getRuleName and sends edits through its
 * newName, always with the creas list.
 */
package fr.vallezo.linguist.depLin;

import javax.swing.table.AbstractTableModel;

class BoxCreationRulesModel extends AbstractTableModel {

	private final DepLinRulesEditor rulesEditor;

	BoxCreationRulesModel(DepLinRulesEditor rulesEditor) {
		this.rulesEditor = rulesEditor;
	}

	public int getColumnCount() {
		return 1;
	}

	public int getRowCount() {
		// A null creas list is shown as an empty table instead of failing.
		return rulesEditor.creas != null ? rulesEditor.creas.size() : 0;
	}

	public Object getValueAt(int row, int col) {
		return rulesEditor.getRuleName(row,rulesEditor.creas);
	}

	public String getColumnName(int col) {
		return "box creation rules";
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		// Passes the selected creation element and the attribute name title along with the new
		// text to the editor's rename routine.
		rulesEditor.newName(value.toString(),row,rulesEditor.creas,rulesEditor.selectedCreaElement,"title");
	}
}
