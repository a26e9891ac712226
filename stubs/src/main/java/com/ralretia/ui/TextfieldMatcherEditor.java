/*
 * Stand-in for the framework's TextfieldMatcherEditor: filters a list by the words typed in a text field, matched
 * against each element's filter strings.
 */
package com.ralretia.ui;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.matchers.TextMatcherEditor;

import com.ralretia.gamelib.event.TextEvent;
import com.ralretia.gamelib.event.TextListener;
import com.ralretia.ui.controls.TextFieldControl;

public class TextfieldMatcherEditor<T> extends TextMatcherEditor<T> {

	public TextfieldMatcherEditor(final TextFieldControl field, TextFilterator<? super T> filterator) {
		super(filterator);
		if (field != null) {
			field.addTextListener(new TextListener() {
				public void textValueChanged(TextEvent e) {
					String text = field.getText();
					setFilterText(text == null || text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+"));
				}
			});
		}
	}
}
