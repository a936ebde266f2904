/*
 * Downloads a photo, sets it as the device wallpaper, and schedules or cancels the periodic
 * slideshow job. getPerfectWallpaper builds a sized image URL from the photo's raw URL and the
 * display size kept in preferences. setWallpaperAsync stores the target screen and the listener,
 * then runs this AsyncTask: doInBackground loads the bitmap through Glide and applies it, and
 * onPostExecute reports the result. setWallpaper fetches over a plain HTTP connection on the
 * calling thread instead. startSlideshow and stopSlideshow toggle "auto_change_wallpaper" and
 * schedule or cancel ChangeWallpaperJobService under one fixed job id.
 */
package com.cyraren.myapplication.utils;

import android.app.WallpaperManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.services.ChangeWallpaperJobService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class WallpaperHelper extends AsyncTask<String, Integer, Boolean> {

    /**
     * Values for which; any other value takes the default branch and calls plain setBitmap.
     */
    public static final int HOME_SCREEN = 0;
    public static final int LOCK_SCREEN = 1;
    public static final int HOME_SCREEN_AND_LOCKSCREEN = 2;

    /**
     * Shared by startSlideshow and stopSlideshow so that cancel finds the job scheduled earlier;
     * scheduling again under this id replaces that job.
     */
    private static final int JOB_ID = 1123581321;

    private Context context;
    private int which;
    private OnSetWallpaperListener onSetWallpaperListener;

    public WallpaperHelper(Context context) {
        this.context = context;
    }

    /**
     * Needs API 24 because the per-screen wallpaper flags exist only from there; callers below it
     * must use the two-argument overload.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void setWallpaperAsync(Photo photo, int which, OnSetWallpaperListener onSetWallpaperListener) {
        this.which = which;
        this.onSetWallpaperListener = onSetWallpaperListener;
        // The URL is built on the calling thread and passed as the single task parameter, read as
        // url[0].
        execute(getPerfectWallpaper(photo));
    }

    public void setWallpaperAsync(Photo photo, OnSetWallpaperListener onSetWallpaperListener) {
        this.which = HOME_SCREEN_AND_LOCKSCREEN;
        this.onSetWallpaperListener = onSetWallpaperListener;
        execute(getPerfectWallpaper(photo));
    }

    /**
     * Downloads on the calling thread, so it has to be called off the main thread; IO failures are
     * logged and the wallpaper stays unchanged.
     */
    public void setWallpaper(Photo photo) {
        try {
            Bitmap bitmap = getBitmapFromURL(getPerfectWallpaper(photo));
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void startSlideshow() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("auto_change_wallpaper", true);
        editor.apply();

        // The period is stored as a string of hours; the default "2" gives 2 × 3,600,000 =
        // 7,200,000 ms, and non-numeric text throws NumberFormatException.
        long interval = Long.parseLong(preferences.getString("update_period", "2"));
        interval *= 60 * 60 * 1000;
        boolean onlyWifi = preferences.getBoolean("auto_change_on_wifi", false);
        boolean onlyWhenIdle = preferences.getBoolean("auto_change_on_device_idle", false);
        boolean onlyWhenCharging = preferences.getBoolean("auto_change_on_device_charging", false);

        ComponentName serviceName = new ComponentName(context, ChangeWallpaperJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);
        builder.setPeriodic(interval);

        // Unmetered networks are required only when the wifi-only option is set.
        if (onlyWifi) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }

        // Keeps the job scheduled across device reboots.
        builder.setPersisted(true);

        if (onlyWhenIdle) {
            builder.setRequiresDeviceIdle(true);
        }
        if (onlyWhenCharging) {
            builder.setRequiresCharging(true);
        }

        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    public void stopSlideshow() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("auto_change_wallpaper", false);
        // With the last id cleared, the next slideshow's first pick can be any photo.
        editor.remove("slideshow_last_wallpaper");
        editor.apply();

        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(JOB_ID);
    }


    @Override
    protected Boolean doInBackground(String... url) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Bitmap bitmap = null;
        try {
            // submit().get() blocks this background thread until Glide has loaded and decoded the
            // image; load failures surface as ExecutionException.
            bitmap = Glide.with(context).asBitmap().load(url[0]).submit().get();
            // Progress 1 marks that the download has finished and applying has begun.
            publishProgress(1);

            switch (which) {
                case HOME_SCREEN:
                    // Before API 24 no flag can target a single screen, so both single-screen
                    // cases fall back to plain setBitmap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        wallpaperManager.setBitmap(bitmap, null, true,
                                WallpaperManager.FLAG_SYSTEM);
                    } else {
                        wallpaperManager.setBitmap(bitmap);
                    }
                    break;
                case LOCK_SCREEN:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        wallpaperManager.setBitmap(bitmap, null, true,
                                WallpaperManager.FLAG_LOCK);
                    } else {
                        wallpaperManager.setBitmap(bitmap);
                    }
                    break;
                case HOME_SCREEN_AND_LOCKSCREEN:
                    wallpaperManager.setBitmap(bitmap);
                    break;
                default:
                    wallpaperManager.setBitmap(bitmap);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Every failure returns null, which onPostExecute treats the same as false;
            // OutOfMemoryError is caught too, since large bitmaps can exhaust memory.
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        onSetWallpaperListener.onProgressUpdate(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Without a listener the result is dropped.
        if (onSetWallpaperListener != null) {
            if (success == null) {
                onSetWallpaperListener.onError();
            } else if (success) {
                onSetWallpaperListener.onSuccess();
            } else {
                onSetWallpaperListener.onError();
            }
        }
    }


    private Bitmap getBitmapFromURL(String src) throws IOException {
        URL url = new URL(src);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();

        // The finally block closes the stream and disconnects even if decoding throws;
        // decodeStream returns null for undecodable data.
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
            connection.disconnect();
        }
    }

    public String getPerfectWallpaper(Photo photo) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Display size comes from preferences, with a default of 1080 × 1920.
        int displayWidth = preferences.getInt("display_wight_pixels", 1080);
        int displayHeight = preferences.getInt("display_height_pixels", 1920);

        // Casting to float keeps the fraction: a 4000 × 3000 photo gives 1.333, and a 1080 × 1920
        // screen gives 0.5625.
        float imageAspect = (float) photo.getWidth() / photo.getHeight();
        float screenAspect = (float) displayWidth / displayHeight;
        boolean fitScreen = preferences.getBoolean("fit_screen", true);

        String url;
        // With fit_screen on, which is the default, the URL always asks for both width and height
        // with fit=min.
        if (fitScreen) {
            url = photo.getUrls().getRaw() + "&q=85&fm=jpg&crop=entropy&w=" + displayWidth + "&h=" + displayHeight + "&fit=min";
        } else {
            // Photos wider than the screen, like 1.333 > 0.5625, request only h=1920 with fit=max;
            // taller or equal shapes use the same query as fit-screen.
            if (imageAspect > screenAspect) {
                url = photo.getUrls().getRaw() + "&q=85&fm=jpg&crop=entropy&h=" + displayHeight + "&fit=max";
            } else {
                url = photo.getUrls().getRaw() + "&q=85&fm=jpg&crop=entropy&w=" + displayWidth + "&h=" + displayHeight + "&fit=min";
            }
        }

        return url;
    }

    /**
     * AsyncTask runs onProgressUpdate and onPostExecute on the main thread, so these callbacks run
     * there.
     */
    public interface OnSetWallpaperListener {
        void onProgressUpdate(int progress);

        void onSuccess();

        void onError();
    }



}
