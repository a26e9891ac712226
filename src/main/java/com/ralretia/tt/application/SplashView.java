/*
 * Shows the loading screen described in the "splash" UI file. init places the logo and the bar
 * image into their controls, and after that callers use setStatus and the callback from
 * getProgressBar to update the screen while loading goes on.
 */
package com.ralretia.tt.application;

import com.ralretia.application.AppCoreView;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.ProgressBar;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.ProgressInputStream;

import java.io.IOException;

/**
 * The loading screen: the logo, the progress bar of what loads and a status line
 * ("status.<step>" of the splash messages). The Steam notice shows when asked for.
 */
public class SplashView extends AppCoreView {

	private final Pixmap fLogo;
	private final Pixmap fBar;
	private final boolean fShowSteamNotice;

	public SplashView(Pixmap logo, Pixmap bar, TTViewConfig config, boolean showSteamNotice) {
		super(config);
		fLogo = logo;
		fBar = bar;
		fShowSteamNotice = showSteamNotice;
	}

	public String getUIFile(double fontScaleRatio) {
		return getUIFile("splash");
	}

	public String getMessageFile(double fontScaleRatio) {
		return getMessageFile("splash");
	}

	@Override
	public void init() throws IOException {
		super.init();
		// The logo is used as the back tile only when the UI has no ImageControl named "logo"; in
		// that case the tile is cleared again below.
		fBacktile = fLogo;
		Control logo = getControlByName("logo");
		if (logo instanceof ImageControl) {
			((ImageControl) logo).setImage(fLogo);
			fBacktile = null;
		}
		Control bar = getControlByName("progress");
		// With no bar image given, the bar keeps its look from the UI file.
		if (bar instanceof ProgressBar && fBar != null) {
			((ProgressBar) bar).setBar(fBar);
		}
		setGroupVisible("steam", fShowSteamNotice);
	}

	/** shows what is being done */
	public void setStatus(String step) {
		Control status = getControlByName("status");
		if (status instanceof TextControl) {
			// A step with no "status." message shows the step name itself.
			String text = fStrings.getString("status." + step);
			((TextControl) status).setText(text != null ? text : step);
		}
	}

	/** the bar that shows the loading's progress */
	public ProgressInputStream.ProgressCallback getProgressBar() {
		// The control is looked up once, when the callback is made; if it is not a ProgressBar,
		// update does nothing.
		final Control bar = getControlByName("progress");
		return new ProgressInputStream.ProgressCallback() {
			public void update(int current, int max) {
				if (bar instanceof ProgressBar) {
					((ProgressBar) bar).update(current, max);
				}
			}
		};
	}
}
