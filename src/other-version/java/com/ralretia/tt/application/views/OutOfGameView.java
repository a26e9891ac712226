package com.ralretia.tt.application.views;

import com.ralretia.applet.ButtonControl;
import com.ralretia.applet.Control;
import com.ralretia.applet.GameHelper;
import com.ralretia.applet.GraphicalDialogManager;
import com.ralretia.applet.PixmapButtonUI;
import com.ralretia.applet.TextControl;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.tt.applet.SoundManager;
import com.ralretia.tt.application.ApplicationWorkflow.State;
import com.ralretia.tt.application.InstructionsPopup;
import com.ralretia.tt.application.OutOfGameInstructionsPopup;
import com.ralretia.tt.application.StatusTextControl;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.RespectAspectRatioView;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.Animator.Builder;
import org.jdesktop.core.animation.timing.Animator.RepeatBehavior;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * OutOfGameView is a generic GameView which handles sequence of multiple message texts, in a modal dialog.<br/>
 * This messages can be read from a string resource file.
 * 
 *
 */
public class OutOfGameView extends RespectAspectRatioView
{
	/**
	 * Milliseconds for the character slide-in.
	 */
	public static final int CHARACTER_ANIMATION_DURATION = 400;
	
	private static final Logger log = LoggerFactory.getLogger(OutOfGameView.class);

	protected State fMenuItem = State.NOT_CHOSEN_YET;

	private SuccessiveSequence fAnimation;

	protected InstructionsPopup fInstructions;
	
	/**
	 * Static, so only the first view initialized in the process gets the "instructions.firsttime"
	 * messages.
	 */
	static boolean fFirstInstructions = true;
	
	protected SoundManager fSoundManager;
	
	/** 
	 * Character background Animation  for the instructions dialog box
	 */
	protected Sequence fCharacterAnimation;
	
	public OutOfGameView(Dimension _size, Dimension _expectedSize, ImageLibrary library, SoundManager soundManager)
	{
		super(_size, _expectedSize, library);
		// pattern stays null when no library is given.
		pattern = library != null ? library.get("img/T2R-outside-pattern.jpg") : null;
		fSoundManager = soundManager;
	}

	public Control createControlImpl(String _type, String _name, UIProperties _ui, UIProperties _text)
	{
		if (_type.equalsIgnoreCase("status"))
		{
			return new StatusTextControl(this, _name, _ui, _text);
		}
		else if (_type.equalsIgnoreCase("eventlist"))
		{
			EventListControl ctrl = new EventListControl(this, _name, _ui, _text);
			return ctrl;
		}
		else
		{
			log.error("[CRITICAL] unknown control type: {} name: {}", _type, _name);
		}
		// Unknown control types are logged and yield null.
		return null;
	}

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_F5)
		{
			try
			{
				// F5 rebuilds the view: stop, drop the modal layer and controls, reinstall the UI,
				// then init again. Failures are only logged, and super.keyPressed still runs.
				fIsRunning = false;
				resetModalLayer();
				removeAllControls();
				installUI();
				init();
			}
			catch (Exception ex)
			{
				log.error("ex", ex);
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_F6)
		{
			invalidateLayout();
		}
		super.keyPressed(e);
	}

	public synchronized void shutdown()
	{
		if (fInstructions != null)
		{
			fInstructions.clearMessages();
		}

		if (fAnimation != null)
		{
			fAnimation.stop();
		}
		killDialog();

		super.shutdown();
	}

	@Override
	public void initImpl() throws IOException
	{
		super.initImpl();
		initImages();

		// This also creates the instructions popup, after super.initImpl has built the controls it
		// looks up.
		startPostInitAnimations();

		boolean overrideDefaultDialogManager = fUI.getBoolean("useGraphicalDialogBoxes");
		if (overrideDefaultDialogManager)
		{
			fDialogManager = new GraphicalDialogManager(this);
		}
	}

	public void initImages()
	{
		String imageName = fUI.getProperty("background.img");
		fBacktile = GameHelper.loadImage(imageName);
	}
	
	/**
	 * Initialize any animation. Some of these are defined in the same properties files   
	 */
	public void startPostInitAnimations()
	{
		// Without "animation.sequence", fAnimation stays null, and startAnimationSequence and
		// restartAnimationSequence need it set.
		final String sequenceDefinition = getProperties().getProperty("animation.sequence");
		if (sequenceDefinition != null)
		{
			SuccessiveSequence.Builder builder = SuccessiveSequence.newBuilder();
			// Each comma-separated entry names another property that holds the definition. For
			// example, "a, b" reads properties "a" and "b".
			final String[] animationsNames = StringUtils.split(sequenceDefinition, ',');
			for (String animationName : animationsNames)
			{
				final String animationDefinition = getProperties().getProperty(StringUtils.strip(animationName));
				final Animator animation = initializeAnimation(animationDefinition);
				builder.with(animation);
			}
			fAnimation = builder.build();
			startAnimationSequence();
		}
		
		initializeInstructionsPopup();
	}

	public void initializeInstructionsPopup()
	{
		fInstructions = new OutOfGameInstructionsPopup((TextControl)getControlByName("dialogBar.text"), getControlByName("dialogBar"), getStrings(), getProperties(), getSoundManager());
		String instructionsKeysKey = "instructions";
		if (fFirstInstructions)
		{
			fFirstInstructions = false;
			instructionsKeysKey = instructionsKeysKey.concat(".firsttime");
		}
		showInstructionsFromResources(instructionsKeysKey);
		showCharacter();
	}
	
	
	protected void showCharacter()
	{
		// Kept in the field, so the character slides in only once per view.
		if (fCharacterAnimation == null)
		{
			fCharacterAnimation = showCharacterAnimation(CHARACTER_ANIMATION_DURATION, TimeUnit.MILLISECONDS);		
			fCharacterAnimation.start();
		}
	}

	public SoundManager getSoundManager()
	{
		return fSoundManager;
	}

	/**
	 * Loads and add to instructions messages the messages associated to the key <i>keyskey</i>
	 * @param keyskey
	 */
	public void showInstructionsFromResources(String keyskey)
	{
		if (fInstructions != null)
		{
			// Clear first, so the loaded keys replace the queued messages instead of appending.
			fInstructions.clearMessages();
			String[] keys = fUI.getStrings(keyskey);

			fInstructions.addMessages(keys);
		}
	}

	public void startAnimationSequence()
	{
		fAnimation.start();
	}

	/**
	 * @param duration add a pause lasting <i>duration</i> of <i>unit</i> and &
	 *                 then restart the existing animation sequence
	 * @param unit
	 */
	public void restartAnimationSequence(long duration, TimeUnit unit)
	{
		// Builds a new sequence on each call; the existing fAnimation runs after the pause.
		SuccessiveSequence.newBuilder().withPause(duration, unit).with(fAnimation).build().start();
	}

	
	/**
	 * @param duration 
	 * @param unit
	 * @return sequence which hide/slide the character to the left of the screen
	 */
	public Sequence hideCharacterAnimation(int duration, TimeUnit unit)
	{
		return slideControlToLeft("character", duration, unit);
	}

	/**
	 * 
	 * @param duration
	 * @param unit
	 * @return sequence which show/slide the character background in from the left of the screen
	 */
	public Sequence showCharacterAnimation(int duration, TimeUnit unit)
	{
		return slideInControlFromLeft("character", duration, unit);
	}

	
	public Sequence showCharacterAnimationFromTheRight(int duration, TimeUnit unit)
	{
		String controlName = "character";
		return slideInControlFromRight(controlName, duration, unit);
	}

	/**
	 * @param controlName
	 * @param duration
	 * @param unit
	 * @return sequence which hide/slide the <i>controlName</i> to the left of the screen
	 */
	public Sequence slideControlToLeft(String controlName, int duration, TimeUnit unit)
	{
		Control control = getControlByName(controlName);
		if (control != null)
		{
			int from = control.getBounds().width;
			int to = 0;
			// The on-screen width is converted back to unscaled layout units: 300 at ratio 1.5
			// gives 200.
			from = (int) (from / getScaleRatio());

			return SuccessiveSequence.newBuilder()
			.with(ControlAnimations.changeConstraint(control, duration, unit, "right", "left, %d, _container", from, to))
			.build();		
		}
		// A missing control yields an empty sequence, so callers can start it without a null
		// check.
		return SuccessiveSequence.newBuilder().build();
	}
	
	/**
	 * 
	 * @param controlName
	 * @param duration
	 * @param unit
	 * @return sequence which show/slide the <i>controlName</i> in from the left of the screen
	 */
	public Sequence slideInControlFromLeft(String controlName, int duration, TimeUnit unit)
	{
		Control control = getControlByName(controlName);
		if (control != null)
		{
			control.setVisible(true);
			int from = 0;
			int to = control.getBounds().width;
			to = (int) (to / getScaleRatio());

			return SuccessiveSequence.newBuilder()
			.with(ControlAnimations.changeConstraint(control, duration, unit, "right", "left, %d, _container", from, to))
			.build();
		}
		return SuccessiveSequence.newBuilder().build();
	}
		
	public Sequence slideInControlFromRight(String controlName, int duration, TimeUnit unit)
	{
		Control control = getControlByName(controlName);
		if (control != null)
		{
			int from = control.getBounds().getLocation().x + control.getBounds().width;
			// Defaults to 0 when "animation.slideFromRight.to" has no entry for this control.
			int to = getProperties().getInt("animation.slideFromRight.to", controlName, "", 0);
			return SuccessiveSequence.newBuilder()
			.with(ControlAnimations.changeConstraint(control, duration, unit, "right", "right, %d, _container", from, to))
			.build();
		}
		return SuccessiveSequence.newBuilder().build();
	}
	
	@Override
	public synchronized void actionPerformed(Object _source, String _action, InputEvent ie)
	{
		super.actionPerformed(_source, _action, ie);
		
		// Events consumed by the superclass stop here.
		if (isConsumed(ie))
		{
			return;
		}
		log.debug("got acp: " + _action);
		if (_action != null)
		{
			// Paging the dialog never touches fMenuItem, so waitMenu keeps waiting.
			if (_action.equals("dialogBar.button.right") && fInstructions != null)
			{
				fInstructions.nextMessage();
			}
			else
			{
				try
				{
					// Locale.ENGLISH keeps case mapping independent of the default locale, so
					// names match the State constants. An unknown name throws and falls to the
					// catch.
					fMenuItem = State.valueOf(_action.toUpperCase(Locale.ENGLISH));
				}
				catch (Exception ex)
				{
					if (_action.equals("join") || _action.equals("observe"))
					{
						// "join" and "observe" both count as GO.
						fMenuItem = State.GO;
					}
					else
					{
						log.debug("Not a menu action {}", _action);
						// Non-menu actions return without waking waitMenu.
						return;
					}
				}
				// Wakes threads blocked in waitMenu.
				notifyAll();
			}
		}
	}

	/**
	 * @return (and wait for) the next selected menu entry.
	 */
	public synchronized State waitMenu()
	{
		// The loop re-checks after each wakeup. Nothing in this class resets fMenuItem, so once
		// set, later calls return at once.
		while (fMenuItem == State.NOT_CHOSEN_YET)
		{
			try
			{
				wait();
			}
			catch (InterruptedException ie)
			{
				log.debug("waitMenu interrupted: {}", ie);
				// Interruption ends the wait and may return NOT_CHOSEN_YET.
				break;
			}
		}
		log.debug("waitMenu returns: {}", fMenuItem);
		return fMenuItem;
	}

	/**
	 * @return The current selected menu entry.
	 */
	public synchronized State getMenu()
	{
		return fMenuItem;
	}


	// ======================================================================
	// INSTRUCTIONS METHODS
	// ======================================================================
	
	protected void pushMessage(String resource)
	{
		if (fInstructions != null)
		{
			fInstructions.addMessage(resource);
		}
	}

	protected void replaceMessage(String resource)
	{
		if (fInstructions != null)
		{
			fInstructions.replaceMessage(resource);
		}
	}

	protected void clearMessage(String resource)
	{
		if (fInstructions != null)
		{
			fInstructions.clearMessage(resource);
		}
	}

	@SuppressWarnings("unchecked")
	public ButtonControl getBackButton()
	{
		return (ButtonControl)getControlByName("backbutton");
	}
	
	/**
	 * Lets other code force BACK and release a waitMenu caller.
	 */
	public Runnable getExitViewCallback()
	{
		return new Runnable()
		{
		    public void run()
		    {
		    	enforceExit();
		    }
		};
	}
	
	synchronized void enforceExit()
	{
		fMenuItem = State.BACK;
		notifyAll();
	}
	
	/**
	 * For instance: pause,1000
	 * 
	 * @param definition represents an Animation Interface with CFG String representation 
	 * @return an animator representing this interface from the definition
	 */
	protected Animator initializeAnimation(final String definition)
	{
		Animator result;
		log.debug("Adding animation to view's animation sequence : {}", definition);
			
		// Format is "kind, args...", e.g. "pause,1000" or "pulse, 0.5, 800, 3, name". The kind is
		// not stripped, so leading whitespace leads to NotImplementedException.
		final String[] parameters = StringUtils.split(definition, ',');
		if (parameters[0].equals("pause"))
		{
			result = initializePauseAnimation(parameters);
		}
		else if (parameters[0].equals("pulse"))
		{
			result = initializePulseAnimation(parameters);
		}
		else if (parameters[0].equals("rotate"))
		{
			result = initializeRotateAnimation(parameters);
		}
		else
		{
			throw new NotImplementedException(definition);
		}
		
		return result;
	}

	protected Animator initializePauseAnimation(final String[] parameters)
	{
		// A pause has no targets; it only takes time within the sequence.
		final long duration = Long.parseLong(StringUtils.strip(parameters[1]));
		log.debug("Animation : pause {} ms", duration);
		return new Animator.Builder()
		.setDuration(duration, TimeUnit.MILLISECONDS)
		.build();
	}

	/**
	 * An animation on this property of the control transitions this property over time from the control's current value
	 * to the specified alpha. Can be used to fade in or fade out a control.
	 * 
	 * @param parameters contains following string values :
	 *        <ul><li>parameters[0] = animation name for<i>pulse</i>;</li>
	 *          <li>parameters[1] = range to which alpha is set to for this animation.</li>
	 *          <li>parameters[2] = duration of this animation.</li>
	 *          <li>parameters[3] = number of times this animation is repeated</li>
	 *          <li>parameters[4] = control to which this animator  is applied or animator titled groupname, that targets all controls belonging
	 *              to the group name</li>
	 *       </ul>  
	 * @return a new animator for the specified control with the specified duration and number of pulse
	 */
	
	protected Animator initializePulseAnimation(final String[] parameters)
	{
		final float alpha = Float.parseFloat(StringUtils.strip(parameters[1]));
		final long duration = Long.parseLong(StringUtils.strip(parameters[2]));
		final long repeatCount = Long.parseLong(StringUtils.strip(parameters[3]));
		final List<Control> controls = findControlOrControlsByName(parameters[4]);
		log.debug("Animation : opacitiy {} for control or controls in {}", alpha, parameters[4]);
		// REVERSE runs forward and then back on alternate repeats; the interpolator accelerates
		// over the first 20% and decelerates over the last 20%.
		final Builder builder = new Animator  
			.Builder()
			.setDuration(duration, TimeUnit.MILLISECONDS)
			.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
			.setRepeatBehavior(RepeatBehavior.REVERSE)
			.setRepeatCount(repeatCount);

		for (final Control control : controls)
		{
			TimingTarget target = new TimingTarget()
			{
				// Captured when the animator is built, not when it starts.
				private float fOriginalAlpha = control.getAlpha();

				@Override
				public void timingEvent(Animator source, double fraction)
				{
					// Linear blend: original 1.0, target 0.2, fraction 0.5 gives 0.6.
					control.setAlpha((float) (fraction * alpha + (1-fraction) * fOriginalAlpha));
				}

				@Override
				public void reverse(Animator source)
				{
				}

				@Override
				public void repeat(Animator source)
				{
				}
				@Override
				public void end(Animator source)
				{
					// Restores the original alpha whatever fraction the animation ended on.
					control.setAlpha(fOriginalAlpha);
				}

				@Override
				public void begin(Animator source)
				{
				}
			};
			builder.addTarget(target);
		}
		return builder.build();
	}

	/**
	 * @param parameters contains following string values :
	 *        <ul><li>parameters[0] = animation name for<i>rotate</i>;</li>
	 *          <li>parameters[1] = angle to which rotate is set to for this animation.</li>
	 *          <li>parameters[2] = duration of this animation.</li>
	 *          <li>parameters[3] = number of times this animation is repeated</li>
	 *          <li>parameters[4] = control to which this animator  is applied or animator titled groupname, that targets all controls belonging
	 *              to the group name</li>
	 *       </ul>  
	 * @return a new animator rotating the specified control or controls
	 */
	protected Animator initializeRotateAnimation(final String[] parameters)
	{
		final float angle = Float.parseFloat(StringUtils.strip(parameters[1]));
		final long duration = Long.parseLong(StringUtils.strip(parameters[2]));
		final long repeatCount = Long.parseLong(StringUtils.strip(parameters[3]));
		final List<Control> controls = findControlOrControlsByName(parameters[4]);
		log.debug("Animation : rotate {} for control or controls in {}", angle, parameters[4]);
		Builder builder = new Animator
			.Builder()
			.setDuration(duration, TimeUnit.MILLISECONDS)
			.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
			.setRepeatBehavior(RepeatBehavior.REVERSE)
			.setRepeatCount(repeatCount);

		for (final Control control : controls)
		{
			final TimingTarget target = new TimingTarget()
			{
				// The control's UI must be a PixmapButtonUI, or this cast throws
				// ClassCastException while the animator is built.
				private double fOriginalAngle = ((PixmapButtonUI)control.getControlUI()).getRotation();

				@Override
				public void timingEvent(Animator source, double fraction)
				{
					((PixmapButtonUI)control.getControlUI()).setRotation(fraction * angle + (1-fraction) * fOriginalAngle);
				}

				@Override
				public void reverse(Animator source)
				{
				}

				@Override
				public void repeat(Animator source)
				{
				}
				@Override
				public void end(Animator source)
				{
					((PixmapButtonUI)control.getControlUI()).setRotation(fOriginalAngle); 
				}

				@Override
				public void begin(Animator source)
				{
				}
			};
			builder.addTarget(target);
		}
		return builder.build();
	}
	
	/**
	 * @param name is then name of the control or a control group
	 * @return a list which contains either the sons belonging to the control group or a list of only one element
	 *         belonging to control.
	 */
	public List<Control> findControlOrControlsByName(String name)
	{
		name = StringUtils.strip(name);
		// A group wins over a control with the same name. If neither exists, the list is empty and
		// the animator gets no targets.
		List<Control> controls = getGroup(name);
		if (controls.size() == 0)
		{
			Control control = getControlByName(name);
			if (control != null)
			{
				controls.add(control);
			}
		}
		return controls;
	}


	@Override
	public synchronized void paint(GraphicContext g)
	{
		// Instructions are painted after the view so they appear on top.
		super.paint(g);
		if (fInstructions != null)
		{
			fInstructions.paint();
		}
	}
}
