/*
 * A one-column Swing table model whose cells are all editable and which shows the editor's boxes
 * list. It reads names through getRuleName and sends renames through newName on the rules editor.
 */
package fr.vallezo.linguist.depLin;

import javax.swing.table.AbstractTableModel;

class BoxesModel extends AbstractTableModel {

	private final DepLinRulesEditor rulesEditor;

	BoxesModel(DepLinRulesEditor rulesEditor) {
		this.rulesEditor = rulesEditor;
	}

	public int getColumnCount() {
		return 1;
	}

	public int getRowCount() {
		// A null boxes list is shown as zero rows instead of failing.
		return rulesEditor.boxes != null ? rulesEditor.boxes.size() : 0;
	}

	public Object getValueAt(int row, int col) {
		return rulesEditor.getRuleName(row,rulesEditor.boxes);
	}

	public String getColumnName(int col) {
		return "boxes";
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		// Passes the selected box element and the attribute name title along with the new text to
		// the editor's rename routine.
		rulesEditor.newName(value.toString(),row,rulesEditor.boxes,rulesEditor.selectedBoxElement,"title");
	}
}
