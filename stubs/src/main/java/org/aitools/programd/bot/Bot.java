/*
 * Stand-in for Program D's Bot: one bot of core.xml, with the predicates of each user who talks to it.
 */
package org.aitools.programd.bot;

import java.util.HashMap;
import java.util.Map;

import org.aitools.programd.multiplexor.Multiplexor;
import org.aitools.programd.multiplexor.PredicateMap;

public class Bot {

	private final String fID;
	private final Multiplexor fMultiplexor;
	private final Map<String, PredicateMap> fPredicates = new HashMap<>();

	public Bot(String id, Multiplexor multiplexor) {
		fID = id;
		fMultiplexor = multiplexor;
	}

	public synchronized PredicateMap predicatesFor(String userid) {
		return fPredicates.computeIfAbsent(userid, u -> new PredicateMap(fMultiplexor, u, fID));
	}
}
