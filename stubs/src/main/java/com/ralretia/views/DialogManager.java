/*
 * Stand-in for the framework's views dialog manager (the type of a view's fDialogManager): yes/no questions and
 * alerts as Swing option panes, and the view's own graphical dialog box ("dialogBox" controls) for dialogs made
 * of the view's controls. GraphicalDialogManager draws questions and alerts in the view too.
 *
 * The dialog box's right button sends "yesno.yes", its left one "yesno.no". Its controls take their defaults
 * from here and their settings from the view's UI file ("dialogBox.*" keys).
 */
package com.ralretia.views;

import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.TextButtonControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.UIProperties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DialogManager {
	/** the dialog box's group */
	public static final String DIALOG = "dialogBox";
	/** the dialog box's layer, above every other control */
	public static final int DIALOG_LAYER = 1000;

	protected static final int NONE = 0;
	protected static final int YESNO = 1;
	protected static final int ALERT = 2;
	protected static final int DIALOG_BOX = 3;

	protected final AbstractView fView;
	private int fMode = NONE;
	private View.ConfirmationDialogCallback fCallback;
	private Runnable fOnClose;
	private volatile boolean fSwingShown;

	public DialogManager(AbstractView view) {
		fView = view;
	}

	/** asks a yes/no question; the answer goes to the callback, with the view locked */
	public void yesno(final String title, final String text, final View.ConfirmationDialogCallback callback) {
		fSwingShown = true;
		SwingUtilities.invokeLater(() -> {
			int r = JOptionPane.showConfirmDialog(null, lines(text), title, JOptionPane.YES_NO_OPTION);
			fSwingShown = false;
			synchronized (fView) {
				if (callback != null) {
					callback.call(r == JOptionPane.YES_OPTION);
				}
			}
		});
	}

	/** shows a message; onClose runs when it is dismissed */
	public void alertNoWait(final String title, final String text, final Runnable onClose) {
		fSwingShown = true;
		SwingUtilities.invokeLater(() -> {
			JOptionPane.showMessageDialog(null, lines(text), title, JOptionPane.WARNING_MESSAGE);
			fSwingShown = false;
			if (onClose != null) {
				onClose.run();
			}
		});
	}

	/**
	 * Opens the dialog box with a title, holding the view's controls that the UI key "dialogBox" + suffix lists
	 * (created from the UI file if the view has not made them). Its buttons send "yesno.yes" and "yesno.no" to
	 * the view.
	 */
	public void dialog(String title, boolean modal, UIProperties ui, String suffix) {
		synchronized (fView) {
			build();
			setTexts(title, null, yes(), no());
			for (String name : ui.getStrings(DIALOG + suffix)) {
				Control c = fView.getControlByName(name);
				if (c == null) {
					c = fView.createControl(name, ui.getProperty(name + ".type", "text").trim(), ui, fView.getStrings(), false);
					if (c == null) {
						continue;
					}
					fView.addControl(c);
				}
				if (!c.getGroups().contains(DIALOG)) {
					c.getGroups().add(DIALOG);
				}
				c.setLayer(DIALOG_LAYER + 1);
			}
			open(DIALOG_BOX, null, null);
		}
	}

	/** whether a question, alert or dialog box is up */
	public boolean isShown() {
		return fSwingShown || fMode != NONE;
	}

	/** closes the dialog box */
	public void close() {
		synchronized (fView) {
			if (fMode != NONE) {
				fMode = NONE;
				fView.closeDialog(DIALOG);
			}
		}
	}

	/**
	 * Handles the dialog box's buttons for questions and alerts; true when the action was the dialog's.
	 */
	public boolean handleAction(String action) {
		if (fMode != YESNO && fMode != ALERT) {
			return false;
		}
		boolean yes = "yesno.yes".equals(action);
		if (!yes && !"yesno.no".equals(action)) {
			return false;
		}
		View.ConfirmationDialogCallback callback = fCallback;
		Runnable onClose = fOnClose;
		fCallback = null;
		fOnClose = null;
		close();
		if (callback != null) {
			callback.call(yes);
		}
		if (onClose != null) {
			onClose.run();
		}
		return true;
	}

	/** shows the dialog box as a question or an alert */
	protected void showInView(int mode, String title, String text, View.ConfirmationDialogCallback callback, Runnable onClose) {
		synchronized (fView) {
			build();
			setTexts(title, text, mode == ALERT ? ok() : yes(), mode == ALERT ? null : no());
			open(mode, callback, onClose);
		}
	}

	private void open(int mode, View.ConfirmationDialogCallback callback, Runnable onClose) {
		if (fMode != NONE) {
			fView.closeDialog(DIALOG);
		}
		fMode = mode;
		fCallback = callback;
		fOnClose = onClose;
		fView.openDialog(DIALOG);
		Control text = fView.getControlByName(DIALOG + ".text");
		if (text != null) {
			text.setVisible(mode != DIALOG_BOX);
		}
		Control left = fView.getControlByName(DIALOG + ".left.textbutton");
		if (left != null) {
			left.setVisible(((TextButtonControl)left).getText() != null);
		}
	}

	private void setTexts(String title, String text, String right, String left) {
		((TextControl)fView.getControlByName(DIALOG + ".title")).setText(title);
		((TextControl)fView.getControlByName(DIALOG + ".text")).setText(text);
		((TextButtonControl)fView.getControlByName(DIALOG + ".right.textbutton")).setText(right);
		((TextButtonControl)fView.getControlByName(DIALOG + ".left.textbutton")).setText(left);
	}

	private String string(String key, String fallbackKey, String def) {
		String s = fView.getStrings().getString(key);
		if (s == null) {
			s = fView.getStrings().getString(fallbackKey);
		}
		return s != null ? s : def;
	}

	private String yes() {
		return string("yesno.yes", "yes", "Yes");
	}

	private String no() {
		return string("yesno.no", "no", "No");
	}

	private String ok() {
		return string("alert.ok", "ok", "OK");
	}

	/** creates the dialog box's controls once */
	private void build() {
		if (fView.getControlByName(DIALOG) != null) {
			return;
		}
		UIProperties p = new UIProperties();
		p.put(DIALOG + ".color", "#f2182030");
		p.put(DIALOG + ".border", "#ffd8b060");
		p.put(DIALOG + ".width", "1400");
		p.put(DIALOG + ".height", "640");
		p.put(DIALOG + ".horizontalCenter", "horizontal, 0.5, _container");
		p.put(DIALOG + ".verticalCenter", "vertical, 0.5, _container");
		p.put(DIALOG + ".title.left", "left, 60, " + DIALOG);
		p.put(DIALOG + ".title.right", "right, -60, " + DIALOG);
		p.put(DIALOG + ".title.top", "top, 50, " + DIALOG);
		p.put(DIALOG + ".title.height", "90");
		p.put(DIALOG + ".title.size", "64");
		p.put(DIALOG + ".title.style", "bold");
		p.put(DIALOG + ".title.align", "center");
		p.put(DIALOG + ".title.color", "#ffffe0a0");
		p.put(DIALOG + ".text.left", "left, 80, " + DIALOG);
		p.put(DIALOG + ".text.right", "right, -80, " + DIALOG);
		p.put(DIALOG + ".text.top", "bottom, 30, " + DIALOG + ".title");
		p.put(DIALOG + ".text.bottom", "top, -30, " + DIALOG + ".right.textbutton");
		p.put(DIALOG + ".text.size", "48");
		p.put(DIALOG + ".text.align", "center");
		p.put(DIALOG + ".text.color", "#ffffffff");
		for (String side : new String[] { "left", "right" }) {
			String b = DIALOG + "." + side + ".textbutton";
			p.put(b + ".width", "420");
			p.put(b + ".height", "130");
			p.put(b + ".bottom", "bottom, -60, " + DIALOG);
			p.put(b + "." + side, side + ", " + (side.equals("left") ? 120 : -120) + ", " + DIALOG);
			p.put(b + ".fill", "#ff6a3a1a");
			p.put(b + ".fill.over", "#ff9a5a2a");
			p.put(b + ".border", "#ffd8b060");
			p.put(b + ".size", "54");
			p.put(b + ".style", "bold");
			p.put(b + ".align", "center");
			p.put(b + ".action", side.equals("right") ? "yesno.yes" : "yesno.no");
		}
		for (String key : fView.getProperties().stringPropertyNames()) {
			if (key.startsWith(DIALOG + ".")) {
				p.put(key, fView.getProperties().getProperty(key));
			}
		}
		String[][] controls = { { DIALOG, "panel" }, { DIALOG + ".title", "text" }, { DIALOG + ".text", "statictext" },
				{ DIALOG + ".left.textbutton", "textbutton" }, { DIALOG + ".right.textbutton", "textbutton" } };
		for (String[] c : controls) {
			p.put(c[0] + ".group", DIALOG);
			p.put(c[0] + ".visible", "false");
			p.put(c[0] + ".layer", Integer.toString(c[0].equals(DIALOG) ? DIALOG_LAYER : DIALOG_LAYER + 1));
			Control control = fView.getControlFactory().createControl(fView, c[0], c[1], p, fView.getStrings());
			fView.addControl(control);
		}
	}

	private static String lines(String text) {
		return text == null ? "" : text.replace(';', '\n');
	}
}
