package com.zalralix.util;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

public final class MJEventUtil {

	/**
	 * Runnables waiting for an idle queue; one runner serves them all, so two waiting runnables
	 * never keep each other waiting.
	 */
	private static final List<Runnable> idleRunnables = new ArrayList<Runnable>();

	private static final Runnable idleRunner = new Runnable() {
		@Override
		public void run() {
			// Any pending event sends the runner back to the end of the queue behind it.
			if (Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() != null) {
				EventQueue.invokeLater(this);
			} else {
				final List<Runnable> runnables;
				synchronized (idleRunnables) {
					// The batch is copied and run outside the lock, so a runnable can call
					// invokeLastWhenIdle; that runnable goes into a new batch.
					runnables = new ArrayList<Runnable>(idleRunnables);
					idleRunnables.clear();
				}
				for (final Runnable runnable : runnables) {
					runnable.run();
				}
			}
		}
	};

	/**
	 * Runs the runnable on the event thread once no other event waits in the queue.
	 */
	public static void invokeLastWhenIdle(final Runnable runnable) {
		synchronized (idleRunnables) {
			idleRunnables.add(runnable);
			// The runner is queued only when the list goes from empty to one entry. Later
			// additions join the batch already waiting.
			if (idleRunnables.size() == 1) {
				EventQueue.invokeLater(idleRunner);
			}
		}
	}

}
