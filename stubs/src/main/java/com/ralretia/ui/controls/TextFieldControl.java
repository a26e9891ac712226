/*
 * Stand-in for the framework's ui.controls TextFieldControl: a one-line text entry. Typing edits it while it
 * has the view's focus; Enter tells its action listeners; "<control>.password = true" shows stars.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.TextEvent;
import com.ralretia.gamelib.event.TextListener;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextFieldControl extends Control {
	private final StringBuilder fText = new StringBuilder();
	private int fCaret;
	private boolean fSelectAll;
	private boolean fFocus;
	private final boolean fPassword;
	private final int fMaxLength;
	private final TextStyle fStyle;
	private final Color fBackground;
	private final List<TextListener> fTextListeners = new CopyOnWriteArrayList<TextListener>();

	public TextFieldControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fStyle = new TextStyle(father, name, fUI, getType());
		fPassword = fUI.getBoolean(name + ".password", false);
		fMaxLength = fUI.getInt(name + ".maxlength", 256);
		Color bg = Color.parse(fUI.getPropertyOrDefault("background", name, getType()));
		fBackground = bg != null ? bg : new Color(255, 255, 255, 40);
	}

	@Override
	public String getType() {
		return "TextFieldControl";
	}

	public synchronized String getText() {
		return fText.toString();
	}

	public synchronized void setText(String text) {
		fText.setLength(0);
		if (text != null) {
			fText.append(text);
		}
		fCaret = fText.length();
		fSelectAll = false;
		fireTextChanged();
	}

	public void addTextListener(TextListener l) {
		fTextListeners.add(l);
	}

	private void fireTextChanged() {
		TextEvent e = new TextEvent(this);
		for (TextListener l : fTextListeners) {
			l.textValueChanged(e);
		}
	}

	/** moves the caret to the end */
	public synchronized void end() {
		fCaret = fText.length();
		fSelectAll = false;
	}

	public synchronized void selectAll() {
		fSelectAll = true;
		fCaret = fText.length();
	}

	public boolean hasFocus() {
		return fFocus;
	}

	/** the view gave the field its focus */
	public void focusGained() {
		fFocus = true;
	}

	/** the field lost the focus (the argument is unused) */
	public void focusLost(Object event) {
		fFocus = false;
		fSelectAll = false;
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (!fEnabled) {
			return false;
		}
		fView.hasFocus(this);
		return true;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (!fEnabled) {
			return;
		}
		boolean changed = false;
		synchronized (this) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_BACK_SPACE:
				if (fSelectAll) {
					fText.setLength(0);
					fCaret = 0;
					changed = true;
				} else if (fCaret > 0) {
					fText.deleteCharAt(--fCaret);
					changed = true;
				}
				break;
			case KeyEvent.VK_DELETE:
				if (fSelectAll) {
					fText.setLength(0);
					fCaret = 0;
					changed = true;
				} else if (fCaret < fText.length()) {
					fText.deleteCharAt(fCaret);
					changed = true;
				}
				break;
			case KeyEvent.VK_LEFT:
				fCaret = Math.max(0, fCaret - 1);
				break;
			case KeyEvent.VK_RIGHT:
				fCaret = Math.min(fText.length(), fCaret + 1);
				break;
			case KeyEvent.VK_HOME:
				fCaret = 0;
				break;
			case KeyEvent.VK_END:
				fCaret = fText.length();
				break;
			case KeyEvent.VK_ENTER:
				fSelectAll = false;
				fireActionListeners(getName());
				return;
			default:
				return;
			}
			fSelectAll = false;
		}
		if (changed) {
			fireTextChanged();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (!fEnabled || c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) {
			return;
		}
		synchronized (this) {
			if (fSelectAll) {
				fText.setLength(0);
				fCaret = 0;
				fSelectAll = false;
			}
			if (fText.length() >= fMaxLength) {
				return;
			}
			fText.insert(fCaret++, c);
		}
		fireTextChanged();
	}

	@Override
	public void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		installAlpha(g);
		g.setColor(fBackground);
		g.fillRect(fZone.x, fZone.y, fZone.width, fZone.height);
		String shown;
		int caret;
		synchronized (this) {
			shown = fPassword ? "*".repeat(fText.length()) : fText.toString();
			caret = fCaret;
		}
		g.setFont(fStyle.getScaledFont());
		FontMetrics fm = g.getFontMetrics();
		int pad = Math.max(2, fZone.height / 8);
		int y = fZone.y + (fZone.height + fm.getAscent() - fm.getDescent()) / 2;
		g.setClip(fZone.x, fZone.y, fZone.width, fZone.height);
		int caretX = fm.stringWidth(shown.substring(0, Math.min(caret, shown.length())));
		int shift = Math.max(0, caretX - (fZone.width - 2 * pad));
		if (fSelectAll && fFocus && !shown.isEmpty()) {
			g.setColor(new java.awt.Color(80, 120, 200, 160));
			g.fillRect(fZone.x + pad - shift, y - fm.getAscent(), fm.stringWidth(shown), fm.getHeight());
		}
		g.setColor(fEnabled ? fStyle.getColor() : java.awt.Color.gray);
		g.drawString(shown, fZone.x + pad - shift, y);
		if (fFocus && fEnabled && (System.currentTimeMillis() / 500) % 2 == 0) {
			g.fillRect(fZone.x + pad - shift + caretX, y - fm.getAscent(), Math.max(1, fZone.height / 24), fm.getAscent() + fm.getDescent());
		}
		g.setClip(null);
		uninstallAlpha(g);
		drawDebug(g);
	}
}
