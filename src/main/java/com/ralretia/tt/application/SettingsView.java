/*
 * Presents the settings screen and keeps it in step with the sound engine and the stored
 * preferences. init reads the current values from TTAppPreferences and AbstractSoundEngine into
 * the controls, and hides languages that are not available and the login button when it cannot be
 * used. actionPerformed then writes each change back as the user acts. The ok, cancel and
 * change.login actions set fMenuItem and call notifyAll to wake whatever waits on this view.
 * shutdown flushes the preferences before the base class shuts down.
 */
package com.ralretia.tt.application;

import com.ralretia.application.api.LoginAPI;
import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.login.Credentials;
import com.ralretia.ui.controls.RadioButtonGroupControl;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.ui.controls.TextButtonControl;
import com.ralretia.game.UserAgent;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.controls.SliderControl;
import com.ralretia.util.Log;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsView extends OutOfGameView {

    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------

    private static final Logger log = LoggerFactory.getLogger(SettingsView.class);
    
    /**
     * Name of the group holding the avatar controls; selectAvatar hides it before showing the
     * single chosen avatar group.
     */
    private static final String AVATARS_GROUP = "avatars";
    /**
     * Indexed by fAvatar, so the valid avatar indices are 0 to 4; selectAvatar resets anything
     * outside that to 0.
     */
    private final String[] AVATAR_GROUPS = {
        "avatar.green", "avatar.red", "avatar.yellow", "avatar.blue", "avatar.purple"};
    
    //--------------------------------------------------------------------------
    // Private attributes
    //--------------------------------------------------------------------------
    
    private int fAvatar;
    /**
     * Index into fAvailableLocales and the "lang" radio group; init may push it to
     * fAvailableLocales.length when neither this language nor any language after it is available.
     */
    private int fLocale;
    private boolean[] fAvailableLocales;
    private UserAgent fUserAgent;
    private Jukebox fJukebox;

    /**
     * Only the locale index and the availability flags are kept from the arguments; the user agent
     * and the jukebox come from the view config.
     */
    public SettingsView(int in_locale, boolean[] in_availableLocales, Credentials credentials, UserInfoAPI userInfoAPI, LoginAPI loginAPI, TTViewConfig config) {
        super(config);
        fLocale = in_locale;
        fAvailableLocales = in_availableLocales;
        fUserAgent = config.userAgent;
        fJukebox = config.jukebox;
    }
    
    public void init() throws IOException {
        Log.logDebug("SettingsView init");
    	super.init();
    	
        { // music/sound setup
            StateButtonControl voiceover = (StateButtonControl) getControlByName("voiceover");
            voiceover.setState(TTAppPreferences.getInstance().getVoiceOver());

            StateButtonControl fullscreen = (StateButtonControl) getControlByName("fullscreen");
            fullscreen.setState(TTAppPreferences.getInstance().getFullscreen());

            StateButtonControl singleclick = (StateButtonControl) getControlByName("singleclick");
            singleclick.setState(TTAppPreferences.getInstance().getSingleClick());
            
            // music volume
            SliderControl vol = (SliderControl)getControlByName("musicvol");
            float gain = AbstractSoundEngine.getInstance().getMusicGain();
            Log.logDebug("gain: " + gain);
            // Maps a gain in the range 0..1 onto the slider range: with min 0 and max 100, a gain
            // of 0.5 puts the slider at 50.
            vol.setValue((gain * (vol.getMax() - vol.getMin())) + vol.getMin());
            Log.logDebug("val: " + ((gain * (vol.getMax() - vol.getMin())) + vol.getMin()));
            
            // sfx volume
            vol = (SliderControl)getControlByName("sfxvol");
            gain = AbstractSoundEngine.getInstance().getSFXGain();
            vol.setValue((gain * (vol.getMax() - vol.getMin())) + vol.getMin());

            StateButtonControl musicmute = (StateButtonControl) getControlByName("musicmute");
            musicmute.setState(AbstractSoundEngine.getInstance().getMusicMute());

            StateButtonControl sfxmute = (StateButtonControl) getControlByName("sfxmute");
            sfxmute.setState(AbstractSoundEngine.getInstance().getSFXMute());

            // selectAvatar also writes the avatar back to the preferences, so a stored index that
            // is out of range is replaced by 0 here.
            fAvatar = TTAppPreferences.getInstance().getAvatar();
            selectAvatar(fAvatar);
            
        }
        
        { // locale setup
            RadioButtonGroupControl locale = (RadioButtonGroupControl)getControlByName("lang");
            if (locale!=null) {
                // Each unavailable language is hidden. If it is the current one, fLocale moves on
                // to the next index, and the loop then checks that index too, so a run of
                // unavailable entries is skipped. With flags {true, false, true} and fLocale 1,
                // entry 1 is hidden and entry 2 is selected.
                for (int i = 0; i < fAvailableLocales.length; i++) {
                    if (!fAvailableLocales[i]) {
                        locale.setStatus(i, RadioButtonGroupControl.State.INVISIBLE);
                        if (i == fLocale) fLocale = i + 1;
                    }
                }
                // Reaching the array length means the current language and every language after it
                // were unavailable, so nothing is selected.
                if (fLocale == fAvailableLocales.length) Log.logDebug("no locales availables...");
                else locale.setSelected(fLocale);
            }
        }

        { // user identity setup
            // The change-login group is hidden when cannotChangeLogin reports the Steam user
            // agent.
            setGroupVisible("change.login", !cannotChangeLogin());
            setLogin(TTAppPreferences.getInstance().getLogin());
        }

    }
    
    /**
     * True only when the user agent is the Steam one.
     */
    public boolean cannotChangeLogin() {
        return fUserAgent == UserAgentImpl.Steam;
    }
    
    /**
     * Flushes the preferences written by actionPerformed before the base class shuts the view
     * down.
     */
    public synchronized void shutdown() {
        TTAppPreferences.getInstance().flush();
        super.shutdown();
    }
    
    private void setLogin(String login) {
        TextButtonControl button = getChangeLoginButton();
        button.setText(fStrings.getProperty("change.login.text"));
    }

    public TextButtonControl getChangeLoginButton() {
        TextButtonControl button = (TextButtonControl)getControlByName("change.login");
        return button;
    }
    
    private void selectAvatar(int avatar)
    {
        // Out-of-range indices fall back to 0. Going previous from 0 gives -1 and going next from
        // 4 gives 5, and both land on the first avatar.
        fAvatar = (avatar >= 0 && avatar < AVATAR_GROUPS.length) ? avatar : 0;
        TTAppPreferences.getInstance().setAvatar(fAvatar);
        // Hides the whole avatars group and then shows the chosen avatar group, so the chosen
        // group is the last one made visible.
        setGroupVisible(AVATARS_GROUP, false);
        setGroupVisible(AVATAR_GROUPS[fAvatar], true);
    }
    
    //--------------------------------------------------------------------------
    // Settings file methods
    //--------------------------------------------------------------------------
    
    public String getUIFile() {
        return getUIFile("settings");
    }

    public String getMessageFile() {
        return getMessageFile("settings");
    }

    @Override
    public void installUI() throws IOException {
        super.installUI();
        
        // The German speed-control label gets a smaller size, set after the base installUI has
        // run.
        if (GameHelper.getLocaleString().equals("de"))
        {
            // Smaller speed control text for German
            fUI.put("sspeed.size", "18");
        }
    }

    /**
     * Synchronized, so notifyAll holds this view's monitor as Java requires. An action the view
     * does not handle is passed to the base class, and a null action is ignored.
     */
    @Override
    public synchronized void actionPerformed(Object source, String action, InputEvent e) {
        System.out.println("got acp: "+action);
        if (action!=null) {
            if (action.equals("cancel"))
            {
                // Both cancel and ok go back to the previous state. Each setting was already
                // stored when its control changed, so ok has nothing further to save.
                fMenuItem = ApplicationWorkflow.State.BACK;
                notifyAll();
            }
            else if (action.equals("ok")) 
            {
                fMenuItem = ApplicationWorkflow.State.BACK;
                notifyAll();
            }
            else if (action.equals("voiceover")) 
            {
                StateButtonControl voiceover = (StateButtonControl) getControlByName("voiceover");
                TTAppPreferences.getInstance().setVoiceOver(voiceover.getState());
            }
            else if (action.equals("fullscreen"))
            {
                StateButtonControl fullscreen = (StateButtonControl) getControlByName("fullscreen");
                TTAppPreferences.getInstance().setFullscreen(fullscreen.getState());
            }
            else if (action.equals("singleclick"))
            {
                StateButtonControl singleClick = (StateButtonControl) getControlByName("singleclick");
                TTAppPreferences.getInstance().setSingleClick(singleClick.getState());
            }
            else if (action.equals("musicmute"))
            {
                // Toggles the mute first, then restarts the background music only if the toggle
                // left it unmuted, and then stores the new mute state.
                AbstractSoundEngine.getInstance().changeMuteMusic();
                if(!AbstractSoundEngine.getInstance().getMusicMute())                    
                    fJukebox.playBackMusic(120);
                TTAppPreferences.getInstance().setMusicMute(AbstractSoundEngine.getInstance().getMusicMute());
            }
            else if (action.equals("sfxmute"))
            {
                AbstractSoundEngine.getInstance().changeMuteSFX();
                TTAppPreferences.getInstance().setSFXMute(AbstractSoundEngine.getInstance().getSFXMute());
             }
            else if (action.equals("musicvol"))
            {
                // get value and convert to gain
                SliderControl vol = (SliderControl)getControlByName("musicvol");
                // Reverses the mapping used in init: a slider at 50 on a 0..100 range gives a gain
                // of 0.5, which goes to the engine and to the preferences.
                float val = (vol.getValue() - vol.getMin()) / (vol.getMax() - vol.getMin());
                AbstractSoundEngine.getInstance().setMusicGain(val);
                TTAppPreferences.getInstance().setMusicVolume(val);
            }
            else if (action.equals("sfxvol"))
            {
                // get value and convert to gain
                SliderControl vol = (SliderControl)getControlByName("sfxvol");
                float val = (vol.getValue() - vol.getMin()) / (vol.getMax() - vol.getMin());
                AbstractSoundEngine.getInstance().setSFXGain(val);
                // With no input event, the sample is stopped and played again so that it restarts
                // at the new gain.
                if (e==null) // no input event: play a sample sound
                {
                    fSoundManager.stop(31);
                    fSoundManager.play(31);
                }
                TTAppPreferences.getInstance().setSFXVolume(val);
             }
            else if (action.equals("lang")) 
            {
                RadioButtonGroupControl locale = (RadioButtonGroupControl) getControlByName("lang");
                fLocale = locale.getSelected();
                // Selected index 2 stores "de", index 1 stores "fr", and any other index,
                // including 0, stores "en".
                String localeString = fLocale ==  2?"de": fLocale == 1? "fr" :"en";

                TTAppPreferences.getInstance().setLocale(localeString);
            }
            else if (action.equals("previous.avatar")) 
            {
                // The pre-decrement changes fAvatar before selectAvatar sees it; selectAvatar then
                // brings the index back into range.
                selectAvatar(--fAvatar);
            }
            else if (action.equals("next.avatar")) 
            {
                selectAvatar(++fAvatar);
            }
            else if (action.equals("change.login")) 
            {
                // Sends the workflow to the user connection state.
                fMenuItem = ApplicationWorkflow.State.CONNECT_USER;
                notifyAll();
            }
            else
            {
                super.actionPerformed(source, action, e);
            }
        }
    }

    /**
     * Returns the locale index left by init or by the last "lang" action; this may equal the
     * length of the availability array.
     */
    public int getLocale() {
        return fLocale;
    }

}
