/*
 * Launches the main activity under Robolectric against the shared loopback wallpaper server,
 * checks the home screen, then taps each drawer item in turn. After each tap it checks which
 * fragment fills the container and whether the tab strip shows. The looper is idled after launch
 * and after each tap so pending work lands before the asserts.
 */
package com.cyraren.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.View;

import com.cyraren.myapplication.activities.MainActivity;
import com.cyraren.myapplication.fragments.FavoriteFragment;
import com.cyraren.myapplication.fragments.MainFragment;
import com.cyraren.myapplication.fragments.SettingsFragment;
import com.cyraren.myapplication.fragments.SlideshowFragment;
import com.cyraren.myapplication.fragments.UsersFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.WallpaperApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Starting the shared server first sets its URL as a system property before MainActivity
        // is built, so the app's requests go to the loopback server.
        WallpaperApiServer.shared();
    }

    @Test
    public void launcherShowsHomeTabsAndDrawerItemsBringTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Categories", tabs.getTabAt(0).getText().toString());
        assertTrue(current(activity) instanceof MainFragment);
        // Launching must store the screen width in the default preferences under this key as
        // spelled; a missing entry reads as 0 and fails.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                PreferenceManager.getDefaultSharedPreferences(activity).getInt("display_wight_pixels", 0));

        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // items and screens are parallel, so tapping items[i] must show an instance of screens[i].
        // Home comes last, at index 4, the only step where the tabs must be VISIBLE.
        int[] items = {R.id.nav_favorites, R.id.nav_artists, R.id.nav_slideshow, R.id.nav_settings, R.id.nav_home};
        Class<?>[] screens = {FavoriteFragment.class, UsersFragment.class, SlideshowFragment.class, SettingsFragment.class, MainFragment.class};
        for (int i = 0; i < items.length; i++) {
            navigationView.getMenu().performIdentifierAction(items[i], 0);
            TestSupport.idle();
            assertTrue(screens[i].isInstance(current(activity)));
            assertEquals(i == 4 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        }
        // Rate app opens a dialog, not a fragment, and no idle runs before the assert, so the tap
        // must show the dialog at once.
        navigationView.getMenu().performIdentifierAction(R.id.nav_rate_app, 0);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
