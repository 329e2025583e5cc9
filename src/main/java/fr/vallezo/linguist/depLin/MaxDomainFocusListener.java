/*
 * Forwards only focus-lost events from the maximum domain field to the rules editor, which handles
 * the finished edit.
 */
package fr.vallezo.linguist.depLin;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MaxDomainFocusListener extends FocusAdapter {

	private final DepLinRulesEditor rulesEditor;

	MaxDomainFocusListener(DepLinRulesEditor rulesEditor) {
		this.rulesEditor = rulesEditor;
	}

	public void focusLost(FocusEvent e) {
		rulesEditor.maxDomainField_focusLost(e);
	}
}
