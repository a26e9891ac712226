/*
 * Stand-in for the framework's ui.controls HelpControl: a scrolling list of messages (the newest at the bottom),
 * wrapped to the zone; up() and down() scroll it.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HelpControl extends Control {
	private static final int MAX_MESSAGES = 200;

	protected final List<String> fMessages = new ArrayList<String>();
	protected final TextStyle fStyle;
	/** lines scrolled back from the bottom */
	protected int fScroll;

	public HelpControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fStyle = new TextStyle(father, name, fUI, getType());
		if (fUI.getProperty(name + ".img") != null) {
			PixmapUI pui = new PixmapUI();
			pui.install(father, fUI, this);
			setControlUI(pui);
		}
	}

	@Override
	public String getType() {
		return "HelpControl";
	}

	/** adds a message */
	public synchronized void help(String message) {
		add(message);
	}

	protected synchronized void add(String message) {
		if (message == null) {
			return;
		}
		fMessages.add(message);
		while (fMessages.size() > MAX_MESSAGES) {
			fMessages.remove(0);
		}
		fScroll = 0;
		repaint();
	}

	public synchronized void up() {
		fScroll++;
	}

	public synchronized void down() {
		fScroll = Math.max(0, fScroll - 1);
	}

	@Override
	public synchronized void paint(GraphicContext g) {
		if (!fVisible) {
			return;
		}
		super.paint(g);
		List<String> lines = new ArrayList<String>();
		for (String m : fMessages) {
			lines.addAll(fStyle.wrap(g, m, fZone.width));
		}
		FontMetrics fm = g.getFontMetrics(fStyle.getScaledFont());
		int fit = Math.max(1, fZone.height / Math.max(1, fm.getHeight()));
		fScroll = Math.max(0, Math.min(fScroll, Math.max(0, lines.size() - fit)));
		int end = lines.size() - fScroll;
		List<String> shown = lines.subList(Math.max(0, end - fit), Math.max(0, end));
		installAlpha(g);
		g.setClip(fZone.x, fZone.y, fZone.width, fZone.height);
		int h = fm.getHeight() * shown.size();
		fStyle.draw(g, shown.isEmpty() ? Collections.<String>emptyList() : shown, new Rectangle(fZone.x, fZone.y + fZone.height - h, fZone.width, h), null);
		g.setClip(null);
		uninstallAlpha(g);
	}
}
