/*
 * A one-column Swing table model whose cells are all editable and which lists the editor's
 * correspondence rules. It reads names through the editor's getRuleName and sends edits through
 * its newName, always with the corrs list.
 */
package fr.vallezo.linguist.depLin;

import javax.swing.table.AbstractTableModel;

class CorrespondenceRulesModel extends AbstractTableModel {

	private final DepLinRulesEditor rulesEditor;

	CorrespondenceRulesModel(DepLinRulesEditor rulesEditor) {
		this.rulesEditor = rulesEditor;
	}

	public int getColumnCount() {
		return 1;
	}

	public int getRowCount() {
		// A null corrs list is shown as an empty table instead of failing.
		return rulesEditor.corrs != null ? rulesEditor.corrs.size() : 0;
	}

	public Object getValueAt(int row, int col) {
		return rulesEditor.getRuleName(row,rulesEditor.corrs);
	}

	public String getColumnName(int col) {
		return "correspondence rules";
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		// Passes the selected correspondence element and the attribute name title along with the
		// new text to the editor's rename routine.
		rulesEditor.newName(value.toString(),row,rulesEditor.corrs,rulesEditor.selectedCorrElement,"title");
	}
}
