/*
 * Shows an about screen at a fixed 1024 by 768 size with a background image read from the UI
 * properties, and hands the user's choice to another thread. Button actions store a result in
 * fMenuItem and wake waitMenu, which blocks until a result exists; shutdown stores an empty string
 * so a blocked waiter returns.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.ui.controls.Control;
import com.ralretia.views.AbstractView;
import com.ralretia.views.ViewConfig;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutView extends AbstractView {

	private static Logger		log	= LoggerFactory.getLogger(AboutView.class);

	private String				fMenuItem;

	public AboutView() {
		super(new ViewConfig(new Dimension(1024, 768), new Dimension(1024, 768), null));
		fMenuItem = null;
	}

	@Override
	public void init() throws IOException {
		Log.logDebug("AboutView init");
		super.init();
		initImages();
		// Cleared again after setup so a reused view makes waitMenu block until a fresh choice is
		// made.
		fMenuItem = null;
	}

	public String getUIFile() {
		return getUIFile("about");
	}

	public String getMessageFile() {
		return getMessageFile("about");
	}

	public void initImages() {
		fBacktile = GameHelper.loadImage(fUI.getProperty("background.img"));
	}

	/**
	 * Back maps to an empty string, and any action starting with video is returned unchanged;
	 * every other action leaves the waiter blocked.
	 */
	public synchronized void actionPerformed(Object source, String action, InputEvent event) {
		if (action.equals("back")) {
			fMenuItem = "";
			notifyAll();
		} else if (action.startsWith("video")) {
			fMenuItem = action;
			notifyAll();
		}
	}

	/**
	 * Returns null if interrupted before any choice was stored.
	 */
	public synchronized String waitMenu() {
		while (fMenuItem == null) {
			try {
				wait();
			} catch (InterruptedException ie) {
				break;
			}
		}
		String menu = fMenuItem;
		return menu;
	}

	@Override
	public synchronized void shutdown() {
		fMenuItem = "";
		notifyAll();
		killDialog();
		super.shutdown();
	}

	public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text) {
		log.error("[CRITICAL] unknown control type: {} name: {}", type, name);
		return null;
	}
}
