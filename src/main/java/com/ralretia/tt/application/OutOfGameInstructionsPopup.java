/*
 * Shows instruction messages outside a game, adding effects to each message's animation: a font
 * resize chosen from the message's length and, when voice-over is enabled in preferences, a sound
 * played while the animation runs. Sound IDs and durations come from "voice.<key>" resources, and
 * hiding the board is not animated.
 */
package com.ralretia.tt.application;

import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.StaticTextControl;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.UIProperties;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

/**
 * OutOfGameInstructionsPopup, not much to do here
 * 
 */
public class OutOfGameInstructionsPopup extends InstructionsPopup {

	private UIProperties fResources;

	private TimingTargetAdapter fVoiceOverTarget;

	protected SoundManager fSoundManager;

	/**
	 * Size read from the text control at construction; every resize scales from it, so sizes never
	 * compound across messages. Stays 0 when the text control is null.
	 */
	private int fOriginalTextSize;

	public OutOfGameInstructionsPopup(TextControl text, Control panel, UIProperties strings, UIProperties resources, SoundManager soundManager) {
		super(text, panel, strings);
		fResources = resources;
		fSoundManager = soundManager;
		StaticTextControl label = (StaticTextControl) text;
		if (label != null) {
			fOriginalTextSize = label.getTextStyle().getSize();
		}
	}

	/*
	 * We don't do any animation to hide the board, so simply return null
	 */
	@Override
	public Animator createHideBoardAnimation() {
		return null;
	}

	// ---------------------------------------------------------------------

	private TimingTarget getVoiceOver(String key) {

		int voice = fResources.getInt(String.format("voice.%s", key), 0);
		// A missing or zero "voice.<key>" entry gives no sound target, so null is returned.
		fVoiceOverTarget = (voice == 0 ? null : new TimingTargetAddingSound(voice));

		return (fVoiceOverTarget);
	}

	// ---------------------------------------------------------------------

	class TimingTargetAddingSound extends TimingTargetAdapter {
		private int voice = 0;

		public TimingTargetAddingSound(int voice) {
			this.voice = voice;
		}

		@Override
		public void begin(Animator source) {
			// Starts the sound when the animation begins; end stops the same sound.
			fSoundManager.play(voice);
			super.begin(source);
		}

		// ---------------------------------------------------------------------

		public void end(Animator source) {
			fSoundManager.stop(voice);
		}
	}

	// ---------------------------------------------------------------------
	// We need to add a extra method to get the duration from the voice

	int getVoiceOverDuration(String key) {

		// The duration resource is in seconds and becomes milliseconds, e.g. 2.5 gives 2500; a
		// missing entry gives 0.
		return ((int) (1000 * fResources.getFloat(String.format("voice.%s.duration", key), 0.0f)));
	}

	// ---------------------------------------------------------------------
	@Override
	protected Map<TimingTarget, Integer> getExtraTargets(String message, String key, Object... arguments) {
		// The resize target is paired with 0 and the voice target with the voice duration in
		// milliseconds.
		HashMap<TimingTarget, Integer> targets = Maps.newHashMapWithExpectedSize(2);

		// Autosize
		targets.put(autoResizeFont(message), 0);

		// Add voice over if needed
		if (TTAppPreferences.getInstance().getVoiceOver()) {
			targets.put(getVoiceOver(key), getVoiceOverDuration(key));
		}

		return targets;
	}

	public TimingTargetAdapter autoResizeFont(final String message) {
		return new TimingTargetAdapter() {
			@Override
			public void begin(Animator source) {

				int length = 0;
				String[] lines = StringUtils.splitByWholeSeparator(message, "<BR>");
				for (int i = 0; i < lines.length; i++) {
					length = Math.max(lines[i].length(), length);
				}

				// Effective length is the longest line times the line count, e.g. two lines of 30
				// and 45 characters give 90.
				length *= lines.length;

				StaticTextControl textControl = ((StaticTextControl) getTextControl());

				// Below 50 the size grows by 1.3 (20 becomes 26); above 100, 110 and 130 it
				// shrinks to 0.95, 0.9 and 0.85; 50 to 100 keeps the original size.
				if (length < 50) {
					textControl.getTextStyle().setSize((int) (fOriginalTextSize * 1.3));

				} else if (length > 130) {
					textControl.getTextStyle().setSize((int) (fOriginalTextSize * .85));
				} else if (length > 110) {
					textControl.getTextStyle().setSize((int) (fOriginalTextSize * .9));
				} else if (length > 100) {
					textControl.getTextStyle().setSize((int) (fOriginalTextSize * .95));
				} else {
					textControl.getTextStyle().setSize(fOriginalTextSize);
				}
			}
		};
	}
}
