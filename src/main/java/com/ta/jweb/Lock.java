package com.ta.jweb;

/**
 * 
 * Lock that lets a module wait until another module unlocks it,
 * the timeout expires or the lock is invalidated.
 * 
 */
public class Lock {
	public boolean locked=false;
	public boolean bInvalidated=false;
	long lTimeOut=0;
	/** 
	 * Wait until the lock is released by unlock, in steps of two seconds
	 * 
	 * @param timeout This will break from waiting in case of timeout achieved.
	 * @throws InterruptedException Native interrupt of Thread
	 * @throws Exception In case the method is invoked on and invalid object
	 */
	public void lock(long timeout) throws InterruptedException,Exception {
		// Waits in two-second steps while timeout stays above zero: 5000 gives three waits, about
		// 6 s; zero or less returns at once.
		lTimeOut=timeout;
	    try {
	    	locked=true;
	    	while (locked && timeout > 0) {
	    	    // wait and notify need the caller to hold this Lock's monitor, since neither
	    	    // method is synchronized.
	    	    wait(2000L);
	    	    timeout-=2000L;
	    		if (bInvalidated) {
	    			throw new Exception("Invalid lock");
	    		}
	    	}
		} catch (InterruptedException e) {
			if (bInvalidated) {
				throw new Exception("Invalid lock");
			}
			System.out.println("InterruptedException");
			throw e;
		}
		finally {
			// Clears locked on every exit, including timeout and exceptions.
			locked=false;
		}
		// Catches an invalidation that arrived during the last step.
		if (bInvalidated) {
			throw new Exception("Invalid lock");
		}
	}
	/**
	 * Unlock stop waiting 
	 */
	public void unlock() {
		locked=false;
		notify();
	}
	/**
	 * Invalidate this object. It is used when the owning session is destroyed
	 */
	public void invalidate() {
		// No notify here; a waiter sees the flag at its next wake-up.
		bInvalidated=true;
	}
}
