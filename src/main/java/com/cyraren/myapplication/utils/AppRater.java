/*
 * Asks the user to rate the app once there have been enough launches and enough time has passed.
 * onAppLaunched counts launches and stores the first launch time in the private "app_rater"
 * preferences. From the third launch on, once a day has passed since the first launch, every
 * launch shows the dialog. Choosing rate or no sets "rated", which stops all later counting and
 * prompts. "Later" changes nothing, so the dialog comes back on the next launch.
 */
package com.cyraren.myapplication.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.cyraren.myapplication.R;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 1;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    public static void onAppLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("rated", false)) {
            return;
        }

        // Increment launch counter
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
        // Zero means no time has been stored yet, so the first call records the current time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The day length is worked out in int arithmetic: 1 × 24 × 60 × 60 × 1000 = 86,400,000
            // ms. This is then added to the long first-launch timestamp.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(context);
            }
        }

        // The count and first-launch time are saved whether or not the dialog was shown.
        editor.apply();
    }

    public static void showRateDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.nav_rate_app);
        builder.setMessage(R.string.rate_app_message);

        builder.setPositiveButton(R.string.rate_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store listing through the market: URI scheme, then marks the app as
                // rated.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.cyraren.walltones.hd.wallpaper")));
                SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("rated", true);
                editor.apply();
            }
        });
        // Declining is stored the same way as rating, so the user is never asked again.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("rated", true);
                editor.apply();
            }
        });
        builder.setNeutralButton(R.string.later, null);

        builder.show();
    }
}
