/*
 * Checks that Lock wakes a waiting thread on unlock and makes it fail on invalidate, and that
 * PagePool.remove closes the page and drops its entry. Each waiter calls lock inside synchronized
 * (lock), and unlock is called under the same monitor. The test thread polls the locked field so
 * it only unlocks or invalidates once a waiter is in place.
 */
package com.ta.jweb;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ta.jweb.controls.Page;

import java.awt.Point;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class SessionTest {

	/**
	 * Waits up to 20000 on a pool thread; any exception becomes a failed future, which is how
	 * invalidate is observed.
	 */
	static CompletableFuture<Void> waitIn(Lock lock) {
		return CompletableFuture.runAsync(() -> {
			synchronized (lock) {
				try {
					lock.lock(20000);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Spins until the waiter has set locked, so unlock or invalidate never comes before the wait
	 * starts.
	 */
	static void awaitLocked(Lock lock) throws InterruptedException {
		while (!lock.locked)
			Thread.sleep(10);
	}

	@Test
	void unlockWakesTheWaiterAndInvalidateMakesItThrow() throws Exception {
		Lock lock = new Lock();
		CompletableFuture<Void> waiter = waitIn(lock);
		awaitLocked(lock);
		synchronized (lock) {
			lock.unlock();
		}
		waiter.get(1, TimeUnit.SECONDS);

		waiter = waitIn(lock);
		awaitLocked(lock);
		lock.invalidate();
		CompletableFuture<Void> invalidated = waiter;
		assertThrows(Exception.class, () -> invalidated.get(5, TimeUnit.SECONDS));
		assertTrue(invalidated.isCompletedExceptionally());
	}

	@Test
	void removeClosesThePage() {
		final boolean[] closed = { false };
		Page page = new Page() {
			public Page createInstance() {
				return null;
			}
			public String getName() {
				return "pooled";
			}
			public Point getSize() {
				return null;
			}
			public void close() {
				closed[0] = true;
			}
		};
		// Keyed by the page's hashCode; remove must call close and leave no entry behind.
		PagePool.put(page.hashCode(), page);
		assertTrue(PagePool.get(page.hashCode()) == page);
		PagePool.remove(page.hashCode());
		assertTrue(closed[0]);
		assertTrue(PagePool.get(page.hashCode()) == null);
	}
}
