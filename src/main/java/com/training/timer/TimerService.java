package com.training.timer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by TimerMain (every time it is created) so that the process, and with it the running
 * timer, keeps a started service while the timer screen is in the background. TimerMain hands it
 * the task it schedules. Nothing binds to it.
 */
public class TimerService extends Service {

	/**
	 * The running timer task, set by TimerMain when it starts one; null before.
	 */
	public static TimerTask task;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("TIMER SERVICE", Boolean.toString(task == null));
		// The timer's state lives in this process only; a restarted process has nothing to resume.
		return START_NOT_STICKY;
	}
}
