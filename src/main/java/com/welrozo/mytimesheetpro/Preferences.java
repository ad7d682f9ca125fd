/*
 * Shows the preference screen from the preferences resource and rejects non-numeric values for the
 * time and weekly work hours settings. The shared change listener tries to parse the new value as
 * a Double. On failure it shows a centred toast and returns false, so the new value is not stored.
 * The SHARED_PREF_ constants are the preference keys.
 */
package com.welrozo.mytimesheetpro;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.widget.Toast;

public class Preferences extends PreferenceActivity {
	public static final String SHARED_PREF_TIME = "time";
	public static final String SHARED_PREF_WEEK_START_DAY = "week_start_day";
	public static final String SHARED_PREF_DEFAULT_BREAK_TIME = "default_break_time";
	public static final String SHARED_PREF_WEEK_WORK_HOURS = "week_work_hours";
	
	private Preference.OnPreferenceChangeListener onPrefchange = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference,
				Object newValue) {
				boolean breturn = true;
				String tmpS = (String) newValue;
				try {
					new Double(tmpS);
				}
				catch (NumberFormatException e)
				{
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.preferences_toast_unvalid_number), Toast.LENGTH_SHORT);
				    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
					breturn = false;
				}
				return breturn;
		}

	};
	
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.layout.preferences);
        
       // Week start day and default break time get no numeric check here.
       Preference time = findPreference(SHARED_PREF_TIME);
       time.setOnPreferenceChangeListener(onPrefchange);
       
       Preference week_work_hours = findPreference(SHARED_PREF_WEEK_WORK_HOURS);
       week_work_hours.setOnPreferenceChangeListener(onPrefchange);
        
    }
}
