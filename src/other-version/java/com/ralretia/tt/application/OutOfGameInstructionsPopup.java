/*
 * Instructions popup whose extra animation targets fit the font size to the message length and,
 * when voice-over is on in preferences, play a voice clip chosen by the message name. The clip id
 * and its length come from the property keys "voice.<name>" and "voice.<name>.duration"; an id of
 * 0 means there is no clip. No hide-board animation is created.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.StaticTextControl;
import com.ralretia.applet.TextControl;
import com.ralretia.tt.applet.SoundManager;
import com.ralretia.util.UIProperties;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public class OutOfGameInstructionsPopup extends InstructionsPopup
{
	private UIProperties		fResources;
	private TimingTargetAdapter	fVoiceOverTarget;
	protected SoundManager		fSoundManager;

	/**
	 * Base font size, captured once; every resize scales from it, so repeated popups do not
	 * compound the scaling.
	 */
	private int					fOriginalTextSize;

	public OutOfGameInstructionsPopup(TextControl textControl, Control panelControl, UIProperties resources, UIProperties properties, SoundManager soundManager)
	{
		super(textControl, panelControl, resources);
		// fResources holds the properties argument; the resources argument goes only to the
		// superclass.
		fResources = properties;
		fSoundManager = soundManager;
		StaticTextControl label = (StaticTextControl) textControl;
		if (label != null)
		{
			fOriginalTextSize = label.getTextStyle().getSize();
		}
	}

	@Override
	public Animator createHideBoardAnimation()
	{
		return null;
	}

	private TimingTarget getVoiceOver(String name)
	{
		// A missing key gives 0, and 0 makes this method return null instead of a target.
		final int voice = fResources.getInt(String.format("voice.%s", name), 0);
		fVoiceOverTarget = voice == 0 ? null : new TimingTargetAdapter()
		{
			@Override
			public void begin(Animator source)
			{
				fSoundManager.play(voice);
				super.begin(source);
			}

			@Override
			public void end(Animator source)
			{
				// Stops the clip when the animation ends, so the sound does not outlast the popup.
				fSoundManager.stop(voice);
			}
		};

		return fVoiceOverTarget;
	}

	int getVoiceOverDuration(String name)
	{
		// The property is in seconds and is converted to milliseconds, for example 2.5 gives 2500;
		// a missing key gives 0.
		return (int) (1000.0 * fResources.getFloat(String.format("voice.%s.duration", name), 0));
	}

	@Override
	protected Map<TimingTarget, Integer> getExtraTargets(final String message, String name, Object... arguments)
	{
		HashMap<TimingTarget, Integer> ret = Maps.newHashMapWithExpectedSize(2);

		ret.put(autoResizeFont(message), 0);

		if (TTAppPreferences.getInstance().getVoiceOver())
		{
			// The key may be null when no clip is configured; HashMap accepts a null key.
			ret.put(getVoiceOver(name), getVoiceOverDuration(name));
		}
		
		return ret;
	}

	/**
	 * @return timing target that resizes the text control font depending on message size
	 */
	public TimingTargetAdapter autoResizeFont(final String message)
	{
		TimingTargetAdapter timingTargetAdapter = new TimingTargetAdapter()
		{
			@Override
			public void begin(Animator source)
			{
				// Measures the text as the longest line length times the number of lines, with
				// lines split on "<BR>". For example, "Roll the dice<BR>Move" gives 13 × 2 = 26.
				int size = 0;
				String [] lines = StringUtils.splitByWholeSeparator(message, "<BR>");
				for (int i = 0; i < lines.length; i++)
					size = Math.max(lines[i].length(), size);

				size *= lines.length;
								
				StaticTextControl textControl = (StaticTextControl) getTextControl();
				// Below 50 the font grows to 1.3×, so 26 with a base of 20 gives 26. Above 100 the
				// font shrinks in steps, with larger sizes checked first, so 120 gives 0.9×. From
				// 50 to 100 inclusive the base size is kept.
				if (size < 50)
					textControl.getTextStyle().setSize((int) (fOriginalTextSize * 1.3));
				else if (size > 130)
					textControl.getTextStyle().setSize((int) (fOriginalTextSize * .85));
				else if (size > 110)
					textControl.getTextStyle().setSize((int) (fOriginalTextSize * .9));
				else if (size > 100)
					textControl.getTextStyle().setSize((int) (fOriginalTextSize * .95));
				else 
					textControl.getTextStyle().setSize(fOriginalTextSize);						

			}
		};
		return timingTargetAdapter;
	}
}
