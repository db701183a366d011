package com.ta.jweb;

import com.ta.jweb.controls.Page;

import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * Class that handles pool of pages
 * 
 */
public class PagePool {
	/**
	 * Every access, the watchdog's included, goes through synchronized(pool).
	 */
	private static HashMap<Integer, Page> pool = new HashMap<Integer, Page>();
	
	// Periodically drops pages that have been inactive for twice the page timeout
	static Thread watchDog = new Thread(){
		public void run() {
			while(true) {
				synchronized (PagePool.pool) {
					Vector<Integer> vToRemove = new Vector<Integer>();					
					for(Page p: pool.values()) {
						// Checked every 20 s, so a page may outlive 2 × TIMEOUT by up to that
						// long.
						if ((p._activityTimeStamp + (2 * Page.TIMEOUT))< System.currentTimeMillis()) {							
							// Removal uses p.hashCode(), so only pages stored under their own hash
							// code are dropped and closed here.
							vToRemove.add(p.hashCode());
							p._activityTimeStamp=0;
						}
					}
					// Keys are collected first because removing while iterating values would throw
					// ConcurrentModificationException.
					for(Integer i : vToRemove) {
						pool.remove(i).close();
					}
				}
				System.gc();
				try {
					Thread.sleep(20000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	static {
		watchDog.setDaemon(true);
		watchDog.start();
	}

	public static Page get(Integer key) {
		Page ret = null;
		synchronized(pool) {
			ret=pool.get(key);	
			// Each read refreshes the timestamp, which keeps the page alive.
			if (ret != null)
				ret._activityTimeStamp = System.currentTimeMillis();
		}
		return ret;
	}

	public static Page put(Integer key, Page value) {
		synchronized(pool) {
			if (value!=null)
				value._activityTimeStamp = System.currentTimeMillis();
			// Returns the page previously under this key without closing it.
			return pool.put(key, value);
		}
	}

	public static Page remove(Integer key) {
		Page p = null;
		synchronized(pool) {
			p=pool.remove(key);
		}
		// close() runs after the lock is released, so other pool calls do not wait on it.
		if (p != null) {
			p._activityTimeStamp=0;
			p.close();
		}
		return p;
	}
}
