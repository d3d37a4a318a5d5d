/*
 * Shows the preferences from pref_setting and refreshes the app widgets whenever the widget
 * preference changes.
 */
package com.fenrivel.smokingmanagement;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.fenrivel.smokingmanagement.util.SmokingTracker;

public class SettingsFragment extends PreferenceFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_setting);

        Preference preference=getPreferenceScreen().findPreference("pref_process_on_widget");

        // This only enables the preference when tracking is active; otherwise its enabled state is
        // whatever the XML declares.
        if(SmokingTracker.isActive())
            preference.setEnabled(true);

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SmokingTracker.updateWidgets(getActivity());
                // Returning true lets the new value be saved.
                return true;
            }
        });
    }
}
