/*
 * Builds a monitoring page showing the heap as a gauge, the number of pages counted, the last
 * action time and the last page creation time, with a button that requests garbage collection. The
 * counters are static, so every instance shows the same values; the synchronized static methods
 * update them under the class lock, and each instance's daemon Timer copies them into its labels
 * every 3 seconds. close cancels that timer.
 */
package com.ta.jweb.admin;

import com.ta.jweb.ResourceProvider;
import com.ta.jweb.controls.AbstractEventListener;
import com.ta.jweb.controls.Button;
import com.ta.jweb.controls.Control;
import com.ta.jweb.controls.Gauge;
import com.ta.jweb.controls.IEventListener;
import com.ta.jweb.controls.Label;
import com.ta.jweb.controls.Page;

import java.awt.Point;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AdminPage extends Page {

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	Gauge memGauge = null;
	Timer timer = null;

	/**
	 * Written only under the class lock by the static methods; the timer tasks read these without
	 * it.
	 */
	static int nbPagesCreated = 0;
	static String lastAction = "N/A";
	static String lastBrowsing = "N/A";

	public static synchronized void incNbPages() {
		nbPagesCreated++;
		lastBrowsing = dateFormat.format(new Date());
	}

	public static synchronized void decNbPages() {
		nbPagesCreated--;
	}

	public static synchronized void actionPerformed() {
		lastAction = dateFormat.format(new Date());
	}


	public Page createInstance() {
		final AdminPage page = new AdminPage();

		page.memGauge = page.addItem(new Gauge(50, 80, 70, 100));
		final Label lbl = page.addItem(new Label(10, 10, 300, 20));
		Button btn = page.addItem(new Button(10, 120, 50, 30));
		btn.setValue("GC");

		btn.addEventListener(new AbstractEventListener() {

			@Override
			public void Event(Control item, IEventListener.EventType type, String value) {
				// Every event from the button calls System.gc().
				System.gc();

			}
		});

		final Label lblLastAction = page.addItem(new Label(10, 30, 300, 20));
		final Label lblLastBrowsing = page.addItem(new Label(10, 50, 300, 20));

		lbl.setValue("Nb pages in Memory : " + nbPagesCreated);
		lblLastAction.setValue("Last Action : " + lastAction);
		lblLastBrowsing.setValue("Last Browsing : " + lastBrowsing);

		final MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();

		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				// Heap sizes are shown in megabytes: 268435456 bytes used gives 256. An undefined
				// maximum reported as -1 becomes 0 after long division.
				int mb = 1024 * 1024;
				MemoryUsage heap_usage = mbean.getHeapMemoryUsage();
				page.memGauge.setMax(heap_usage.getMax() / mb);
				page.memGauge.setMin(0);
				page.memGauge.setCurrent(heap_usage.getUsed() / mb);
				page.memGauge.refresh();
				lbl.setValue("Nb pages in Memory : " + nbPagesCreated);
				lblLastAction.setValue("Last Action : " + lastAction);
				lblLastBrowsing.setValue("Last Browsing : " + lastBrowsing);
				try {
					// This sleep holds the timer thread for about 2 of every 3 seconds.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		};
		// A daemon timer does not keep the JVM alive; the first refresh runs after 3 s and then
		// every 3 s.
		page.timer = new Timer(true);
		page.timer.schedule(tt, 3000, 3000);


		return page;
	}

    public Vector<ResourceProvider>getResourceProviders() {
    	return null;
    }

	public String getName() {
		return "Admin";
	}

	public Point getSize() {
		return null;
	}

	@Override
	public void close() {
		timer.cancel();
	}

}
