/*
 * TalkingBots that does nothing: setup and setPredicate ignore their arguments, and respond always
 * returns null, so callers get no bot reply.
 */
package com.ralretia.game;

import com.ralretia.util.Config;

import java.net.URL;

/**
 * No-op implementation of the talking bot framework.
 */
public class FakeTalkingBots implements TalkingBots {

    @Override
    public void setup(URL base, URL core, Config config) {
    }

    @Override
    public String respond(String user, String bot, String chat) {
        return null;
    }

    @Override
    public void setPredicate(String botname, String user, String name, String value) {
    }

}
