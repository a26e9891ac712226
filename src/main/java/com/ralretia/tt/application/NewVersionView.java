/*
 * Announces that an update is available: init shows a non-blocking alert whose text is update.text
 * formatted with the new version, and the view exits when it is dismissed.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.Dimension;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.install4j.api.update.UpdateDescriptorEntry;

import java.io.IOException;

public class NewVersionView extends OutOfGameView {

	private UpdateDescriptorEntry fNewVersionDescriptor;

	public NewVersionView(UpdateDescriptorEntry entry, Dimension viewSize, Dimension nominalSize, ImageLibrary imageLibrary, SoundManager soundManager) {
		super(viewSize, nominalSize, imageLibrary, soundManager);
		fNewVersionDescriptor = entry;
	}

	@Override
	public void init() throws IOException {
		super.init();

		String title = fStrings.getString("update.title");
		// Without a descriptor the literal "42" is shown as the version.
		String newVersion = fNewVersionDescriptor != null ? fNewVersionDescriptor.getNewVersion() : "42";
		String message = String
				.format(fStrings.getString("update.text"), newVersion);

		fDialogManager.alertNoWait(title, message, getExitViewCallback());
	}

	/**
	 * Both the UI and message files are the newversion ones whatever the font scale ratio.
	 */
	@Override
	public String getUIFile(double fontScaleRatio) {
		return getUIFile("newversion");
	}
	
	@Override
	public String getMessageFile(double fontScaleRatio) {
		return getMessageFile("newversion");
	}


}
