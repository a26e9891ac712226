/*
 * Runs a background thread named "AE.timer" that asks FastTimers for the next timeout, sleeps that
 * long and then runs the due timers. It stops once shutdown clears the flag and interrupts it.
 * init starts the thread only when none is stored, and shutdown expects init to have run first.
 */
package com.ralretia.tt.application;

import com.ralretia.util.FastTimers;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppTimers {
    
 private static final Logger log = LoggerFactory.getLogger(AppTimers.class);
    
    private AtomicBoolean keepGoing = new AtomicBoolean(true);
    private Thread fTimerThread = null;
    protected FastTimers fTimers = new FastTimers();
    
    public void shutdown() {
        fTimers.destroy();
        keepGoing.set(false);
        fTimerThread.interrupt();
        fTimerThread = null;
    }
    
    public void init() {
        if (fTimerThread == null) {
            Runnable run = new Runnable() {
                public void run() {
                    int minto = 250; // ms
                    long now = System.currentTimeMillis();
                    while (keepGoing.get()) {
                        long to = fTimers.timeout(now);
                        now = System.currentTimeMillis();
                        try {
                            // A timeout of 0 or less means no timer is waiting, so the thread
                            // checks again every 250 ms.
                            long sleepto = to <= 0 ? minto : to;
                            Thread.sleep(sleepto);
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag and skips running the timers, so the
                            // loop rechecks keepGoing right away.
                            Thread.currentThread().interrupt();
                            continue;
                        }
                        fTimers.run(now);
                    }
                }
            };
            fTimerThread = new Thread(run, "AE.timer");
            fTimerThread.start();
        }
    }
    
    public FastTimers getInternalTimers() {
        return fTimers;
    }
    
}
