/*
 * Shows the app's unit and time-format settings as list preferences, each with its stored value as
 * its summary, and copies every change into WeatherModel's static flags. onResume fills the
 * summaries from the stored values and registers for change callbacks, which onPause removes, so
 * changes are handled only between those two calls. Each change also marks every location slot as
 * having changed units and sets a flag so that onDestroy saves the settings through WeatherModel
 * once.
 */
package com.galnodex.weatherwearfree;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set by any preference change and read in onDestroy, so settings are saved only when the user
	 * changed something during this visit.
	 */
	private boolean needsSaving;
	private ListPreference mListDegrees;
	private ListPreference mListWindSpeed;
	private ListPreference mListWindDirection;
	private ListPreference mListRainfall;
	private ListPreference mListPressure;
	private ListPreference mListTimeFormat;
	
    public static final String KEY_LIST_PREFERENCE = "list_preference";
    
    public Preferences() {
    	needsSaving = false;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // With readAgain false, defaults from the XML are written only for keys never set before,
        // so stored choices are kept; this runs before the screen is built from the same resource.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // portrait only
	    addPreferencesFromResource(R.xml.prefs);
		// These keys must match the ones in R.xml.prefs, otherwise findPreference returns null and
		// the setSummary calls in onResume fail.
		mListDegrees = (ListPreference) getPreferenceScreen().findPreference("Degrees");
		mListWindSpeed = (ListPreference) getPreferenceScreen().findPreference("WindSpeed");
		mListWindDirection = (ListPreference) getPreferenceScreen().findPreference("WindDirection");
		mListRainfall = (ListPreference) getPreferenceScreen().findPreference("Rainfall");
		mListPressure = (ListPreference) getPreferenceScreen().findPreference("Pressure");
		mListTimeFormat = (ListPreference) getPreferenceScreen().findPreference("TimeFormat");
	}
	   
	@Override
	protected void onResume() {
		super.onResume();
		// Reads through the default preferences of WeatherModel.parent rather than the screen's
		// own; each fallback string shows only when its key is absent.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(WeatherModel.parent);
		String T;
		T = sharedPreferences.getString("Degrees", "Farenheit");
		mListDegrees.setSummary(T);
		T = sharedPreferences.getString("WindSpeed", "Kilometers per hour");
		mListWindSpeed.setSummary(T);
		T = sharedPreferences.getString("WindDirection", "Degrees");
		mListWindDirection.setSummary(T);
		T = sharedPreferences.getString("Rainfall", "Millimetres");
		mListRainfall.setSummary(T);
		T = sharedPreferences.getString("Pressure", "hPa");
		mListPressure.setSummary(T);
		T = sharedPreferences.getString("TimeFormat", "24 hour");
		mListTimeFormat.setSummary(T);
		// Registered here and removed in onPause, so the two calls must stay paired across every
		// resume and pause.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	   
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	   
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    findPreference(key);
		int i;

		// Each branch refreshes that list's summary and sets one flag by exact string match; for
		// example a stored Pressure of "hPa" gives isMB true, and any other stored value gives
		// false.
		if (key.equals("Degrees")) {
			String Degrees = sharedPreferences.getString("Degrees", "Farenheit");
			mListDegrees.setSummary(Degrees);
			WeatherModel.isCentigrade = (Degrees.compareTo("Centigrade") == 0) ? true : false;
		} else if (key.equals("WindSpeed")) {
			String WindSpeed = sharedPreferences.getString("WindSpeed", "Kilometers per hour");
			mListWindSpeed.setSummary(WindSpeed);
			WeatherModel.isMPH = (WindSpeed.compareTo("Miles per hour") == 0) ? true : false;
		} else if (key.equals("WindDirection")) {
			String WindDirection = sharedPreferences.getString("WindDirection", "Compass pionts");
			mListWindDirection.setSummary(WindDirection);
			WeatherModel.is16Point = (WindDirection.compareTo("Compass points") == 0) ? true : false;
		} else if (key.equals("Rainfall")) {
			String Rainfall = sharedPreferences.getString("Rainfall", "Millimetres");
			mListRainfall.setSummary(Rainfall);
			WeatherModel.isInches = (Rainfall.compareTo("Inches") == 0) ? true : false;
		} else if (key.equals("Pressure")) {
			String Pressure = sharedPreferences.getString("Pressure", "hPa");
			mListPressure.setSummary(Pressure);
			WeatherModel.isMB = (Pressure.compareTo("hPa") == 0) ? true : false;
		} else if (key.equals("TimeFormat")) {
			String TimeFormat = sharedPreferences.getString("TimeFormat", "24 hour");
			mListTimeFormat.setSummary(TimeFormat);
			WeatherModel.is24Hour = (TimeFormat.compareTo("24 hour") == 0) ? true : false;
		}
		// This runs for every key, TimeFormat included.
		for (i = 0; i < WeatherModel.MAX_POSSIBLE_LOCATIONS; i++) { // flag every unit-dependent entry as changed
			// Every slot below MAX_POSSIBLE_LOCATIONS is marked, whether or not a location
			// occupies it.
			WeatherModel.changedUnits[i] = true;
		}
		needsSaving = true;
	}
	
	@Override
	protected void onDestroy() {
		// Saving happens before super.onDestroy and only once per visit, however many preferences
		// changed.
		if (needsSaving)
			WeatherModel.saveSettings();
		super.onDestroy();
	}
}
