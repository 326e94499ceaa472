/*
 * Inflates the preference screen from the preferences XML; chosen values go to the default shared
 * preferences, where the wallpaper engine reads them.
 */
package com.jacal.video.tropicalrain;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user choose how the live wallpaper scales its video (pref_scaling_mode).
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
