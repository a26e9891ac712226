/*
 * Desktop implementation of the game helper hooks. It decodes images, opens classpath resources,
 * passes text and UI property lookups to the application, and loads a map directory into a table
 * keyed by file name. Map images go through a static pixmap cache that is keyed by file name and
 * guarded by its own lock. All instances share this cache until flushCachedPixmap clears it. The
 * skin, bell and build number hooks return fixed values.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.Log;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;
import com.google.common.io.Files;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTApplicationGameHelper extends TTGameHelper {

	private static final Logger log = LoggerFactory.getLogger(TTApplicationGameHelper.class);

	private TTApplication application;

	public TTApplicationGameHelper(TTApplication application) {
		this.application = application;
	}

	@Override
	public Object getImage(byte[] img) {
		try {
			// ImageIO.read returns null when no installed reader recognises the bytes, and an
			// IOException also becomes null, so callers must check for null.
			return ImageIO.read(new ByteArrayInputStream(img));
		}
		catch(IOException ioe){
			return null;
		}
	}

	@Override
	public void showURL(URL url) throws IOException {
		application.showURL(url);
	}

	public boolean shouldTriggerAction(MouseEvent e){
		log.debug("Mouse event click count : {}", e.getClickCount());
		// In double-click mode the threshold is 2: a click count of 2 triggers, 3 does not, and 4
		// triggers again. In single-click mode every count triggers.
		int threshold = TTAppPreferences.getCommonInstance().getSingleClick() ? 1 : 2;
		return e.getClickCount() % threshold == 0;
	}
	
	@Override
	public int getBuildNumber() {
		return 0;
	}

	@Override
	public boolean isSkinned() {
		return false;
	}

	@Override
	public String getSkin() {
		return "";
	}

	@Override
	public boolean isBellEnabled() {
		return false;
	}

	@Override
	public void enableBell(boolean value) {
	}

	@Override
	public UIProperties getStrings(String file) {
		return application.getStrings(file);
	}

	@Override
	public UIProperties getUI(String file) {
		return application.getUI(file);
	}

	@Override
	public UIProperties loadProperties(String file) throws IOException {
		// The named resource is decoded as UTF-8 text.
		return new UIProperties(getInputStream(file), "UTF8");
	}

	@Override
	public InputStream getInputStream(String file) {
		try{
			// getResourceAsStream returns null rather than throwing when the resource is absent,
			// so a missing file yields null, not the catch branch.
			return getClass().getClassLoader().getResourceAsStream(file);
		}
		catch(Exception ex){
			log.error("Unable to open stream at: {}", file);
			return null;
		}
	}

	@Override
	public String getLocaleString() {
		return application.getLocaleString();
	}

	@Override
	public Hashtable<String, Object> loadMapFromDirectory(File mapdir, final ProgressInputStream.ProgressCallback cb) {
		try{
			long t1 = System.currentTimeMillis();
			Hashtable<String, Object> hash = new Hashtable<String, Object>();
			// Only hit.gif, board.jpg and files ending in .properties, .png or .map pass the
			// filter. listFiles returns null if mapdir is not a readable directory; the loop then
			// fails and the method returns null.
			File[] files = mapdir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return (
							name.equals("hit.gif") ||
							name.equals("board.jpg") ||
							name.endsWith(".properties") ||
							name.endsWith(".png") ||
							name.endsWith(".map")
							);
				}
			});
			int i = 0;
			for (File f : files){
				// Progress is reported before each file is read, running from 0 to files.length -
				// 1 out of files.length.
				cb.update(i++, files.length);
				String name = f.getName();
				// Matches board.jpg and any board*.png, all of which are loaded as cached pixmaps.
				if (name.startsWith("board")) {
					hash.put(name, loadImage(name, f));
				}
				else if (name.equals("hit.gif")){
					byte[] hitb = loadHitMap(name, f);
					hash.put(name, hitb);
				} else if(name.endsWith(".gif") || name.endsWith(".jpg") || (name.endsWith(".png") && !name.equals("hit.png"))){
					hash.put(name, loadImage(name, f));
				} else{
					log.debug("reading: " + name);
					if(name.endsWith(".properties")){
						hash.put(name, new UIProperties(new ByteArrayInputStream(Files.toByteArray(f)), "UTF8"));
					} else{
						// .map files and hit.png end up here as unparsed byte arrays.
						hash.put(name, Files.toByteArray(f));
					}
				}
			}
			long t2 = System.currentTimeMillis();
			Log.logDebug("loading archive took: " + (t2-t1) + " ms");
			t1 = System.currentTimeMillis();
			t2 = System.currentTimeMillis();
			Log.logDebug("waiting images: " + (t2-t1) + " ms");
			return hash;
		}catch(Exception e){
			// A failure on any one file discards the whole map, and the method returns null.
			log.error("Exception loading map", e);
		}
		return null;
	}

	/**
	 * Keyed by file name alone, so same-named images from different map directories share one
	 * entry until the cache is flushed.
	 */
	private static final Hashtable<String, Pixmap> cache = new Hashtable<String, Pixmap>();

	private Pixmap getCachedPixmap(String name, File f) throws IOException {
		// Lookup, decode and insert all happen under one lock, so concurrent callers never decode
		// the same name twice.
		synchronized(cache){
			if (!cache.containsKey(name)){
				BufferedImage dst = ImageIO.read(f);
				Pixmap image = GraphicToolkit.convert(name, dst);
				dst.flush();
				cache.put(name, image);
				log.info("image: {} is NOT cached", name);
			}
			else{
				log.info("image: {} is cached", name);
			}
			return cache.get(name);
		}
	}
	
	@Override
	public void flushCachedPixmap() {
		log.info("cache is cleared");
		cache.clear();
	}

	@Override
	public Pixmap loadImage(String name, File f) throws IOException {
		return getCachedPixmap(name, f);
	}

	@Override
	public byte[] loadHitMap(String name, File f) throws IOException, InterruptedException {
		Image image = ImageIO.read(f);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		// With forceRGB false the pixels keep the image's own format. The byte[] cast below holds
		// only for an indexed colour model, such as GIF; otherwise getPixels returns int[] and the
		// cast throws.
		PixelGrabber hitgrabber = new PixelGrabber(image, 0, 0, width, height, false);
		// Blocks until every pixel is delivered, and can throw InterruptedException.
		hitgrabber.grabPixels();
		byte[] hitb = (byte[])hitgrabber.getPixels();
		image.flush();
		return hitb;
	}
}
