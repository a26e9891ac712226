/*
 * Screen for entering a four-part code in four four-character text fields and handing the result
 * to a waiting thread. textValueChanged strips non-digits from fields two to four, moves text past
 * the fourth character into the next field along with focus, and enables OK only when the joined
 * code passes sanityCheck. actionPerformed sets fMenuItem to 1 on a valid OK, storing the
 * uppercased parts, or to 2 on back, and wakes waitResult. waitResult blocks on the view's monitor
 * until one of these is set. init must run before any text event, since it looks up the fields.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.TextEvent;
import com.ralretia.gamelib.event.TextListener;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.StaticTextControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.Log;

import java.awt.Toolkit;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebcardView extends OutOfGameView implements TextListener {

	private static Logger log = LoggerFactory.getLogger(WebcardView.class);

	public static final String PREFIX = "TS";

	/**
	 * -1 means no choice yet. Nothing here resets it, so after one choice waitResult returns at
	 * once.
	 */
	public int fMenuItem = -1;

	private TextFieldControl fTextFieldch1;
	private TextFieldControl fTextFieldch2;
	private TextFieldControl fTextFieldch3;
	private TextFieldControl fTextFieldch4;

	private String fCH1;
	private String fCH2;
	private String fCH3;
	private String fCH4;

	public WebcardView(Dimension viewSize, Dimension nominalSize, ImageLibrary imageLibrary, SoundManager soundManager) {
		super(viewSize, nominalSize, imageLibrary, soundManager);
	}

	@Override
	public void init() throws IOException {
		Log.logDebug("WebcardView init");
		super.init();

		fTextFieldch1 = (TextFieldControl) getControlByName("ch1");
		fTextFieldch1.addTextListener(this);
		fTextFieldch2 = (TextFieldControl) getControlByName("ch2");
		fTextFieldch2.addTextListener(this);
		fTextFieldch3 = (TextFieldControl) getControlByName("ch3");
		fTextFieldch3.addTextListener(this);
		fTextFieldch4 = (TextFieldControl) getControlByName("ch4");
		fTextFieldch4.addTextListener(this);
		hasFocus(fTextFieldch1);

		Control ok = (Control) getControlByName("ok");
		// OK starts disabled; textValueChanged turns it on once the code is valid.
		ok.setEnabled(false);
	}

	public String getUIFile(double fontScaleRatio) {
		return getUIFile("webcard");
	}

	public String getMessageFile(double fontScaleRatio) {
		return getMessageFile("webcard");
	}

	@Override
	public synchronized void actionPerformed(Object e, String action, InputEvent event) {

		log.debug("got acp: {}", action);

		// A null action is ignored, and actions other than back and ok leave the state untouched.
		if (action == null) {
			return;
		}
		if (action.equals("back")) {
			fMenuItem = 2;
			this.notifyAll();
		}
		else if (action.equals("ok")) {
			StaticTextControl error = (StaticTextControl) getControlByName("error");
			// The fields are read and checked again on OK, independently of the button's enabled
			// state.
			String ch1 = fTextFieldch1.getText().toUpperCase();
			String ch2 = fTextFieldch2.getText().toUpperCase();
			String ch3 = fTextFieldch3.getText().toUpperCase();
			String ch4 = fTextFieldch4.getText().toUpperCase();
			if (sanityCheck(ch1, ch2, ch3, ch4)) {
				fCH1 = ch1;
				fCH2 = ch2;
				fCH3 = ch3;
				fCH4 = ch4;
				fMenuItem = 1;
				this.notifyAll();
			}
			else {
				// Invalid input leaves fMenuItem at -1, so the waiting thread keeps blocking.
				error.setText(fStrings.getString("invalid"));
			}
		}
	}

	public synchronized boolean waitResult() {
		while (fMenuItem == -1){
			try{
				this.wait();
			}
			catch (InterruptedException ie) {
				// An interrupt ends the wait; the result is then true only if OK had already been
				// accepted.
				break;
			}
		}
		return fMenuItem == 1;
	}

	/**
	 * "TS12-3456-7890-1234" matches. \w also accepts digits or underscore in the first two
	 * positions.
	 */
	private static final Pattern fPattern = Pattern.compile("^(\\w\\w\\d\\d)-(\\d{4})-(\\d{4})-(\\d{4})$");

	private boolean sanityCheck(String ch1, String ch2, String ch3, String ch4) {
		boolean valid = false;
		// The non-short-circuit & evaluates all four tests, and the outcome is the same as with
		// &&.
		if (ch1 != null & ch2 != null & ch3 != null & ch4 != null) {
			String wc = ch1 + "-" + ch2 + "-" + ch3 + "-" + ch4;
			// 19 is four groups of four plus three dashes; shorter or longer input skips the
			// regex.
			if (wc.length() == 19) {
				Matcher m = fPattern.matcher(wc);
				// The prefix is tested on the uppercased part, so typing "ts12" passes as "TS12".
				valid = m.matches() && ch1.startsWith(PREFIX);
			}
		}
		return valid;
	}

	@Override
	public void textValueChanged(TextEvent ev) {

		TextFieldControl tf = (TextFieldControl) ev.getSource();
		if (tf == fTextFieldch2 || tf == fTextFieldch3 || tf == fTextFieldch4){
			// An empty field also fails \d+, so clearing a digit field beeps as well.
			if (!tf.getText().matches("\\d+")){
				Toolkit.getDefaultToolkit().beep();
				tf.setText(tf.getText().replaceAll("\\D+",""));
				tf.end();
			}
		}

		/*
		 * Text beyond four characters is cut off and moved on to the next field
		 */
		if (tf.getText().length() > 4) {

			// Pasting "TS12345678" into the first field leaves "TS12" and puts "345678" in the
			// second field, but only if that field is empty; otherwise the overflow is dropped.
			// Focus moves on either way.
			String remaining;
			remaining = tf.getText().substring(4);
			tf.setText(tf.getText().substring(0,4));

			if (tf == fTextFieldch1) {
				if (remaining != null && remaining.length() > 0 && fTextFieldch2.getText().length() == 0) {
					fTextFieldch2.setText(remaining);
					fTextFieldch2.end();
				}
				hasFocus(fTextFieldch2);
			}
			else if (tf == fTextFieldch2) {
				if (remaining != null && remaining.length() > 0 && fTextFieldch3.getText().length() == 0) {
					fTextFieldch3.setText(remaining);
					fTextFieldch3.end();
				}
				hasFocus(fTextFieldch3);
			}
			else if (tf == fTextFieldch3) {
				if (remaining != null && remaining.length() > 0 && fTextFieldch4.getText().length() == 0) {
					fTextFieldch4.setText(remaining);
					fTextFieldch4.end();
				}
				// The fourth field has no successor, so its overflow is only cut off.
				hasFocus(fTextFieldch4);
			}
		}

		String ch1 = fTextFieldch1.getText().toUpperCase();
		String ch2 = fTextFieldch2.getText().toUpperCase();
		String ch3 = fTextFieldch3.getText().toUpperCase();
		String ch4 = fTextFieldch4.getText().toUpperCase();
		Control ok = (Control)getControlByName("ok");
		// Re-evaluated on every change, so the OK state always matches the current text.
		if (sanityCheck(ch1, ch2, ch3, ch4)) {
			ok.setEnabled(true);
		}
		else {
			ok.setEnabled(false);
		}
	}

	public String getCH1 () {
		return fCH1;
	}

	public String getCH2 () {
		return fCH2;
	}

	public String getCH3 () {
		return fCH3;
	}

	public String getCH4 () {
		return fCH4;
	}

}
