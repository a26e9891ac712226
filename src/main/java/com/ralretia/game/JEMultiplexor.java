/*
 * Stores Program D bot predicates in a Berkeley DB Java Edition database instead of keeping user
 * accounts, and its password and user operations are stubs that accept anyone. The constructor
 * pulls the application Config out of the owner's TTCoreSettings. initialize then opens a
 * transactional environment and database under the configured directory. loadPredicate and
 * savePredicate read and write values keyed by the bytes of botid, userid and name joined
 * together.
 */
package com.ralretia.game;

import com.ralretia.util.Config;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.Transaction;

import java.io.File;

import org.aitools.programd.Core;
import org.aitools.programd.CoreSettings;
import org.aitools.programd.multiplexor.DuplicateUserIDError;
import org.aitools.programd.multiplexor.Multiplexor;
import org.aitools.programd.multiplexor.NoSuchPredicateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Multiplexor that saves bot predicates in BDB.
 */
public class JEMultiplexor extends Multiplexor {
    private static final Logger log = LoggerFactory.getLogger(JEMultiplexor.class);

    private Environment fEnvironment;
    private Database    fPredicateDB;
    private Config      fConfig;

    /**
     * Requires the owner's settings to be a TTCoreSettings, as ProgramDTalkingBots.setup builds
     * them; any other settings type throws IllegalArgumentException.
     */
    public JEMultiplexor(Core owner) {
        super(owner);

        CoreSettings settings = owner.getSettings();
        if (settings instanceof TTCoreSettings) {
            fConfig = ((TTCoreSettings) settings).getConfig();
        } else {
            throw new IllegalArgumentException("Given CoreSettings is not of type TTCoreSettings");
        }
    }

    @Override
    public boolean changePassword(String userid, String password, String botid) {
        // will not be using passwords
        return false;
    }

    @Override
    public boolean checkUser(String userid, String password, String botid) {
        // Any credentials pass, so every user id is accepted without an account.
        return true;
    }

    @Override
    public void createUser(String userid, String password, String botid)
    		throws DuplicateUserIDError
    {
    }

    /**
     * Must run after fConfig is set, since the path comes from the game.db.dir property; the
     * environment lives in its predicates subdirectory. On DatabaseException the error is only
     * logged and the fields stay null, so later loads end in NoSuchPredicateException and saves
     * are dropped.
     */
    @Override
    public void initialize() {
        try {
            EnvironmentConfig environmentConfig = new EnvironmentConfig();
            environmentConfig.setAllowCreate(true);
            environmentConfig.setTransactional(true);

            File dir = new File(fConfig.getProperty("game.db.dir"), "predicates");
            fEnvironment = new Environment(dir, environmentConfig);

            DatabaseConfig databaseConfig = new DatabaseConfig();
            databaseConfig.setAllowCreate(true);
            databaseConfig.setTransactional(true);
            // Without duplicates, a put on an existing key replaces the stored value, so each
            // predicate holds one value.
            databaseConfig.setSortedDuplicates(false);

            fPredicateDB = fEnvironment.openDatabase(null, "predicates", databaseConfig);

        } catch (DatabaseException dbe) {
            log.error("Exception while init", dbe);
        }
    }

    @Override
    public String loadPredicate(String name, String userid, String botid)
            throws NoSuchPredicateException {
        try {
            // The key is the three ids concatenated with no separator, in the same order
            // savePredicate uses.
            DatabaseEntry key   = new DatabaseEntry(mangle(botid+userid+name));
            DatabaseEntry value = new DatabaseEntry();

            // A null transaction makes this a standalone read. If the key is absent, value holds
            // no data and new String fails; the catch turns that, like any other failure, into
            // NoSuchPredicateException.
            fPredicateDB.get(null, key, value, LockMode.DEFAULT);

            return new String(value.getData());
        } catch (Exception e) {
            throw new NoSuchPredicateException(e.getMessage());
        }
    }

    @Override
    public void savePredicate(String name, String value, String userid, String botid) {
        Transaction transaction = null;
        try {
            // Each save runs in its own transaction; any exception aborts it and is swallowed, so
            // the caller never learns that a save failed.
            transaction = fEnvironment.beginTransaction(null, null);

            DatabaseEntry keydb   = new DatabaseEntry(mangle(botid+userid+name));
            DatabaseEntry valuedb = new DatabaseEntry(mangle(value));

            fPredicateDB.put(transaction, keydb, valuedb);

            transaction.commit();
        } catch (Exception e) {
            try {
                if (transaction != null) {
                    transaction.abort();
                }
            } catch (Exception ignored) { }
        }
    }

    /**
     * String.getBytes encodes with the platform default charset, and loadPredicate decodes with
     * the same default.
     */
    private byte[] mangle(String string) {
        return string.getBytes();
    }

    @Override
    public int useridCount(String botid) {
        // Always reports zero users, since no user records are kept.
        return 0;
    }

    // We need to set the config properly before initialize is called
    public void setConfig(Config config) {
        fConfig = config;
    }

}
