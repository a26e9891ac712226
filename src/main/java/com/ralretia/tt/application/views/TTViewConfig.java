/*
 * Holds the services and settings that the views share: the app config, user agent, hall of fame,
 * news, jukebox, store, platform user, sound manager, locale data and device flags, added to the
 * base view config's dimensions and image library. The main constructor sets every field except
 * slowDevice and platformOverideUISuffix. The copy constructor copies every field, including those
 * two. Property lookups go through the held Config and pass a default, which is the empty string
 * when the caller gives none.
 */
package com.ralretia.tt.application.views;

import com.ralretia.game.UserAgentImpl;
import com.ralretia.gamelib.Dimension;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.application.AppStoreInterface;
import com.ralretia.tt.application.HallOfFame;
import com.ralretia.tt.application.Jukebox;
import com.ralretia.tt.application.PlatformUserInterface;
import com.ralretia.tt.application.news.NewsFetcher;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.util.Config;
import com.ralretia.views.ViewConfig;

import java.util.Locale;

public class TTViewConfig extends ViewConfig {
    public Config config;
    public UserAgentImpl userAgent;
    public HallOfFame hallOfFame;
    public String fullUserAgent;
    public NewsFetcher news;
    public Jukebox jukebox;
    public AppStoreInterface appStore;
    public PlatformUserInterface platformUser;
    public SoundManager soundManager;
    public Locale locale;
    public String[] knownLocales;
    public String[] availableLocales;
    /**
     * Neither constructor parameter sets this or platformOverideUISuffix, so after the main
     * constructor they stay false and null until assigned directly.
     */
    public boolean slowDevice;
    public String platformOverideUISuffix;

    // @todo providing the config is unfortunate
    public TTViewConfig(Dimension nativeDimension, Dimension dimension,
                        ImageLibrary lib, SoundManager soundManager,
                        Config cfg, UserAgentImpl userAgent,
                        String fullUserAgent, NewsFetcher news,
                        Jukebox jukebox, HallOfFame hallOfFame, Locale locale,
                        AppStoreInterface appStore, PlatformUserInterface platformUser,
                        String[] knownLocales, String[] availableLocales) {
        super(nativeDimension, dimension, lib);


        this.soundManager = soundManager;
        this.config = cfg;
        this.userAgent = userAgent;
        this.fullUserAgent = fullUserAgent;
        this.news = news;
        this.jukebox = jukebox;
        this.appStore = appStore;
        this.platformUser = platformUser;
        this.hallOfFame = hallOfFame;
        this.locale = locale;

        this.knownLocales = knownLocales;
        this.availableLocales = availableLocales;
    }

    /**
     * Shallow copy: fields are assigned, so the two locale arrays and every service object are
     * shared with the source. Writing an element of knownLocales in one config shows up in the
     * other.
     */
    public TTViewConfig(TTViewConfig clone)
    {
        super(clone);
        this.soundManager = clone.soundManager;
        this.config = clone.config;
        this.userAgent = clone.userAgent;
        this.fullUserAgent = clone.fullUserAgent;
        this.news = clone.news;
        this.jukebox = clone.jukebox;
        this.appStore = clone.appStore;
        this.platformUser = clone.platformUser;
        this.hallOfFame = clone.hallOfFame;
        this.locale = clone.locale;
        this.knownLocales = clone.knownLocales;
        this.availableLocales = clone.availableLocales;
        this.slowDevice = clone.slowDevice;
        this.platformOverideUISuffix = clone.platformOverideUISuffix;
    }

    /**
     * Both getProperty overloads read through this accessor, so a config left null makes either of
     * them throw NullPointerException.
     */
    private Config getConfig() {
        return config;
    }

    /**
     * Gives only the language part of the locale, e.g. a French-Canada locale yields "fr". A null
     * locale throws NullPointerException.
     */
    public String getLocaleString() {
        return locale.getLanguage();
    }

    /**
     *
     * @param propertyName name of the property
     * @return the property
     */
    public String getProperty(String propertyName) {
        // Same as calling the two-argument overload with "" as the default.
        return getConfig().getProperty(propertyName, "");        
    }

    /**
     *
     * @param propertyName name of the property
     * @param deflt default value
     * @return the property
     */
    public String getProperty(String propertyName, String deflt) {
        return getConfig().getProperty(propertyName, deflt);
    }

}
