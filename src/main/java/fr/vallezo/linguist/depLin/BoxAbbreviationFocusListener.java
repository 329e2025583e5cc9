/*
 * Forwards only focus-lost events from the box abbreviation field to the rules editor, which
 * handles the finished edit.
 */
package fr.vallezo.linguist.depLin;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class BoxAbbreviationFocusListener extends FocusAdapter {

	private final DepLinRulesEditor rulesEditor;

	BoxAbbreviationFocusListener(DepLinRulesEditor rulesEditor) {
		this.rulesEditor = rulesEditor;
	}

	public void focusLost(FocusEvent e) {
		rulesEditor.boxAbreviationTextField_focusLost(e);
	}
}
