/*
 * Updates shared AdminPage counters and a control's action list from several threads at once and
 * checks that no update is lost. Balanced increments and decrements must leave the count where it
 * started. Actions drained by getActions while writers add, plus the leftovers, must add up to
 * every action added.
 */
package com.ta.jweb.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ta.jweb.controls.Label;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** What request threads and the application's threads change at the same time. */
public class SharedStateTest {

	/**
	 * Each task gets its own new Thread, so all of them run at once instead of queueing on the
	 * common pool.
	 */
	static CompletableFuture<?>[] run(int threads, Runnable work) {
		CompletableFuture<?>[] all = new CompletableFuture<?>[threads];
		for (int i = 0; i < threads; i++)
			all[i] = CompletableFuture.runAsync(work, r -> new Thread(r).start());
		return all;
	}

	@Test
	void pageCountKeepsEveryChange() {
		System.gc();
		System.runFinalization();
		int before = AdminPage.nbPagesCreated;
		CompletableFuture.allOf(run(4, () -> {
			for (int i = 0; i < 20000; i++) {
				AdminPage.incNbPages();
				AdminPage.actionPerformed();
				AdminPage.decNbPages();
			}
		})).join();
		assertEquals(before, AdminPage.nbPagesCreated);
	}

	@Test
	void actionsAddedWhileSentAreAllSent() {
		Label label = new Label(0, 0, 10, 10);
		CompletableFuture<Void> adding = CompletableFuture.allOf(run(4, () -> {
			for (int i = 0; i < 20000; i++)
				label.addAction("show()");
		}));
		// The test expects getActions to return and clear the pending actions, so sent plus the
		// rest must equal 4 x 20000 = 80000.
		int sent = 0;
		while (!adding.isDone())
			sent += label.getActions().length;
		adding.join();
		assertEquals(80000, sent + label.getActions().length);
	}
}
