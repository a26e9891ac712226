/*
 * Stand-in for the framework's gamelib GameHelper: the static entry to the services a program provides
 * (images, resources, locale, URLs...) through its Delegate (the desktop's is TTApplicationGameHelper).
 */
package com.ralretia.gamelib;

import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

public class GameHelper {

	/** what a program provides to the framework */
	public interface Delegate {
		Pixmap loadImage(String name);

		Pixmap loadImage(String name, File file) throws IOException;

		byte[] loadHitMap(String name, File file) throws IOException, InterruptedException;

		Object getImage(byte[] data);

		void showURL(URL url) throws IOException;

		int getBuildNumber();

		boolean isBellEnabled();

		void enableBell(boolean value);

		UIProperties getStrings(String file);

		UIProperties getUI(String file);

		UIProperties loadProperties(String file) throws IOException;

		InputStream getInputStream(String file);

		String getLocaleString();

		void flushCachedPixmap();

		boolean shouldSync();

		void cancelResurrectStatus();

		void sendException(String hint, Throwable t);

		boolean isSkinned();

		String getSkin();

		Pixmap redify(Pixmap img);

		Pixmap transparify(Pixmap img);

		GraphicDevice createGraphicDevice(GraphicContext g, View v);

		String getVariant();

		DADTrackAction createCardTracker(Object card, View v, int dx, int dy);

		Hashtable<String, Object> loadJarArchive(Class clazz, String jarArchivePath, ProgressInputStream.ProgressCallback cb);

		boolean shouldTriggerAction(MouseEvent e);
	}

	private static Delegate fDelegate;

	public static void setDelegate(Delegate delegate) {
		fDelegate = delegate;
	}

	public static Delegate getDelegate() {
		return fDelegate;
	}

	public static Pixmap loadImage(String name) {
		return fDelegate != null && name != null ? fDelegate.loadImage(name) : null;
	}

	public static Object getImage(byte[] data) {
		return fDelegate.getImage(data);
	}

	public static String getLocaleString() {
		return fDelegate != null ? fDelegate.getLocaleString() : "en";
	}

	public static boolean shouldTriggerAction(MouseEvent e) {
		return fDelegate == null || fDelegate.shouldTriggerAction(e);
	}

	public static DADTrackAction createCardTracker(Object card, View v, int dx, int dy) {
		return fDelegate.createCardTracker(card, v, dx, dy);
	}

	public static UIProperties loadProperties(String file) throws IOException {
		if (fDelegate == null) {
			return new UIProperties(GameHelper.class.getClassLoader().getResourceAsStream(file), "UTF8");
		}
		return fDelegate.loadProperties(file);
	}

	public static boolean isBellEnabled() {
		return fDelegate != null && fDelegate.isBellEnabled();
	}

	public static void enableBell(boolean value) {
		fDelegate.enableBell(value);
	}

	public static Pixmap redify(Pixmap img) {
		return fDelegate.redify(img);
	}

	public static GraphicDevice createGraphicDevice(GraphicContext g, View v) {
		return fDelegate != null ? fDelegate.createGraphicDevice(g, v) : new EnhancedGraphicDevice(g, v, false);
	}

	public static void showURL(URL url) throws IOException {
		fDelegate.showURL(url);
	}
}
