/*
 * Adapts TalkingBots to a Program D Core. setup must be called first to build the Core with
 * TTCoreSettings carrying the Config; respond and setPredicate then act on per-user predicate
 * maps. Both are synchronized, so calls on one instance run one at a time.
 */
package com.ralretia.game;

import com.ralretia.util.Config;

import java.net.URL;

import org.aitools.programd.Core;
import org.aitools.programd.bot.Bot;
import org.aitools.programd.multiplexor.PredicateMap;

/**
 * Interface to talking bot framework.
 */
public class ProgramDTalkingBots implements TalkingBots {
    private Core fCore;

    @Override
    public synchronized String respond(String user, String botname, String chat) {
        Bot        bot  = fCore.getBot(botname);
        PredicateMap map = bot.predicatesFor(user);
        // The speaker's id is stored as the name predicate before each reply is generated.
        map.put("name", user);

        String response = fCore.getResponse(chat, user, botname);
        // strip markup tags from the response
        response = response.replaceAll("\\<.*?>", "");

        // Non-greedy matching removes each tag on its own, so "Hi <b>Bob</b>" comes back as "Hi
        // Bob".
        return response;
    }

    public synchronized void setPredicate(String botname, String user, String name, String value) {
        Bot        bot  = fCore.getBot(botname);
        PredicateMap map = bot.predicatesFor(user);

        map.put(name, value);
    }

    @Override
    public void setup(URL base, URL core, Config config) {
        fCore = new Core(base, new TTCoreSettings(core, config));
    }

}
