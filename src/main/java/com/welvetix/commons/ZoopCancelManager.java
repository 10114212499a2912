/*
 * Singleton that holds every live ZoopCancellableMutex. When cancelHit is called, it cancels the
 * session's running request and then releases those mutexes. Mutexes add themselves when
 * constructed and remove themselves when waited on or counted down.
 */
package com.welvetix.commons;

import com.welvetix.api.terminal.ZoopTerminalException;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class ZoopCancelManager {

    private static ZoopCancelManager instance = null;
    private Boolean cancelled = false;

    /**
     * Drops the singleton, so the next getInstance starts with an empty list.
     */
    public static void resetCancelManager() {
        instance = null;
    }

    public static ZoopCancelManager getInstance() {
        if (null == instance) {
            instance = new ZoopCancelManager();
        }
        return instance;
    }

    private ZoopCancelManager() {
    }

    private Vector<ZoopCancellableMutex> cancellableMutexes = new Vector<ZoopCancellableMutex>();
    
    
    public boolean isCancelled() {
    	synchronized (cancelled) {
    		return cancelled;
    	}
    }
    
    public void addCancellableMutex(ZoopCancellableMutex mutex) {
    	cancellableMutexes.add(mutex);
    }
    

    public boolean cancelHit() throws ZoopTerminalException {

        boolean processed = true;
        try {
                ZoopSession.getInstance().cancelRunningRequest();
                for (int i = cancellableMutexes.size() - 1; i >= 0; i--) { // Cancel them in the reverse order added
                	// cancelAwait counts down, which removes that mutex from the Vector; walking
                	// from the end keeps the lower indices still to visit unchanged.
                	cancellableMutexes.get(i).cancelAwait();
                }
        } catch (Exception e) {
            processed = false;
            ZLog.exception(677436, e);
        }

        return processed;
    }


    /**
     * Removes the first element equal to the argument and does nothing if it is absent.
     */
    public void removeCancellableMutex(CountDownLatch latch) {
        cancellableMutexes.remove(latch);
    }
    
}
