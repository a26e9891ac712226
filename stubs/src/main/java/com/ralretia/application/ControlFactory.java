/*
 * Stand-in for the framework's application ControlFactory: makes a view's controls by the type their UI file
 * gives. Views extend it for their own types and hand the others to the default one.
 *
 * Types: button, textbutton, statebutton, checkbox, radiogroup, text, statictext, html, textfield, image,
 * background, panel, progressbar, slider, scrollbar, hscrollbar, chat, help, popup, eventlist, video, buffering.
 */
package com.ralretia.application;

import com.ralretia.ui.controls.BackgroundControl;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.ChatControl;
import com.ralretia.ui.controls.BufferingAnimationControl;
import com.ralretia.ui.controls.Checkbox;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.HTMLControl;
import com.ralretia.ui.controls.HelpControl;
import com.ralretia.ui.controls.HorizontalScrollbarControl;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.PanelControl;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.ProgressBar;
import com.ralretia.ui.controls.RadioButtonGroupControl;
import com.ralretia.ui.controls.ScrollbarControl;
import com.ralretia.ui.controls.SliderControl;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.ui.controls.StaticTextControl;
import com.ralretia.ui.controls.StreamingVideoControl;
import com.ralretia.ui.controls.TextButtonControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlFactory {
	private static final Logger log = LoggerFactory.getLogger(ControlFactory.class);

	/** the control of that type, or null for an unknown type */
	public Control createControl(View v, String name, String type, UIProperties ui, UIProperties strings) {
		switch (type.toLowerCase(Locale.ENGLISH)) {
		case "button": return new ButtonControl(v, name, ui, strings);
		case "textbutton": return new TextButtonControl(v, name, ui, strings);
		case "statebutton": return new StateButtonControl(v, name, ui, strings);
		case "checkbox": return new Checkbox(v, name, ui, strings);
		case "radiogroup": return new RadioButtonGroupControl(v, name, ui, strings);
		case "text": return new TextControl(v, name, ui, strings);
		case "statictext": return new StaticTextControl(v, name, ui, strings);
		case "html": return new HTMLControl(v, name, ui, strings);
		case "textfield": return new TextFieldControl(v, name, ui, strings);
		case "image": return new ImageControl(v, name, ui, strings);
		case "background": return new BackgroundControl(v, name, ui, strings);
		case "panel": return new PanelControl(v, name, ui, strings);
		case "progressbar": return new ProgressBar(v, name, ui, strings);
		case "slider": return new SliderControl(v, name, ui, strings);
		case "scrollbar": return new ScrollbarControl(v, name, ui, strings);
		case "hscrollbar": return new HorizontalScrollbarControl(v, name, ui, strings);
		case "chat": return new ChatControl(v, name, ui, strings);
		case "help": return new HelpControl(v, name, ui, strings);
		case "popup": return new Popup(v, name, ui, strings);
		case "eventlist": return new EventListControl(v, name, ui, strings);
		case "video": return new StreamingVideoControl(v, name, ui, strings);
		case "buffering": return new BufferingAnimationControl(v, name, ui, strings);
		default:
			log.warn("unknown control type {} for {}", type, name);
			return null;
		}
	}
}
