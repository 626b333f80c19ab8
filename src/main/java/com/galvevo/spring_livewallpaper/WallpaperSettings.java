/*
 * Shows the wallpapersettings preference resource, stored in the shared preferences file named by
 * Wallpaper.SHARED_PREFS_NAME, which is set before the resource is loaded.
 */
package com.galvevo.spring_livewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(Wallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.wallpapersettings);
	}
}
