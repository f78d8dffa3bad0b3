package com.training.timer;

import android.os.Handler;

/**
 * The timer's tick: a java.util.TimerTask that, on each run on the Timer's thread, posts the
 * runnable to the handler (the main thread's, so the runnable may change views). Handler and
 * runnable can be swapped while it runs, so that a recreated TimerMain takes over a task an
 * earlier instance started. A tick already posted when the task is cancelled is dropped, so a
 * paused timer does not count one more second.
 */
public class TimerTask extends java.util.TimerTask {

	private volatile Handler handler;
	private volatile Runnable runnable;
	private volatile boolean cancelled;

	public TimerTask(Handler handler, Runnable runnable) {
		this.handler = handler;
		this.runnable = runnable;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		Handler h = handler;
		if (h == null || cancelled) {
			return;
		}
		h.post(new Runnable() {
			@Override
			public void run() {
				// read when it runs: the runnable of the activity that holds the task now
				Runnable r = runnable;
				if (!cancelled && r != null) {
					r.run();
				}
			}
		});
	}

	@Override
	public boolean cancel() {
		cancelled = true;
		return super.cancel();
	}
}
