/*
 * Base for state performers that need a live server connection. connectUser gets an OnlineClient
 * from the credentials cache, starts a daemon ping thread on it, and then stores the user returned
 * after rights synchronization in connectedUser. disconnectUser stops the ping thread first, then
 * disconnects and drops the client. The ping thread reference is shared between the caller's
 * thread and the ping thread, and it is cleared either by stopPingThread or by the thread itself
 * when it exits.
 */
package com.ralretia.tt.fsm;

import com.ralretia.client.ConnectedUser;
import com.ralretia.client.OnlineClient;
import com.ralretia.client.ShutdowningException;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.tt.application.AbstractCredentialsCache;
import com.ralretia.tt.application.ViewManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConnectedUserStatePerformer extends AbstractGameStatePerformer {
    static Logger log = LoggerFactory.getLogger(AbstractConnectedUserStatePerformer.class);

    /**
     * Ping the server every 15 seconds.
     */
    public final static int PING_TIME = 15000;

    /**
     * Non-null while a ping thread is recorded. startPingThread creates a new thread only when
     * this is null.
     */
    private Thread fPingThread;

    public AbstractCredentialsCache getCrendentialsCache() {
        return viewManager.getCredentialsCache();
    }

    protected OnlineClient client = null;

    /**
     * Reads the reference under the performer's lock, then interrupts and joins outside it. The
     * interrupt wakes the sleep, which ends the loop, and the join waits until run has finished,
     * so no ping is sent after this returns. If the join itself is interrupted, that is logged and
     * the field is still cleared.
     */
    protected void stopPingThread()
    {
        Thread p = null;

        synchronized (this) {
            p = fPingThread;
        }

        if (p != null) {
            p.interrupt();
            try {
                p.join();
            } catch (InterruptedException ex) {
                log.error("Exception caught", ex);
            }

            synchronized (this) {
                fPingThread = null;
            }
        }
        
    }

    /**
     * Only signals the thread. It takes no lock, does not wait for the thread to end and leaves
     * the field set, so a ping may still be in progress when this returns.
     */
    protected void unsynchronnizedStopPingThread() {
    	if (fPingThread!=null) {
    		fPingThread.interrupt();
    	}
    }
    
    /**
     * Does nothing if a thread is already recorded, even if the client passed in differs from the
     * one being pinged. The parameter hides the client field.
     */
    protected void startPingThread(final OnlineClient client) {
        Thread p = null;

        synchronized (this) {
            p = fPingThread;
        }

        if (p == null) {
            fPingThread = new Thread("Ping")
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Each pass sleeps PING_TIME and then checks the client. The loop ends
                            // when the client is disconnected or shut down, or when an interrupt
                            // arrives during the sleep; otherwise it pings.
                            while (!isInterrupted())
                            {
                                try
                                {
                                    sleep(PING_TIME);
                                }
                                catch(InterruptedException ie)
                                {
                                    log.info("PING_THREAD interrupted!!");
                                    break;
                                }
                                if(client.isDisconnected() || client.isShutdown()){
                                    break;
                                }
                                client.ping();
                            }
                        }
                        catch(Exception e)
                        {
                            // An exception from ping ends the thread after logging, and no restart
                            // follows.
                            log.error("Got Exception in PingThread", e);
                        }
                        finally
                        {
                            // Inside the anonymous Thread, this refers to the thread object, so
                            // this lock is the thread's own monitor rather than the performer's.
                            synchronized (this) {
                                fPingThread = null;
                            }
                        }
                    }
                };
            // A daemon thread does not keep the JVM running at exit.
            fPingThread.setDaemon(true);
            fPingThread.start();
        }
    }

    /**
     * Order matters: the client must exist before pinging starts, and rights are synchronized on
     * that same client. If synchronization throws, client and the ping thread stay set and the
     * exception reaches the caller; the FSM run loop turns these exception types into error or
     * credentials states.
     */
    protected void connectUser() throws Exception, BaseGame.WrongVersionException, BaseGame.BadLoginException, BaseGame.ServerFullException, ShutdowningException {
        client = this.getCrendentialsCache().connectToAllPorts();
        startPingThread(client);
        connectedUser = this.getCrendentialsCache().connectAndSynchronizeUserRights(client);
    }

    /**
     * Stops pinging before disconnecting so no ping goes to a closing client. It can be called
     * when not connected because both steps check for null first.
     */
    protected void disconnectUser() {
        stopPingThread();

        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    /**
     * Set by connectUser; disconnectUser does not clear it.
     */
    protected ConnectedUser connectedUser = null;

    public AbstractConnectedUserStatePerformer(ViewManager viewManager) {
        super(viewManager);
    }
}
