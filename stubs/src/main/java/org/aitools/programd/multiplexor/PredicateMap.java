/*
 * Stand-in for Program D's PredicateMap: the predicates of one user talking to one bot; every put is saved
 * through the Multiplexor, and a value not yet seen is loaded from it.
 */
package org.aitools.programd.multiplexor;

import java.util.HashMap;
import java.util.Map;

public class PredicateMap {

	private final Map<String, String> fValues = new HashMap<>();
	private final Multiplexor fMultiplexor;
	private final String fUserID;
	private final String fBotID;

	public PredicateMap(Multiplexor multiplexor, String userid, String botid) {
		fMultiplexor = multiplexor;
		fUserID = userid;
		fBotID = botid;
	}

	public synchronized void put(String name, String value) {
		fValues.put(name, value);
		fMultiplexor.savePredicate(name, value, fUserID, fBotID);
	}

	/**
	 * @return the value of the predicate, or null when it was never set
	 */
	public synchronized String get(String name) {
		String value = fValues.get(name);
		if (value == null) {
			try {
				value = fMultiplexor.loadPredicate(name, fUserID, fBotID);
				fValues.put(name, value);
			} catch (NoSuchPredicateException e) {
				return null;
			}
		}
		return value;
	}
}
