/*
 * CoreSettings that also carries the game Config, so code holding only a Core, such as
 * JEMultiplexor, can read application properties through getSettings.
 */
package com.ralretia.game;

import com.ralretia.util.Config;

import java.net.URL;

import org.aitools.programd.CoreSettings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CoreSettings with added Config.
 */
public class TTCoreSettings extends CoreSettings {

    private static final Logger log =
                            LoggerFactory.getLogger(TTCoreSettings.class);

    private Config config;

    public TTCoreSettings(URL core, Config config) {
        super(core);
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

}
