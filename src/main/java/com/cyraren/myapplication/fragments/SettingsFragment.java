/*
 * Preference screen for the automatic wallpaper slideshow. On view creation it sets the activity
 * toolbar and hides the tabs, shows the update period in its summary, and listens to the slideshow
 * switch, its three condition switches and the period. Each change starts, stops or restarts the
 * slideshow through WallpaperHelper. Turning the slideshow on is refused with a dialog unless the
 * PhotoDAO holds at least two slideshow photos.
 */
package com.cyraren.myapplication.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyraren.myapplication.R;
import com.cyraren.myapplication.database.PhotoDAO;
import com.cyraren.myapplication.utils.WallpaperHelper;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener{

	public static Fragment newInstance(){
		return new SettingsFragment();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey){
		addPreferencesFromResource(R.xml.preference);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
		AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
		toolbar.setLayoutParams(layoutParams);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_settings);
		TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
		tabLayout.setVisibility(View.GONE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// findPreference works before super.onCreateView because the preferences were added in
		// onCreatePreferences, which the base class runs earlier, during onCreate.
		Preference updatePeriodPreference = findPreference("update_period");
		// The period is stored as a string; with nothing saved it counts as 2, giving the summary
		// text followed by the plural form for 2 hours.
		int hours = Integer.parseInt(sharedPreferences.getString("update_period", "2"));
		updatePeriodPreference.setSummary(getString(R.string.update_period_summary) + " " + getResources().getQuantityString(R.plurals.hours, hours, hours));
		findPreference("auto_change_wallpaper").setOnPreferenceChangeListener(this);
		findPreference("auto_change_on_wifi").setOnPreferenceChangeListener(this);
		findPreference("auto_change_on_device_idle").setOnPreferenceChangeListener(this);
		findPreference("auto_change_on_device_charging").setOnPreferenceChangeListener(this);
		findPreference("update_period").setOnPreferenceChangeListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue){
		// Returning true lets the preference save newValue; returning false keeps the old value
		// shown and stored.
		switch(preference.getKey()){
			case "auto_change_wallpaper":
				boolean changeWallpaper = (boolean) newValue;
				if(changeWallpaper){
					PhotoDAO photoDAO = new PhotoDAO(getContext());
					// Two or more slideshow photos start the slideshow at once; with 0 or 1 the
					// dialog explains why, and the false result keeps the switch off.
					if(photoDAO.getSlideshowPhotos().size() >= 2){
						new WallpaperHelper(getContext()).startSlideshow();
					}else{
						AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
						dialog.setTitle(R.string.auto_change_wallpaper_title);
						dialog.setMessage(R.string.error_not_enough_slideshow_photos);
						dialog.setPositiveButton(R.string.ok, null);
						dialog.show();
						return false;
					}
				}else{
					new WallpaperHelper(getContext()).stopSlideshow();
				}
				return true;
			case "auto_change_on_wifi":
			case "auto_change_on_device_idle":
			case "auto_change_on_device_charging":
				// A changed condition takes effect by stopping and then restarting the slideshow.
				// This runs before the new value is saved, so it is stored first for
				// startSlideshow to read.
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(preference.getKey(), (boolean) newValue).apply();
				WallpaperHelper wallpaperHelper = new WallpaperHelper(getContext());
				wallpaperHelper.stopSlideshow();
				wallpaperHelper.startSlideshow();
				return true;
			case "update_period":
				// The list preference hands its value as a string, such as "6", which is parsed
				// here for the plural summary.
				int hours = Integer.parseInt((String) newValue);
				preference.setSummary(getString(R.string.update_period_summary) + " " + getResources().getQuantityString(R.plurals.hours, hours, hours));
				// The slideshow restarts with the new period, stored first as above.
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("update_period", (String) newValue).apply();
				new WallpaperHelper(getContext()).stopSlideshow();
				new WallpaperHelper(getContext()).startSlideshow();
				return true;
		}
		// Any other key is refused, though only the five keys above are given this listener.
		return false;
	}
}
