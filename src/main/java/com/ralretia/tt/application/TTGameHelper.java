/*
 * Supplies default behaviour for GameHelper.Delegate callbacks, and a concrete subclass completes
 * it by loading maps from disk. Images come from an ImageLibrary that setImageLibrary must provide
 * before loadImage is called. The skin and image-tint hooks pass their input through unchanged,
 * and jar-archive loading is redirected to a local maps directory handled by the subclass.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.EnhancedGraphicDevice;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

import java.io.File;
import java.io.PrintStream;
import java.util.Hashtable;

public abstract class TTGameHelper implements GameHelper.Delegate {
	
	public void setImageLibrary (ImageLibrary imageLibrary) {
		this.imageLibrary = imageLibrary;
	}
	
	public Pixmap loadImage(String name) {
		return imageLibrary.get(name);
	}

	public boolean shouldSync() {
		return false;
	}

	public void cancelResurrectStatus() {
	}

	/**
	 * Prints only the stack trace to standard output; the hint is not printed.
	 */
	public void sendException(String hint, Throwable t) {
		PrintStream printstream = new PrintStream(System.out);
		t.printStackTrace(printstream);
	}
	
	public boolean isSkinned() {
		return false;
	}

	public String getSkin() {
		return null;
	}

	public Pixmap redify(Pixmap img) {
		return img;
	}

	public Pixmap transparify(Pixmap img) {
		return img;
	}
	
	public GraphicDevice createGraphicDevice (GraphicContext g, View v) {
		return new EnhancedGraphicDevice (g, v, false);
	}
	
	public String getVariant() {
		return "med";
	}
	

	/**
	 * v must be a GameView, or the cast throws ClassCastException.
	 */
	public DADTrackAction createCardTracker (Object pix, View v, int dx, int dy) {
		return new AppCardTrackingAction (pix, (GameView)v, dx, dy);
	}
	
    /**
     * The first two characters of the archive path name the directory under "maps/", so
     * "us1910.jar" loads maps/us. A path shorter than two characters throws
     * StringIndexOutOfBoundsException.
     */
    public Hashtable<String, Object> loadJarArchive (Class clazz, String jarArchivePath, ProgressInputStream.ProgressCallback cb) {
    	String map = jarArchivePath.substring(0, 2);
        File mapdir = new File("maps/", map);
        return loadMapFromDirectory(mapdir, cb);
    }
    
    public abstract Hashtable<String, Object> loadMapFromDirectory (File mapDirectory, ProgressInputStream.ProgressCallback cb);
    
	protected ImageLibrary imageLibrary;

}
