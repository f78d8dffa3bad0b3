/*
 * Wraps one private SharedPreferences file, named by SHARED_PREFS, with typed save and read calls.
 * Each call looks the file up again through the stored Context. Saves commit synchronously on the
 * calling thread. Reads return a default when the key is missing: "", 0 or false for the
 * one-argument overloads, or the caller's value for the two-argument ones. A key must be read with
 * the same type it was saved with, because SharedPreferences throws ClassCastException when
 * another typed getter is used.
 */
package com.training.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

	public static final String SHARED_PREFS = "SHARED_PREFS"; // имя файла настроек общие
	
	/**
	 * Kept for the helper's whole lifetime; every method dereferences it, so it must not be null.
	 */
	private Context mContext;

	public SPHelper(Context context) {
		mContext = context;
	}
	
	public void saveToPrefsString(String _key, String _value) {
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		// Passing a null value removes the key, so a later read returns the default.
		prefsEdit.putString(_key, _value);
		// commit() blocks until the write finishes and returns whether it succeeded; that result
		// is dropped here.
		prefsEdit.commit();
	}

	public void saveToPrefsInt(String _key, int _value) {
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putInt(_key, _value);
		prefsEdit.commit();
	}

	public void saveToPrefsLong(String _key, long _value) {
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putLong(_key, _value);
		prefsEdit.commit();
	}

	public void saveToPrefsFloat(String _key, float _value) {
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putFloat(_key, _value);
		prefsEdit.commit();
	}

	public void saveToPrefsBoolean(String _key, boolean _value) {
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putBoolean(_key, _value);
		prefsEdit.commit();
	}

	public String getFromPrefsString(String _key) {
		// A missing key and a stored empty string both read as "", so callers can only test
		// isEmpty(), as GCMIntentService does for "pref.token".
		return mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(_key, "");
	}

	public String getFromPrefsString(String _key, String _default){
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(_key, _default);
	}
	
	public int getFromPrefsInt(String _key) {
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		return prefs.getInt(_key, 0);
	}
	
	public int getFromPrefsInt(String _key, int _default) {
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		return prefs.getInt(_key, _default);
	}

	public long getFromPrefsLong(String _key) {
		// A missing key reads as 0, the same as a stored 0; to tell them apart, use the
		// two-argument overload with a value that is never stored.
		return mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getLong(_key, 0);
	}

	public long getFromPrefsLong(String _key, long _default){
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		return prefs.getLong(_key, _default);
	}
	
	public float getFromPrefsFloat(String _key) {
		return mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getFloat(_key, 0);
	}

	public float getFromPrefsFloat(String _key, float _default){
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		return prefs.getFloat(_key, _default);
	}

	public boolean getFromPrefsBoolean(String _key) {
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(_key, false);
	}
	
	public boolean getFromPrefsBoolean(String _key, boolean _default){
		SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(_key, _default);
	}
	
}
