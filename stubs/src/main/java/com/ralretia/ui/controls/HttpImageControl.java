/*
 * Stand-in for the framework's ui.controls HttpImageControl: an image control whose image is downloaded from
 * a URL (its own image shows until then). A click on it sends its action, as a button's does.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpImageControl extends ImageControl {
	private volatile String fUrl;

	public HttpImageControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
	}

	@Override
	public String getType() {
		return "HttpImageControl";
	}

	public void setURL(final String url) throws MalformedURLException {
		URL u = new URL(url);
		fUrl = url;
		AbstractImageDownloader d = AbstractImageDownloader.getInstance();
		if (d != null) {
			d.download(u, image -> {
				if (image != null && url.equals(fUrl)) {
					setImage(image);
					repaint();
				}
			});
		}
	}

	@Override
	public boolean mousePressed(MouseEvent e) {
		super.mousePressed(e);
		return fEnabled;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		boolean pressed = fMouseDown;
		super.mouseReleased(e);
		if (pressed && fEnabled && fVisible && fZone.contains(e.getPoint())) {
			fireAction(e);
		}
	}
}
