/*
 * Stand-in for the framework's application GameApplication: the base of a desktop game program. It reads the
 * program's settings file, opens the game window, shows views in it, starts and stops the sound engine and
 * runs the out-of-game state machine; it is the window's listener (ready, each frame, closed).
 *
 * The settings file is "config.properties" in the working folder (the system property "config" names another).
 */
package com.ralretia.application;

import com.ralretia.client.ApplicationShutdown;
import com.ralretia.gamelib.AbstractGameFrame;
import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.JavaSoundEngine;
import com.ralretia.gamelib.jogl.JOGLGameFrame;
import com.ralretia.ui.AppImageLibrary;
import com.ralretia.util.Config;
import com.ralretia.views.View;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GameApplication implements ApplicationShutdown, AbstractGameFrame.Listener {
	private static final Logger log = LoggerFactory.getLogger(GameApplication.class);

	private static volatile GameApplication fInstance;

	/** the program's settings */
	protected Config fConfig;
	protected AppImageLibrary imageLibrary;
	protected AbstractOutOfGameFSM outOfGameFSM;

	private AbstractGameFrame fGameFrame;
	private volatile View fCurrentView;
	private volatile boolean fShuttingDown;

	protected GameApplication() {
		fInstance = this;
	}

	/** the running application */
	public static GameApplication getInstance() {
		return fInstance;
	}

	// settings

	/** reads the settings file; false (and a logged error) when it can't be read */
	protected boolean loadConfig() {
		String file = System.getProperty("config", "config.properties");
		try {
			fConfig = new Config(file);
			return true;
		} catch (IOException e) {
			log.error("Can't read the settings file {} (from {})", file, new File(".").getAbsolutePath(), e);
			return false;
		}
	}

	public Config getConfig() {
		return fConfig;
	}

	/** the screen's font scale, its resolution over 96 dpi: the views take their large-fonts UI files from 1.5 */
	public double getFontScaleRatio() {
		return GraphicsEnvironment.isHeadless() ? 1.0 : Toolkit.getDefaultToolkit().getScreenResolution() / 96.0;
	}

	// window

	/**
	 * Opens the game window (full screen or at the preferred size) and tells this application when it is ready.
	 *
	 * @return true when the window is open
	 */
	protected boolean setupScreen(String title, boolean fullScreen, ApplicationPreferences preferences, Dimension preferedSize, Dimension minimumSize) {
		fGameFrame = new JOGLGameFrame(this);
		fGameFrame.open(title, fullScreen, preferedSize, minimumSize);
		return true;
	}

	public AbstractGameFrame getGameFrame() {
		return fGameFrame;
	}

	protected void shutdownScreen() {
		if (fGameFrame != null) {
			fGameFrame.close();
		}
	}

	/** the window is ready */
	public void initialise() {
	}

	/** a frame was drawn */
	public void frameRendering() {
	}

	/** the user closed the window */
	public void windowClosed() {
		handleQuit();
	}

	// views

	/**
	 * Shows a view: builds its controls from its UI file, runs its init, then puts it in the window in place of
	 * the current one, which is shut down.
	 */
	public void installView(View v) {
		try {
			v.installUI();
			v.init();
		} catch (IOException e) {
			throw new IllegalStateException("can't show " + v.getClass().getSimpleName() + ": " + e.getMessage(), e);
		}
		View old = fCurrentView;
		fCurrentView = v;
		AnimationEngine.getInstance().setView(v);
		if (fGameFrame != null) {
			fGameFrame.setView(v);
		}
		if (old != null && old != v) {
			old.shutdown();
		}
	}

	public View getCurrentView() {
		return fCurrentView;
	}

	/** ends the current view's wait (subclasses end their own kinds of views) */
	public void exitCurrentView() {
	}

	// state machine

	public abstract AbstractOutOfGameFSM createOutOfGameFSM();

	protected void setupOutOfGameFSM() {
		outOfGameFSM = createOutOfGameFSM();
	}

	// sound

	protected void startAudio() {
		AbstractSoundEngine.setInstance(new JavaSoundEngine());
	}

	protected void shutdownAudio() {
		AbstractSoundEngine.getInstance().shutdown();
	}

	// images

	private static boolean isImage(String name) {
		String n = name.toLowerCase(Locale.ENGLISH);
		return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif");
	}

	/** the number of images under the working folder's img/ */
	protected int estimateLoadImages() {
		return estimateLoadImages(new File("img"), (dir, name) -> isImage(name));
	}

	/** the number of files under a folder (and its sub-folders) that the filter accepts */
	protected int estimateLoadImages(File dir, FilenameFilter filter) {
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		int n = 0;
		for (File f : files) {
			if (f.isDirectory()) {
				n += estimateLoadImages(f, filter);
			} else if (filter.accept(dir, f.getName())) {
				n++;
			}
		}
		return n;
	}

	// quitting

	/** the user asked to quit: the current view ends, and the state machine with it */
	public void handleQuit() {
		log.info("quit requested");
		fShuttingDown = true;
		exitCurrentView();
	}

	/** marks the start of the shutdown */
	protected void startShutdown() {
		fShuttingDown = true;
	}

	public boolean shouldContinue() {
		return !fShuttingDown;
	}
}
