/*
 * A one-column Swing table model whose cells are all editable and which lists the editor's fields.
 * It reads names through getRuleName and sends edits through newName, always with the fields list.
 */
package fr.vallezo.linguist.depLin;

import javax.swing.table.AbstractTableModel;

class FieldsModel extends AbstractTableModel {

	private final DepLinRulesEditor rulesEditor;

	FieldsModel(DepLinRulesEditor rulesEditor) {
		this.rulesEditor = rulesEditor;
	}

	public int getColumnCount() {
		return 1;
	}

	public int getRowCount() {
		// A null fields list is shown as an empty table instead of failing.
		return rulesEditor.fields != null ? rulesEditor.fields.size() : 0;
	}

	public Object getValueAt(int row, int col) {
		return rulesEditor.getRuleName(row,rulesEditor.fields);
	}

	public String getColumnName(int col) {
		return "fields";
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		System.out.println("ici");
		// Unlike the other rule tables, this one passes the attribute name name, together with the
		// selected field element, to the editor's rename routine.
		rulesEditor.newName(value.toString(),row,rulesEditor.fields,rulesEditor.selectedFieldElement,"name");
	}
}
