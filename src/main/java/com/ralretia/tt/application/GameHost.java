/*
 * Connects a game to a local player client without a network. Requests arriving through incoming
 * or enqueue wait in a blocking receipt queue until dequeue takes them. Requests passed to send or
 * write are turned into a ProtobufRequest by RequestFactory, numbered from a per-host counter,
 * released, and dispatched to the PlayerClient given to setClient, so setClient must be called
 * before the first send. Many OnlineClient methods here do nothing or return fixed values, such as
 * "fakeserver" and port 0.
 */
package com.ralretia.tt.application;

import com.ralretia.client.ApplicationShutdown;
import com.ralretia.gamelib.BaseGame;
import com.ralretia.client.OnlineClient;
import com.ralretia.req.GameRequest;
import com.ralretia.req.ProtobufRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.util.BlockingQueue;
import com.ralretia.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameHost implements OnlineClient
    {
    
    private static Logger log = LoggerFactory.getLogger(GameHost.class);
    
    /**
     * Shared between the producers (incoming, enqueue) and the consumers (the dequeue methods);
     * shutdown closes it.
     */
    private BlockingQueue fReceiptQueue = new BlockingQueue();
    private PlayerClient fClient;
    private BaseGame fGame;
    private int fRequestID;
    private boolean fDisconnected;
    
    public void setClient(PlayerClient c1)
        {
        fClient = c1;
        }
    
    /**
     * Returns null if the wait is interrupted, after logging the exception, so callers must be
     * ready for a null request.
     */
    public GameRequest dequeue()
        {
        Log.logDebug("Gamehost.dequeue: "+fReceiptQueue.size());
        try
            {
            return (GameRequest)fReceiptQueue.dequeue(0);
            }
        catch (InterruptedException e1)
            {
            log.error("Exception caught", e1);
            }
        return null;
        }
    
    /**
     * Unlike the no-argument dequeue, this one passes interruption and a closed queue on to the
     * caller instead of swallowing them.
     */
    public GameRequest dequeue(long ms) throws BlockingQueue.TBClosedQueueException, InterruptedException
        {
        Log.logDebug("Gamehost.dequeue(timeout): "+fReceiptQueue.size());
        return (GameRequest)fReceiptQueue.dequeue(ms);
        }
    
    public List<GameRequest> dequeueAll()
        {
        throw new NotImplementedException();
        }
    
    /**
     * Passes on the queue's closed and limit-reached exceptions, so a full or shut-down queue
     * rejects the request rather than blocking.
     */
    public void enqueue(GameRequest r) throws BlockingQueue.TBClosedQueueException, BlockingQueue.TBLimitReachedException
        {       
        Log.logDebug("Gamehost.enqueue: "+r);
        fReceiptQueue.enqueue(r);
        }
    
    public void flush()
        {
        }
    
    public synchronized void abort()
        {
        }
    
    public synchronized boolean isAborted()
        {
        return false;
        }
    
    public synchronized void setGame(BaseGame g)
        {
        fGame = g;
        }
    
    /**
     * Closing the queue makes later queue operations see a closed queue; the other fields are left
     * as they are.
     */
    public synchronized void shutdown()
        {
        System.out.println("Closing receipt queue...");
        if (fReceiptQueue != null)
            fReceiptQueue.close();
        System.out.println("Bailing out...");
        }
    
    public synchronized boolean isShutdowned()
        {
        return false;
        }
    
    public synchronized boolean isShutdown()
        {
        return false;
        }
    
    /**
     * Synchronized on the host, so incoming requests are queued one at a time in arrival order.
     */
    public synchronized void incoming(GameRequest r) throws IOException
        {
        Log.logDebug("-->incoming: " + r);
        enqueue(r);
        }
    
    /**
     * Blocks on the request's own monitor until written() turns true, so whoever marks it written
     * must call notify on that same object. An interrupt makes it return early even though the
     * request may not be written yet.
     */
    public void wait(GameRequest r)
        {
        synchronized(r)
            {
            while (r.written()==false)
                {
                try
                    {
                    r.wait();
                    }
                catch (InterruptedException ie)
                    {
                    return;
                    }
                }
            }
        }
    
    public synchronized void ack()
        {
        }
    
    public synchronized void release()
        {
        }
    
    public synchronized void send(GameRequest r)
        {
        try
            {
            Log.logDebug("GameHost.send(): " + r);
            
            // The cast requires the factory to return a ProtobufRequest; any other type throws
            // ClassCastException, which the catch below does not handle.
            ProtobufRequest rq = (ProtobufRequest)RequestFactory.makeRequest(r);
            // Post-increment: the first request sent gets id 0, the next gets 1, and so on.
            rq.setId(fRequestID++);
            // The source request is released once it has been converted, before dispatch. If
            // makeRequest throws, it is not released.
            r.release();
            
            fClient.dispatch(rq);
            }
        catch (IOException ioe)
            {
            // A failed conversion or dispatch is only logged; the request is not retried, and the
            // counter has already moved on if setId ran.
            Log.logDebug("GameHost.send(): ARGGGHHH ");
            Log.logDebug(ioe);
            }
        }
    
    public boolean isDisconnected()
        {
        return fDisconnected;
        }
    
    /**
     * Nothing in this class clears the flag again.
     */
    public void setDisconnected()
        {
        
        fDisconnected = true;
        }
    
    public void write(GameRequest r)
        {
        send(r);
        }
    
    public RequestFactory getRequestFactory()
        {
        return null;
        }
    
    public void setRequestFactory(RequestFactory factory)
        {
        }
    
    /**
     * Returns the argument unchanged, with no conversion.
     */
    public GameRequest makeRequest(GameRequest r) throws IOException
        {
        return r;
        }
    
    public GameRequest interruptibleDequeue() throws InterruptedException
        {
        throw new NotImplementedException("implement me, please!");
        }
    
    public GameRequest waitFor(int responseRequestId)
        {
        throw new NotImplementedException("implement me, please!");
        }
    
    public void ping()
        {
        // Nothing really
        }
    
    public void releaseClients() throws InterruptedException
        {
        }
    
    public void disconnect()
        {
        }
    
    public String getServer()
        {
        return "fakeserver";
        }
    
    public int getPort()
        {
        return 0;
        }
    
    public void setApplication(ApplicationShutdown application)
        {
        }
    }
