/*
 * Runs as a scheduled job that sets a random slideshow photo as the wallpaper. onStartJob loads
 * the slideshow photos from PhotoDAO. It picks one whose id differs from the id stored under
 * "slideshow_last_wallpaper" in the default preferences, then hands it to WallpaperHelper. The
 * helper applies the photo on a background thread. On success the callback records the photo's id
 * and ends the job; on error it ends the job and asks for a retry.
 */
package com.cyraren.myapplication.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.database.PhotoDAO;
import com.cyraren.myapplication.utils.WallpaperHelper;

import java.util.List;
import java.util.Random;

public class ChangeWallpaperJobService extends JobService {

    /**
     * Set in onStartJob and read later by the success callback, which runs after onStartJob has
     * returned.
     */
    private Photo wallpaper;

    @Override
    public boolean onStartJob(final JobParameters params) {
        // With no slideshow photo there is nothing to set, and the job ends at once.
        List<Photo> photos = new PhotoDAO(this).getSlideshowPhotos();
        if (photos.isEmpty()) {
            return false;
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lastWallpaperId = preferences.getString("slideshow_last_wallpaper", "");
        Random random = new Random();

        // Pick a random photo that differs from the last one, if there is a choice
        do {
            // With a single photo the loop runs once, even if that photo was the last wallpaper;
            // with more photos it redraws until the id differs.
            wallpaper = photos.get(random.nextInt(photos.size()));
        } while (photos.size() > 1 && wallpaper.getId().equals(lastWallpaperId));

        WallpaperHelper helper = new WallpaperHelper(this);
        // The two-argument overload targets both the home and the lock screen.
        helper.setWallpaperAsync(wallpaper, new WallpaperHelper.OnSetWallpaperListener() {
            @Override
            public void onProgressUpdate(int progress) {

            }

            @Override
            public void onSuccess() {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("slideshow_last_wallpaper", wallpaper.getId());
                editor.apply();
                // False here means the run succeeded and needs no reschedule.
                jobFinished(params, false);
            }

            @Override
            public void onError() {
                // True asks the scheduler to retry this run.
                jobFinished(params, true);
            }
        });


        // True tells the system that work goes on in the background until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // True asks for the job to be rescheduled if it is stopped before it finishes.
        return true;
    }


}
