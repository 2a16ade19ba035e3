/*
 * Shows the switches from R.xml.settings. The preferences name is set before they are added, so
 * the switches read and write the file that the engine listens to.
 */
package uistore.fieldsystem.beach_time;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, named in xml/wallpaper.xml: one switch for each group that
 * ActionEngine drops or reloads, kept in the preferences named Action.SHARED_PREFS_NAME.
 */
public class ActionSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(Action.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
