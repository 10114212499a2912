/*
 * Count-down latch that registers with ZoopCancelManager when created and unregisters once a wait
 * returns or any countDown happens. cancelAwait sets the flag and counts down once, so waiters
 * wake when that reaches zero. Waiters can then call wasCancelled to tell a cancel from a normal
 * release.
 */
package com.welvetix.commons;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ZoopCancellableMutex extends CountDownLatch {

	private Boolean cancelled = false;

	public ZoopCancellableMutex(int count) {
		super(count);
		ZoopCancelManager.getInstance().addCancellableMutex(this);
		this.toString();
	}

	@Override
	public void await() throws InterruptedException {
		super.await();
		ZoopCancelManager.getInstance().removeCancellableMutex(this);
	}

	@Override
	public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
		boolean retVal = super.await(timeout, unit);
		ZoopCancelManager.getInstance().removeCancellableMutex(this);
		return retVal;
	}

	public void cancelAwait() {
		synchronized (cancelled) {
			cancelled = true;
			countDown(); // Causes it to wake up straightaway
		}
	}

	@Override
	public void countDown() {
		super.countDown();
		ZoopCancelManager.getInstance().removeCancellableMutex(this);
	}

	public synchronized boolean wasCancelled() {
		return cancelled;
	}

}
