package com.ralretia.game;

import com.ralretia.util.Config;

import java.net.URL;

/**
 * Interface to talking bot framework.
 */
public interface TalkingBots {
    /**
     * Set a predicate for a given user talking to some bot.
     */
    public void setPredicate(String botname, String user, String name, String value);

    /**
     * Start-up.
     */
    public void setup(URL base, URL core, Config config);

    /**
     * Talk with some bot and get a response.
     */
    public String respond(String user, String bot, String chat);

}
