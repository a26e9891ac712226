/*
 * Stand-in for Program D's Multiplexor: where the Core keeps the predicates of each user talking to each bot.
 * The class is named by core.xml (<multiplexor class="..."/>) and built with the Core that owns it; the Core
 * calls initialize() once, then savePredicate and loadPredicate.
 */
package org.aitools.programd.multiplexor;

import org.aitools.programd.Core;

public abstract class Multiplexor {

	protected final Core fCore;

	public Multiplexor(Core owner) {
		fCore = owner;
	}

	public abstract void initialize();

	public abstract boolean checkUser(String userid, String password, String botid);

	public abstract void createUser(String userid, String password, String botid) throws DuplicateUserIDError;

	public abstract boolean changePassword(String userid, String password, String botid);

	public abstract void savePredicate(String name, String value, String userid, String botid);

	public abstract String loadPredicate(String name, String userid, String botid) throws NoSuchPredicateException;

	public abstract int useridCount(String botid);
}
