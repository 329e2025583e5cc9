/*
 * Forwards only focus-lost events from the perm text field to the rules editor, which handles the
 * finished edit.
 */
package fr.vallezo.linguist.depLin;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PermTextFocusListener extends FocusAdapter {

	private final DepLinRulesEditor rulesEditor;

	PermTextFocusListener(DepLinRulesEditor rulesEditor) {
		this.rulesEditor = rulesEditor;
	}

	public void focusLost(FocusEvent e) {
		rulesEditor.permTextField_focusLost(e);
	}
}
