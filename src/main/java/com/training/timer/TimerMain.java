/*
 * Runs a workout countdown timer with optional repeats and rest intervals, and signals each phase
 * change with sound and vibration. Settings, the countdown state and the running task live in
 * static fields. A recreated screen that finds a running task in onCreate points it at its own
 * handler and tick runnable and shows the running controls. Starting schedules a task on a
 * java.util.Timer, which is given the handler and the tick runnable. Each tick advances the Times
 * counters, turns the phase or finishes the run, and redraws the time. Pausing cancels and drops
 * the task. The wake lock is taken when a task starts or is taken over, and let go on pause, reset
 * or finish.
 */
package com.training.timer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.TextView;

import com.training.ManualActivity;
import com.training.RootActivity;
import com.training.programs.R;
import com.training.tracker.activities.DnevnikTrenirovokActivity;
import com.training.tracker.activities.ShowExercisesListActivity;

import java.util.Timer;

public class TimerMain extends ActionBarActivity {
	
	/**
	 * These are static so that settings, the countdown and the running task outlive a recreated
	 * screen. A null task means the timer is stopped or paused.
	 */
	static Times times = new Times();
	static TimerTask task = null;
	static boolean intervalEnabled = true;
	static boolean repeatEnabled = true;
	static boolean signal = true;
	static boolean vibration = true;
	/**
	 * Schedules the tasks this instance starts; a task taken over from an earlier screen stays on
	 * the timer that scheduled it.
	 */
	Timer timer = new Timer();
    private Button button01;
    private Button button02;
    private Button button03;
    private TextView textview01;
    private AudioManager audio;
    
	/**
	 * Request code for the settings editor, matched in onActivityResult.
	 */
	private static final int SHOW_EDIT = 0;

	/**
	 * Static and created once, so every instance acquires and releases the same wake lock. It is
	 * not reference-counted: acquired again while held (start, a recreated running screen), it is
	 * still let go by one release.
	 */
	private static WakeLock wl;

	/**
	 * mp1 marks the end of a work phase, mp2 the end of the whole run and mp3 the end of a rest
	 * interval; onDestroy decides whether they are released.
	 */
	private MediaPlayer mp1;
	private MediaPlayer mp2;
	private MediaPlayer mp3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (wl == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "Timer");
			wl.setReferenceCounted(false);
		}
		setContentView(R.layout.timer_main_screen);
		Log.i("TIMER MAIN",Boolean.toString(TimerService.task==null));
		// The service is started on every creation, and a newly started task is also stored in
		// TimerService.task.
		startService(new Intent(TimerMain.this, TimerService.class));
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar1);
        // The bar spans the music stream's range and writes each change straight to that stream
        // with no flags, so no system volume panel appears.
        seekBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final CompoundButton btnInterval, btnRepeat;
		textview01 = (TextView) findViewById(R.id.timer);
    	final TextView textview02 = (TextView) findViewById(R.id.interval);
    	final TextView textview03 = (TextView) findViewById(R.id.repeat);
        button01 = (Button) findViewById(R.id.Button01);
        button02 = (Button) findViewById(R.id.Button02);
        button03 = (Button) findViewById(R.id.Button03);
        final CompoundButton checkbox01 = (CompoundButton) findViewById(R.id.CheckBox01);
        final CompoundButton checkbox02 = (CompoundButton) findViewById(R.id.CheckBox02);
        btnInterval = (CompoundButton) findViewById(R.id.intervalSwitch);
        btnRepeat = (CompoundButton) findViewById(R.id.repeatSwitch);
        
        checkbox01.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	signal = isChecked;
            }
        });

        checkbox02.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	vibration = isChecked;
            }
        });

        // These run after the listeners are set, so restoring the stored flags fires the
        // listeners, which write back the same values.
        checkbox01.setChecked(signal);
        checkbox02.setChecked(vibration);
        btnInterval.setChecked(intervalEnabled);
        btnRepeat.setChecked(repeatEnabled);
        // The interval row is only used in repeat mode, so it is hidden otherwise.
        findViewById(R.id.interval_row).setVisibility(repeatEnabled?View.VISIBLE:View.GONE);
        
    	button02.setEnabled(false);
		mp1 = MediaPlayer.create(this, com.training.programs.R.raw.alarm1);
		mp1.setVolume(100, 100);
		mp2 = MediaPlayer.create(this, com.training.programs.R.raw.alarm2);
		mp2.setVolume(100, 100);
		mp3 = MediaPlayer.create(this, com.training.programs.R.raw.secondorder);
		mp3.setVolume(100, 100);
		
		final Handler handler = new Handler();
		// The branch is chosen from the flags as they stand at each tick, so toggling repeat or
		// interval mid-run takes effect on the next tick. A repetition setting of 0 never passes
		// the finish test, so that run is endless. With REP_0 = 3, the run ends when a work
		// countdown reaches zero while getRep() equals 3.
		final Runnable runnable = new Runnable() {
			public void run() {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				if (repeatEnabled) {
					if (intervalEnabled) {
						// In the work phase, reaching zero either finishes the run or reloads the
						// work time and turns to the rest phase with the short mp1 signal.
						if (times.isMain()) {
							times.tmrTick();
							if (times.getTmr() == 0) {
								if (times.getRep_0()!=0 && times.getRep() == times.getRep_0()) {
									// Finishing cancels and drops the task so the start button
									// sees a stopped timer, enables edit and reset, and frees the
									// wake lock before the long signal.
									task.cancel();
									task = null;
									button01.setEnabled(true);
									button02.setEnabled(true);
									button03.setEnabled(false);
									button03.setText(R.string.end_timer);
									button03.setBackgroundColor(Color.GRAY);
									Log.i("TIMER","cancel 1");
									wl.release();
									if (signal)
										try {mp2.start();} catch (Exception e) {}
									if (vibration)
										vibrator.vibrate(2000);
								} else {
									times.setTmr(times.getTmr_0());
									times.turn();
									if (signal)
										try {mp1.start();} catch (Exception e) {}
									if (vibration)
										vibrator.vibrate(500);
								}
							}
						} else {
							// In the rest phase, running out reloads the rest time, turns back to
							// work and counts a repetition, so the count rises once per
							// work-plus-rest cycle.
							times.itvTick();
							if (times.getItv()==0) {
								times.setItv(times.getItv_0());
								times.turn();
								times.repTick();
								if (signal)
									try {mp3.start();} catch (Exception e) {}
								if (vibration)
									vibrator.vibrate(500);
							}
						}
					} else {
						// Without intervals, the work countdown restarts directly and counts one
						// repetition per pass, marked by a long vibration.
						times.tmrTick();
						if (times.getTmr() == 0) {
							if (times.getRep_0()!=0 && times.getRep() == times.getRep_0()) {
								task.cancel();
								task = null;
								button01.setEnabled(true);
								button02.setEnabled(true);
								button03.setEnabled(false);
								button03.setText(R.string.start_timer);
								Log.i("TIMER","cancel 2");
								wl.release();
								if(signal)
									try {mp2.start();} catch (Exception e) {}
								if (vibration)
									vibrator.vibrate(2000);
							} else {
								times.setTmr(times.getTmr_0());
								times.repTick();
								if (vibration)
									vibrator.vibrate(2000);
								if (signal)
									try {mp1.start();} catch (Exception e) {}
							}
						}
					}
				} else {
					// Without repeats, a single countdown ends the run and brings the setup tab
					// back.
					times.tmrTick();
					if (times.getTmr() == 0) {
						task.cancel();
						task = null;
						button01.setEnabled(true);
						button02.setEnabled(true);
						button03.setEnabled(false);
						button03.setText(R.string.start_timer);
						button03.setBackgroundResource(R.drawable.image_button_green);
						findViewById(R.id.tab_setup).setVisibility(View.VISIBLE);
						Log.i("TIMER","cancel 3");
						wl.release();
						if(signal)
							try {mp2.start();} catch (Exception e) {}
						if (vibration)
							vibrator.vibrate(2000);
					}
				}
				// The time is redrawn on every tick, including the finishing one.
				textview01.setText(times.getTmrString());
			}
		};
		// A non-null static task means a run survived the previous screen; rebinding sends its
		// ticks to this instance's views and buttons.
		if (task != null) {
			task.setHandler(handler);
			task.setRunnable(runnable);
			disableControls();
		} else {
			// When stopped, a full countdown is shown as fresh with the green start button;
			// anything else is shown as paused.
			if (times.getTmr()==times.getTmr_0())
				enabledGreenButton();
			else {
				enableControls();
			}
		}
    	
        // Passes the current settings to the editor, whose result comes back through
        // onActivityResult.
        button01.setOnClickListener(new OnClickListener(){public void onClick(View v) {
			Intent intent = new Intent(TimerMain.this, TimerEdit.class);
			intent.putExtra("TMR_0",times.getTmr_0());
			intent.putExtra("ITV_0",times.getItv_0());
			intent.putExtra("REP_0",times.getRep_0());
			startActivityForResult(intent, SHOW_EDIT);
        }});

        button02.setOnClickListener(new OnClickListener(){public void onClick(View v) {
			// A stopped MediaPlayer must be prepared again before it can replay the end signal. If
			// prepare throws, the whole reset is skipped silently.
			mp2.stop();
			try {
				mp2.prepare();
				times.reset();
				textview01.setText(times.getTmrString());
				button02.setEnabled(false);
				button03.setEnabled(true);
				button03.setBackgroundResource(R.drawable.image_button_green);
				button03.setText(R.string.start_timer);
				Log.i("TIMER","reset");
				wl.release();
				} catch (Exception e) {}
        }});

        button03.setOnClickListener(new OnClickListener(){public void onClick(View v){
			// With no task, the timer is stopped or paused. disableControls switches to the
			// running look, then a new task ticks after one second and every second after that,
			// and the lock is taken again.
			if (task == null) {
				disableControls();
				task = new TimerTask(handler, runnable);
				TimerService.task = task;
				timer.schedule(task, 1000, 1000);
				Log.i("TIMER","start");
				wl.acquire();
			} else {
				enableControls();
			}
			// This is needed because disableControls ran while task was still null and so left the
			// setup tab visible.
			findViewById(R.id.tab_setup).setVisibility(task == null?View.VISIBLE:View.GONE);
        }});

        textview01.setText(times.getTmrString());
        textview02.setText(times.getItvString());
        textview03.setText(Integer.toString(times.getRep_0()));
	}
	
	/**
	 * Puts the screen in the fresh state: counters reset, reset button off, green start button.
	 */
	public void enabledGreenButton() {
		times.reset();
		textview01.setText(times.getTmrString());
		button02.setEnabled(false);
		button03.setEnabled(true);
		button03.setBackgroundResource(R.drawable.image_button_green);
		button03.setText(R.string.start_timer);
	}
	
	/**
	 * Shows the running look and takes the wake lock, but creates or schedules no task itself;
	 * callers start a task or rebind an existing one.
	 */
	public void disableControls() {
		button01.setEnabled(false);
		button02.setEnabled(false);
		button03.setText(R.string.pause_timer);
		button03.setBackgroundResource(R.drawable.image_button_red);
		findViewById(R.id.tab_setup).setVisibility(task != null?View.GONE:View.VISIBLE);
		Log.i("TIMER","resume");
		wl.acquire();
	}
	
	/**
	 * Pauses by cancelling and dropping the task while leaving the Times state alone, so the next
	 * start resumes from the current count.
	 */
	public void enableControls() {
		button01.setEnabled(true);
		button02.setEnabled(true);
		button03.setText(R.string.resume_timer);
		button03.setBackgroundResource(R.drawable.image_button_orange);
		if (task!=null)
			task.cancel();
		task = null;
		Log.i("TIMER","pause");
		if (wl.isHeld())
			wl.release();
	}
	
	public void onTimerStart() {
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A timer left running keeps signalling through this screen's players; otherwise (or when a
		// recreated screen takes the timer over) they are released.
		if (task == null || isChangingConfigurations()) {
			mp1.release();
			mp2.release();
			mp3.release();
		}
	}
	
	/**
	 * Bound from the layout; the new value is read at the next tick.
	 */
	public void switchInterval(View v) {
		intervalEnabled = ((CompoundButton) v).isChecked();
    }
	
    /**
     * Also hides or shows the interval row, matching the check in onCreate.
     */
    public void switchRepeat(View v) {
		repeatEnabled = ((CompoundButton) v).isChecked();
        findViewById(R.id.interval_row).setVisibility(repeatEnabled?View.VISIBLE:View.GONE);
    }

    public void startHelpActivity(View v) {
    	Intent intent = new Intent(TimerMain.this, ManualActivity.class);
    	startActivity(intent);
    }
    public void startTrackerActivity(View v) {
    	Intent intent = new Intent(TimerMain.this, ShowExercisesListActivity.class);
    	startActivity(intent);
    }

	public void startProgramsActivity(View v) {
		Intent intent = new Intent(this, DnevnikTrenirovokActivity.class);
		startActivity(intent);
	}

	public void startTimerActivity(View v) {}

	public void startRootActivity(View v) {
		Intent intent = new Intent(this, RootActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	TextView textview = (TextView) findViewById(R.id.timer);
    	TextView textview2 = (TextView) findViewById(R.id.interval);
    	TextView textview3 = (TextView) findViewById(R.id.repeat);

    	if ((requestCode == SHOW_EDIT) && (resultCode == RESULT_OK)) {
			// Missing extras fall back to 9.
			Integer rep = data.getIntExtra("REP_0",9);

			times.setTmr_0(data.getIntExtra("TMR_0",9));
			times.setItv_0(data.getIntExtra("ITV_0",9));
			times.setRep_0(rep);
			// Applying new settings resets the counters before the labels are redrawn, and a
			// repetition count of 0 is shown as endless.
			times.reset();
			
			textview.setText(times.getTmrString());
			textview2.setText(times.getItvString());
			textview3.setText((rep == 0)? getResources().getString(R.string.endless):rep.toString());
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The action-bar up arrow enabled in onCreate behaves like the back button.
	        case android.R.id.home:
	            onBackPressed();
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}

}
