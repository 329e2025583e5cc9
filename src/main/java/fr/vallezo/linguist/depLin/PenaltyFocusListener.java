/*
 * Forwards only focus-lost events from the penalty field to the rules editor, which handles the
 * finished edit.
 */
package fr.vallezo.linguist.depLin;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PenaltyFocusListener extends FocusAdapter {

	private final DepLinRulesEditor rulesEditor;

	PenaltyFocusListener(DepLinRulesEditor rulesEditor) {
		this.rulesEditor = rulesEditor;
	}

	public void focusLost(FocusEvent e) {
		rulesEditor.penaltyField_focusLost(e);
	}
}
