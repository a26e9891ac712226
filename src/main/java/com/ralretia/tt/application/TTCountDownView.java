/*
 * Shows the screen for the guest game count, using the games left, the maximum, the final flag and
 * the map name copied from a NoMoreTrialGames in the constructor. init() picks one of three
 * title/text message pairs and reveals only the purchase banner and button for that map's variant.
 * actionPerformed turns any "purchase."-prefixed command into the PURCHASE workflow state, stores
 * the command as its data, and calls notifyAll on this view. Every other non-null command goes to
 * the base view.
 */
package com.ralretia.tt.application;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.ImageControl;
import com.ralretia.ui.controls.StaticTextControl;
import com.ralretia.util.Log;

import java.io.IOException;

public class TTCountDownView extends OutOfGameView {

	private int fUserCountdown;
	private int fMaxGuestGames;
	private boolean fAllMaps;
	private String fMap;
	
	protected String[] fAvailableGames;
	protected String[] fAvailableVariants;

	public TTCountDownView(NoMoreTrialGames noMoreTrialGames, Dimension size,
			Dimension nominalSize, ImageLibrary imageLibrary,
			SoundManager soundManager) {
		super(size, nominalSize, imageLibrary, soundManager);
		fUserCountdown = noMoreTrialGames.getTrialGamesLeft();
		fMaxGuestGames = noMoreTrialGames.getMaxTrialGames();
		fAllMaps = noMoreTrialGames.isFinal();
		// A null, empty or whitespace-only map name falls back to the US map's name, so init
		// always has a name to pass to valueOfCaseInsensitive.
		fMap = ((noMoreTrialGames.getMap() == null)
				|| (noMoreTrialGames.getMap().trim().isEmpty())) 
				            ? MapSettings.US.getName() : noMoreTrialGames.getMap();
	}
	
	public void init() throws IOException
	{
		Log.logDebug("TTCountDownView init");
		super.init();
		
		fAvailableGames = getProperties().getStrings("available.games");
		fAvailableVariants = getProperties().getStrings("available.variants");
		StaticTextControl title = (StaticTextControl) getControlByName("count.title");
		StaticTextControl text = (StaticTextControl) getControlByName("count.text");
		
		// The final flag takes priority over the counter. With the flag unset, a countdown of 2
		// fills the leftgame strings with 2, while a countdown of 0 or below fills the nomoregame
		// strings with the maximum guest game count instead.
		if (fAllMaps)
		{
			title.setText(fStrings.getString("count.nomoregameatall.title"));
			text.setText(fStrings.getString("count.nomoregameatall.text"));
		}
		else
		{
			if (fUserCountdown > 0)
			{
				title.setText(String.format(fStrings.getString("count.leftgame.title"), fUserCountdown));
				text.setText(String.format(fStrings.getString("count.leftgame.text"), fUserCountdown));
			}
			else
			{
				title.setText(String.format(fStrings.getString("count.nomoregame.title"), fMaxGuestGames));
				text.setText(String.format(fStrings.getString("count.nomoregame.text"), fMaxGuestGames));
							
			}
		}
		
		
		// The whole purchase group is hidden first, so the two setVisible calls below leave only
		// the current variant's banner and button on screen; reversing the order would hide them
		// again.
		setGroupVisible("purchase", false);
		MapSettings variant = MapSettings.valueOfCaseInsensitive(fMap);
		getPurchaseBanner(variant).setVisible(true);
		getPurchaseButton(variant).setVisible(true);

	}

	public String getUIFile ()
	{
		return getUIFile("countdown");
	}
	
	public String getMessageFile ()
	{
		return getMessageFile("countdown");
	}
	
	public ImageControl getPurchaseBanner (MapSettings variant)
	{
		// The banner control's name is the variant's purchase URL config key with ".banner"
		// appended, while the button below uses the bare key.
		return (ImageControl)getControlByName(String.format("%s.banner", variant.getPurchaseUrlConfigKey()));
	}
	

	public ButtonControl getPurchaseButton (MapSettings variant)
	{
		return (ButtonControl)getControlByName(variant.getPurchaseUrlConfigKey());
	}
	
	/**
	 * The method is synchronized because notifyAll needs this object's monitor. fMenuItem and its
	 * data are set before the wake-up so a thread waiting on this view reads the PURCHASE state. A
	 * null command is ignored entirely.
	 */
	public synchronized void actionPerformed(final Object source, String command, final InputEvent event)
	{
		System.out.println("got acp: "  + command);
		if (command != null)
		{			
			// If a purchase button is clicked, we go to the PurchaseState
			if (command.startsWith("purchase."))
			{
				fMenuItem = ApplicationWorkflow.State.PURCHASE;
				// Pass the command in the MenuItem data field
				fMenuItem.setData(command);
				notifyAll();	
			}
			else
			{
				// Default behaviour
				super.actionPerformed(source, command, event);
			}
				
		}
	}
}
