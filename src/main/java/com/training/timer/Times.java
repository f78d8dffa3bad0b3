package com.training.timer;

import java.util.Locale;

/**
 * The interval timer's settings and its running state, all in whole seconds except the
 * repetitions. The *_0 values are the settings: the work time (tmr_0), the rest time (itv_0) and
 * the number of repetitions (rep_0, 0 = endless). tmr and itv count the current work and rest
 * periods down, rep is the number of the repetition under way (from 1), and main tells whether
 * the work period (true) or the rest period (false) is running. TimerMain ticks it once a second.
 */
public class Times {

	private static final int DEFAULT_TMR = 60;
	private static final int DEFAULT_ITV = 30;
	private static final int DEFAULT_REP = 5;

	private int tmr_0 = DEFAULT_TMR;
	private int itv_0 = DEFAULT_ITV;
	private int rep_0 = DEFAULT_REP;

	private int tmr;
	private int itv;
	private int rep;
	private boolean main;

	public Times() {
		reset();
	}

	/**
	 * Back to the start: full work and rest periods, the first repetition, work running.
	 */
	public void reset() {
		tmr = tmr_0;
		itv = itv_0;
		rep = 1;
		main = true;
	}

	public boolean isMain() {
		return main;
	}

	/**
	 * Switches between the work and the rest period.
	 */
	public void turn() {
		main = !main;
	}

	/**
	 * One second of work gone; it stops at 0.
	 */
	public void tmrTick() {
		if (tmr > 0) {
			tmr--;
		}
	}

	/**
	 * One second of rest gone; it stops at 0.
	 */
	public void itvTick() {
		if (itv > 0) {
			itv--;
		}
	}

	/**
	 * The next repetition begins.
	 */
	public void repTick() {
		rep++;
	}

	public int getTmr() {
		return tmr;
	}

	public void setTmr(int tmr) {
		this.tmr = tmr;
	}

	public int getTmr_0() {
		return tmr_0;
	}

	public void setTmr_0(int tmr_0) {
		this.tmr_0 = tmr_0;
	}

	public int getItv() {
		return itv;
	}

	public void setItv(int itv) {
		this.itv = itv;
	}

	public int getItv_0() {
		return itv_0;
	}

	public void setItv_0(int itv_0) {
		this.itv_0 = itv_0;
	}

	public int getRep() {
		return rep;
	}

	public int getRep_0() {
		return rep_0;
	}

	public void setRep_0(int rep_0) {
		this.rep_0 = rep_0;
	}

	/**
	 * The countdown under way as "mm:ss": the work period's, or the rest period's while resting
	 * (TimerMain shows this in its big display on every tick).
	 */
	public String getTmrString() {
		return toString(main ? tmr : itv);
	}

	/**
	 * The rest period's length (the setting) as "mm:ss".
	 */
	public String getItvString() {
		return toString(itv_0);
	}

	private static String toString(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
