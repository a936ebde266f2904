/*
 * Builds the launcher screen: a toolbar wired to a drawer toggle, and a navigation drawer whose
 * selections swap fragments into one container. On create it also stores the display width and
 * height in the default shared preferences. It builds and loads an interstitial ad and passes it
 * to Application, shows the home fragment only on first creation, and reports the launch to
 * AppRater. A back press first closes an open drawer and only then leaves the activity.
 */
package com.cyraren.myapplication.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.cyraren.myapplication.Application;
import com.cyraren.myapplication.R;
import com.cyraren.myapplication.fragments.FavoriteFragment;
import com.cyraren.myapplication.fragments.MainFragment;
import com.cyraren.myapplication.fragments.SettingsFragment;
import com.cyraren.myapplication.fragments.SlideshowFragment;
import com.cyraren.myapplication.fragments.UsersFragment;
import com.cyraren.myapplication.utils.AppRater;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Launcher screen: the shared toolbar and tab strip, a navigation drawer, and a container that
 * holds the screen chosen in the drawer.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Shared by navigation selections and back presses, which both need to close the drawer.
     */
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the toolbar and opens or closes the drawer; syncState
        // makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // WallpaperHelper.getPerfectWallpaper asks for images of this size.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // This runs on every create, so after a rotation the stored values become the new
        // orientation's width and height; apply writes them without blocking the main thread.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("display_wight_pixels", displayMetrics.widthPixels)
                .putInt("display_height_pixels", displayMetrics.heightPixels)
                .apply();

        // Each create builds a new interstitial ad, starts loading it and passes it to
        // Application.setInterstitialAd.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        Application.setInterstitialAd(interstitialAd);

        // On recreation the fragment manager restores the fragment that was showing, so adding the
        // home fragment again would throw away the user's choice.
        if (savedInstanceState == null) {
            showFragment(MainFragment.newInstance());
            navigationView.setCheckedItem(R.id.nav_home);
        }

        AppRater.onAppLaunched(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed before the switch, so it closes for every item, including the rate
        // item and unknown ids.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(MainFragment.newInstance());
                return true;
            case R.id.nav_favorites:
                showFragment(FavoriteFragment.newInstance());
                return true;
            case R.id.nav_artists:
                showFragment(UsersFragment.newInstance());
                return true;
            case R.id.nav_slideshow:
                showFragment(SlideshowFragment.newInstance());
                return true;
            case R.id.nav_settings:
                showFragment(SettingsFragment.newInstance());
                return true;
            // Rating only opens a dialog and leaves the screen as it is; returning false keeps the
            // drawer from marking this item as checked.
            case R.id.nav_rate_app:
                AppRater.showRateDialog(this);
                return false;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * replace removes whatever fragment the container held. The transaction is not added to the
     * back stack, so back leaves the activity instead of returning to the previous drawer screen.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
