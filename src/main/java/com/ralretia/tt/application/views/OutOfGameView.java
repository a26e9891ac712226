/*
 * Runs a menu screen outside gameplay: it plays a property-defined animation sequence, shows
 * instruction messages in a dialog bar, slides a "character" control in and out, and turns action
 * strings into a workflow menu choice. A caller thread blocks in waitMenu on this view's monitor
 * until actionPerformed, enforceExit or enforceQUIT stores a choice in fMenuItem and calls
 * notifyAll. initImpl runs the base setup, loads the background tile, starts the animations and
 * then creates the instructions popup, which needs the "dialogBar" controls to be installed
 * already.
 */
package com.ralretia.tt.application.views;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.Constraint;
import com.ralretia.application.AppCoreView;
import com.ralretia.application.ControlFactory;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.InstructionsPopup;
import com.ralretia.tt.application.OutOfGameInstructionsPopup;
import com.ralretia.tt.application.StatusTextControl;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.PixmapButtonUI;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicalDialogManager;
import com.ralretia.views.View;
import com.ralretia.views.ViewConfig;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutOfGameView extends AppCoreView {
    /**
     * Milliseconds for the character slide-in started by showCharacter.
     */
    public static final int CHARACTER_ANIMATION_DURATION = 400;
    
    private static final Logger log = LoggerFactory.getLogger(OutOfGameView.class);

    /**
     * NOT_CHOSEN_YET keeps waitMenu blocked; every read and write happens in synchronized methods
     * so the monitor guards it.
     */
    protected ApplicationWorkflow.State fMenuItem = ApplicationWorkflow.State.NOT_CHOSEN_YET;
    
    /**
     * Stays null when the properties define no "animation.sequence".
     */
    private SuccessiveSequence fAnimation;
    
    protected InstructionsPopup fInstructions;
    
    /**
     * Static, so it is shared by every instance: only the first initializeInstructionsPopup call
     * of any OutOfGameView uses the ".firsttime" instructions.
     */
    static boolean fFirstInstructions = true;
    
    protected SoundManager fSoundManager;
    
	/**
	 * Non-null once showCharacter has started it, which stops later calls from replaying the
	 * slide-in.
	 */
	protected Sequence fCharacterAnimation;
    
    public OutOfGameView(TTViewConfig config){
        this(config.size, config.nominal, config.library, config.soundManager);
    }
    
    public OutOfGameView(Dimension size, Dimension nominal, ImageLibrary library, SoundManager soundManager) {
        super(new ViewConfig(size, nominal, library));
        // With no library the inherited pattern field is left null.
        pattern = library != null ? library.get("img/T2R-outside-pattern.jpg") : null;
        fSoundManager = soundManager;
    }
    
    @Override
    public ControlFactory getControlFactory() {
        // Handles the "status" and "eventlist" types, matched case-insensitively, and hands every
        // other type to the base factory.
        return new ControlFactory() {
            @Override
            public Control createControl(View v, String name, String type,
                    UIProperties ui, UIProperties strings) {
                if(type.equalsIgnoreCase("status")) {
                    return new StatusTextControl(v, name, ui, strings);
                }
                else if (type.equalsIgnoreCase("eventlist")) {
                    EventListControl ctrl=new EventListControl(v,name,ui,strings);
                    return ctrl;
                }
                    
                // OutOfGameView.super reaches the superclass method from inside the anonymous
                // class; calling getControlFactory() on this view would return this same factory
                // and recurse.
                return OutOfGameView.super.getControlFactory().createControl(v, name, type, ui, strings);
            }
        };
        
    }
    
    @Override
    public void keyPressed(KeyEvent e) {
        // F5: rebuild the whole UI, F6: relayout only
        if (e.getKeyCode() == 116) {
            // Order matters: stop running, clear the modal layer and remove the old controls
            // before installUI rebuilds them, then init and relayout. A failure is only logged.
            try {
            	fIsRunning = false;
            	resetModalLayer();
            	removeAllControls();
            	installUI();
            	init();
            	invalidateLayout();
            } 
            catch (Exception e1) {
                log.error("ex", e1);
            }
        }
        else if(e.getKeyCode() == 117) {
        	invalidateLayout();
        }
        // The key always reaches the base handler, also after a rebuild.
        super.keyPressed(e);
    }
    
    @Override
    public synchronized void shutdown() {
    	// Pending messages are dropped and the sequence cancelled before the dialog is killed and
    	// the base view shuts down.
    	if (fInstructions != null)
    		fInstructions.clearMessages();
        if(fAnimation!=null) {
            fAnimation.cancel();
        }
        killDialog();
        super.shutdown();
    }
    
    @Override    
    public void initImpl() throws IOException {
        super.initImpl();
        
        initImages();
        
        // The instructions popup is created inside this call, so it exists only after the base
        // initImpl has installed the controls.
        startPostInitAnimations();
       
        boolean overrideDefaultDialogManager=fUI.getBoolean("useGraphicalDialogBoxes");
        if (overrideDefaultDialogManager == true){
        	// The default dialog manager is replaced only when the UI flag is set.
        	fDialogManager = new GraphicalDialogManager(this);
        }
    }
    
    public void initImages() {
        String imageName = fUI.getProperty("background.img");
        // The image path comes from the "background.img" UI property.
        fBacktile = GameHelper.loadImage( imageName );      
    }
    
    public void startPostInitAnimations() {
        
        // animations to play sequentially for this view
        
        String sequenceDefinition = getProperties().getProperty("animation.sequence");

        // With no sequence property fAnimation is left as it was, but the instructions popup is
        // still created below.
        if ( sequenceDefinition != null) {
            SuccessiveSequence.Builder builder = SuccessiveSequence.newBuilder();
            
            // Example: "intro, blink" yields two names; each is stripped and looked up as a
            // property whose value is a definition such as "pause, 500". StringUtils.split treats
            // adjacent commas as one separator.
            String[] animationsNames = StringUtils.split(sequenceDefinition,',');
            for (String animationName: animationsNames) {
                String animationDefinition = getProperties().getProperty(StringUtils.strip(animationName)); 
                
                Animator animation = initializeAnimation(animationDefinition);
                builder.with(animation); 
            }
            
            // The animations run one after another in the order they were listed.
            fAnimation = builder.build();
            startAnimationSequence();
        }
        initializeInstructionsPopup();
    }
    
    public void initializeInstructionsPopup() {

        // "dialogBar.text" must be a TextControl or the cast throws.
        fInstructions = new OutOfGameInstructionsPopup((TextControl)getControlByName("dialogBar.text"), getControlByName("dialogBar"),
                getStrings(), getProperties(), getSoundManager());
        
        // the first-time instructions are shown only once
        
        String instructionsKeysKey =  "instructions";
        if (fFirstInstructions) {
            fFirstInstructions=false;
            // The key becomes "instructions.firsttime" for this one call.
            instructionsKeysKey = instructionsKeysKey.concat(".firsttime");
        }
        showInstructionsFromResources(instructionsKeysKey);
        showCharacter();    
        
    }
    
    protected void showCharacter() {
        // Only the first call builds and starts the slide-in.
        if (fCharacterAnimation == null) {
        	/**
        	 * a friendly start for the character
        	 */
            fCharacterAnimation = showCharacterAnimation(CHARACTER_ANIMATION_DURATION, TimeUnit.MILLISECONDS);
            fCharacterAnimation.start();
        }
    }
    
    public SoundManager getSoundManager() {
        return fSoundManager;
    }
      
    public void showInstructionsFromResources(String keyskey) {
        if (fInstructions != null) {
	        fInstructions.clearMessages();
	        // keyskey names a string-array resource; the previous messages are cleared first, then
	        // each entry is queued in order.
	        String[] keys = fUI.getStrings(keyskey);
	        fInstructions.addMessages(keys);
	    }
    }
    
    public void startAnimationSequence() {
        
        fAnimation.start();
    }
        
    public void restartAnimationSequence(long duration, TimeUnit unit) {
        // Builds a new sequence of a pause followed by the existing fAnimation, so the replay
        // starts after the given delay.
        SuccessiveSequence.newBuilder().withPause(duration, unit).with(fAnimation).build().start();
    }
    
    public Sequence hideCharacterAnimation(int duration, TimeUnit unit) {
        return slideControlToLeft("character", duration, unit);
    }
    
    public Sequence showCharacterAnimation(int duration, TimeUnit unit) {
        return slideInControlFromLeft("character", duration, unit);
    }
    
    public Sequence showCharacterAnimationFromTheRight(int duration, TimeUnit unit) {
        String controlName = "character";
        return slideInControlFromRight(controlName, duration, unit);
    }
    
    /**
     * Animates the "left" constraint from 0 to minus the control's width divided by the scale
     * ratio; a width of 150 at ratio 1.5 gives to = -100.
     */
    public Sequence slideControlToLeft(String controlName, int duration, TimeUnit unit) {
        Control control = getControlByName(controlName);
        
        if (control != null) {
	        
        	int from = 0;
        	int to = -control.getBounds().width;
        	to = (int) (to/getScaleRatio());
        	
            // The "%d" in the format receives each value interpolated between from and to.
            return SuccessiveSequence.newBuilder()
            .with(ControlAnimations.changeConstraint(control, duration, unit, AttributeType.left, "left, %d, _container", from, to))
            .build();
        }
        // A missing control yields an empty sequence, so callers can start the result without a
        // null check.
        return SuccessiveSequence.newBuilder().build();

        
    }
    
    public Sequence slideInControlFromLeft(String controlName, int duration, TimeUnit unit) {
        Control control = getControlByName(controlName);
        if (control != null) {
	        // Made visible first so it shows while it slides in.
	        control.setVisible(true);
	        int from = -control.getBounds().width;
	        // The end position comes from the "final_x" lookup, defaulting to 0; unlike from, it
	        // is not divided by the scale ratio.
	        int to = (int)(getProperties().getInt("final_x", controlName, "character_animation", 0));
	        from = (int)(from/getScaleRatio());
	        
	        return SuccessiveSequence.newBuilder()
	        .with(ControlAnimations.changeConstraint(control, duration, unit, AttributeType.left, "left, %d, _container", from, to))
	        .build();
        
        }
        
        return SuccessiveSequence.newBuilder().build();
    }
    
    public Sequence slideInControlFromRight(String controlName, int duration, TimeUnit unit) {
    	// move to the left
        Control control = getControlByName(controlName);
        if (control != null) {
	        // Starts at the control's current right edge, x plus width, and moves the "right"
	        // constraint to the configured "animation.slideFromRight.to", defaulting to 0.
	        int from = control.getBounds().getLocation().x + control.getBounds().width;
	        int to = getProperties().getInt("animation.slideFromRight.to", controlName, "", 0);
	        
	        return SuccessiveSequence.newBuilder()
	        .with(ControlAnimations.changeConstraint(control, duration, unit, AttributeType.right, "right, %d, _container", from, to))
	        .build();
        
        }
        
        return SuccessiveSequence.newBuilder().build();
    }

    public Sequence slideOutControlToLeft(String controlName, int duration, TimeUnit unit) {
        Control control = getControlByName(controlName);
        
        if (control != null) {
            // The start is the original value of the "right" constraint, which must be a Number.
            Constraint constraint = control.getConstraint(AttributeType.right);
            Number origin = (Number)constraint.getOriginalValue();
            int from = origin.intValue();

            
            // Ends one scaled container width past the edge: width 800 at ratio 2 gives -400.
            int to = -(int) (getContainerSize().width/getScaleRatio());
            
            return SuccessiveSequence.newBuilder()
            .with(ControlAnimations.changeConstraint(control, duration, TimeUnit.MILLISECONDS, AttributeType.right, 
                    "right, %d, _container",from , to))
                    .build();
        }
        
        return SuccessiveSequence.newBuilder().build();
    }
    
    @Override
    public synchronized void actionPerformed(Object source, String action, InputEvent event) {
        // The base handler runs first; when it consumes the event this view does nothing more.
        super.actionPerformed(source, action, event);
        
        if (isConsumed(event)) {
            return;
        }
        
        log.debug("got acp: "+action);
        
        if (action != null) {
        	
        	// The dialog bar's right button advances the instructions instead of choosing a menu
        	// item.
        	if (action.equals("dialogBar.button.right") && fInstructions != null) {
        		fInstructions.nextMessage();
        	}
        	else  {
	            try {
	                // Upper-casing with Locale.ENGLISH maps "quit" to QUIT whatever the default
	                // locale is; valueOf throws for names with no matching constant, which sends
	                // control to the alias checks.
	                fMenuItem = ApplicationWorkflow.State.valueOf(action.toUpperCase(Locale.ENGLISH));
	            }
	            catch (Exception ex) {
	               if (action.equals("join")) {
	                   fMenuItem = ApplicationWorkflow.State.GO_ONLINE;
	               }
	               else if (action.equals( "observe")) {
	                   fMenuItem = ApplicationWorkflow.State.OBSERVE_GAME;
	               }
	               else {
	                  log.debug("Not a menu action {}",action);
	                  
	                  // Unknown actions return without notifying, so a thread in waitMenu keeps
	                  // waiting.
	                  return;
	               }
	            }
	            // Wakes every thread blocked in waitMenu; the caller holds the monitor because
	            // this method is synchronized.
	            notifyAll();
        	}
        }
    }
    
    public synchronized ApplicationWorkflow.State waitMenu() {
        // The loop re-checks after each wake-up, so a spurious wake-up leaves the thread waiting.
        while (fMenuItem == ApplicationWorkflow.State.NOT_CHOSEN_YET) {
            try {
                wait();
            } catch (InterruptedException ie) {
                log.debug("waitMenu interrupted: {}",ie);
                // On interrupt it stops waiting and returns the current value, which may still be
                // NOT_CHOSEN_YET.
                break;
            }
        }
        log.debug("waitMenu returns: {}",fMenuItem);
        return fMenuItem;       
    }
    
    
    /**
     * Non-blocking read of the current choice.
     */
    public synchronized ApplicationWorkflow.State getMenu() {
        return fMenuItem;
    }
   
    
    /**
     * pushMessage, replaceMessage and clearMessage forward to the popup and do nothing before it
     * is created.
     */
    protected void pushMessage(String resource) { 
    	if (fInstructions != null)
    		fInstructions.addMessage(resource);
    }
    
    protected void replaceMessage(String resource) {
    	if (fInstructions != null)
    		fInstructions.replaceMessage(resource);
    }

    protected void clearMessage(String resource) {
    	if (fInstructions != null) {
	        fInstructions.clearMessage(resource);
    	}
    }
    

    public ButtonControl getBackButton() {
        // The "backbutton" control must be a ButtonControl or the cast throws.
        return (ButtonControl)getControlByName("backbutton");
    }
   
    public Runnable getExitViewCallback() {
        // The Runnable calls enforceExit when run, releasing waitMenu with BACK.
        return new Runnable() {
            public void run() {
                enforceExit();
            }
        };        
    }
    
    public synchronized void enforceExit() {
        // Overwrites any choice already stored.
        fMenuItem = ApplicationWorkflow.State.BACK;
        notifyAll();
    }
    
    public synchronized void enforceQUIT() {
        fMenuItem = ApplicationWorkflow.State.QUIT;
        notifyAll();
    }
    
    protected Animator initializeAnimation(String definition) {
        log.debug("Adding animation to view's animation sequence : {}", definition);

        // A definition starts with its type and then its parameters, e.g. "pulse, 0.3, 500, 4,
        // buttons". The type token is not stripped, so it must have no leading spaces; unknown
        // types throw NotImplementedException.
        String[] parameters = StringUtils.split(definition,',');
        
        if (parameters[0].equals("pause")) {
        	return initializePauseAnimation(parameters);
        }
        else if (parameters[0].equals("pulse")) {
            return initializePulseAnimation(parameters);        	
        }
        else if (parameters[0].equals("rotate")) {
            return initializeRotateAnimation(parameters);       	
         }
        else throw new NotImplementedException(definition);
    }
    
    protected Animator initializePauseAnimation(String[] parameters) {
        long duration = Long.parseLong(StringUtils.strip(parameters[1]));
        log.debug("Animation : pause {} ms", duration);
        // A pause has no targets and only occupies time in the sequence: "pause, 500" waits 500
        // ms.
        return new Animator.Builder().setDuration(duration, TimeUnit.MILLISECONDS).build();
    }
    
    protected Animator initializePulseAnimation(String[] parameters) {
        // Parameters are target alpha, duration in ms, repeat count, then a control or group name.
        final float alpha = Float.parseFloat(StringUtils.strip(parameters[1]));
        long duration = Long.parseLong(StringUtils.strip(parameters[2]));
        long repeatCount = Long.parseLong(StringUtils.strip(parameters[3]));
        List<Control> controls = findControlOrControlsByName(parameters[4]);
        log.debug("Animation : opacitiy {} for control or controls in {}", alpha, parameters[4]);
        
        // REVERSE repetition runs each cycle back toward the start value, so the control pulses
        // between its own alpha and the target.
        Animator.Builder builder = new Animator.Builder()
        .setDuration(duration, TimeUnit.MILLISECONDS)
        .setInterpolator(new AccelerationInterpolator(0.2,0.2))
        .setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
        .setRepeatCount(repeatCount);
        
        for (final Control control : controls) {
            TimingTarget target = new TimingTarget() {
                
                // The starting alpha is captured when the target is built, during initImpl, not
                // when the animation begins.
                private float fOriginalAlpha = control.getAlpha();
                
                @Override
                public void timingEvent(Animator source, double fraction) {
                    // Linear blend: target 0.2, original 1.0 and fraction 0.5 give 0.6.
                    control.setAlpha((float) (fraction*alpha + (1.0-fraction)*fOriginalAlpha));
                }
                
                @Override
                public void reverse(Animator source) {}
                
                @Override
                public void repeat(Animator source) {}
                
                @Override
                public void end(Animator source) {
                    // The original alpha is restored when the animator ends.
                    control.setAlpha(fOriginalAlpha);
                }
                
                @Override
                public void begin(Animator source) {}
            };
            builder.addTarget(target);
        }
        return builder.build();
    }

    protected Animator initializeRotateAnimation(String[] parameters) {
        final float angle = Float.parseFloat(StringUtils.strip(parameters[1]));
        long duration = Long.parseLong(StringUtils.strip(parameters[2]));
        long repeatCount = Long.parseLong(StringUtils.strip(parameters[3]));
        // Parameters follow the pulse layout, with an angle in place of the alpha.
        List<Control> controls = findControlOrControlsByName(parameters[4]);
        log.debug("Animation : rotate {} for control or controls in {}", angle, parameters[4]);
        
        Animator.Builder builder = new Animator.Builder()
        .setDuration(duration, TimeUnit.MILLISECONDS)
        .setInterpolator(new AccelerationInterpolator(0.2,0.2))
        .setRepeatBehavior(Animator.RepeatBehavior.REVERSE)
        .setRepeatCount(repeatCount);
        
        for (final Control control : controls) {
            TimingTarget target = new TimingTarget() {
                
                // Each control's UI must be a PixmapButtonUI; its starting rotation is captured
                // here, blended linearly toward angle during the animation and restored at the
                // end.
                private double fOriginalAngle = ((PixmapButtonUI)control.getControlUI()).getRotation();
                
                @Override
                public void timingEvent(Animator source, double fraction) {
                    ((PixmapButtonUI)control.getControlUI()).setRotation(fraction*angle + (1.0-fraction)*fOriginalAngle);
                }
                
                @Override
                public void reverse(Animator source) {}
                
                @Override
                public void repeat(Animator source) {}
                
                @Override
                public void end(Animator source) {
                    ((PixmapButtonUI)control.getControlUI()).setRotation(fOriginalAngle);
                }
                
                @Override
                public void begin(Animator source) {}
            };
            builder.addTarget(target);
        }
        return builder.build();
    }
    
    /**
     * A group name wins; only when the group is empty is the name looked up as a single control.
     * The result is empty when neither exists.
     */
    public List<Control>  findControlOrControlsByName(String name) {
        name = StringUtils.strip(name);
        List<Control> controls = getGroup(name);
        
        if (controls.size() == 0) {
            Control  control =  getControlByName(name);
            if (control != null) {
                controls.add(control);
            }
        }
        
        return controls;
    }
    @Override
    public synchronized void paint(GraphicContext g) {
    	// The instructions are painted after the base view so they are drawn on top.
    	super.paint(g);
    	if (fInstructions != null)
    		fInstructions.paint();
    }
}
