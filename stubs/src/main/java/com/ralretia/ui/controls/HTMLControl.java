/*
 * Stand-in for the framework's ui.controls HTMLControl: simple HTML text (line breaks with <br>, other tags
 * dropped), wrapped to its zone.
 */
package com.ralretia.ui.controls;

import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

public class HTMLControl extends StaticTextControl {

	public HTMLControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public String getType() {
		return "HTMLControl";
	}

	@Override
	public void setText(String html) {
		super.setText(html == null ? null : html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
	}
}
