/*
 * Robolectric tests for the features that act on the device: the favorites and slideshow screens,
 * the settings that schedule wallpaper changes, the wallpaper job service, the preview's
 * set-wallpaper flow and the rate prompt. setUp builds a fresh MainActivity for each test and gets
 * the shared WallpaperApiServer, the default preferences and the JobScheduler. Each test seeds
 * PhotoDAO with photos fetched by latestPhotos through the Unspalsh client. It then acts through
 * views, dialogs or the job service, and checks the pending jobs, preferences, dialogs recorded by
 * ShadowDialog, started intents and the bitmaps WallpaperManager received. open and latestDialog
 * depend on the activity that setUp builds.
 */
package com.cyraren.myapplication;

import static com.cyraren.myapplication.TestSupport.find;
import static com.cyraren.myapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyraren.myapplication.activities.MainActivity;
import com.cyraren.myapplication.activities.PhotoActivity;
import com.cyraren.myapplication.activities.PhotoPreviewActivity;
import com.cyraren.myapplication.api.Unspalsh;
import com.cyraren.myapplication.api.model.Info;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.database.PhotoDAO;
import com.cyraren.myapplication.fragments.FavoriteFragment;
import com.cyraren.myapplication.fragments.SettingsFragment;
import com.cyraren.myapplication.fragments.SlideshowFragment;
import com.cyraren.myapplication.services.ChangeWallpaperJobService;
import com.cyraren.myapplication.utils.AppRater;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.WallpaperApiServer;

/**
 * The jobs that work on the device itself: favorites, slideshow, settings, wallpaper, rating.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * The instance from WallpaperApiServer.shared(), kept so the job-service test can stop it to
     * force a failed download and start it again afterwards.
     */
    private WallpaperApiServer server;
    private MainActivity activity;
    private PhotoDAO photoDAO;
    private SharedPreferences preferences;
    /**
     * Pending jobs here are how the tests observe whether a slideshow is running: one job while it
     * runs, none once it stops.
     */
    private JobScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        server = WallpaperApiServer.shared();
        // setup() runs the activity through create, start and resume, so nav_view and the fragment
        // container exist before open taps the drawer.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        photoDAO = new PhotoDAO(activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** The first page of the latest photos, as the API stand-in answers it. */
    private static List<Photo> latestPhotos() throws Exception {
        // Final so the anonymous listener can add to it; the listener appends the whole first page
        // on success.
        final List<Photo> photos = new ArrayList<>();
        Unspalsh.getLatestPhotos(1, new Unspalsh.ResponseListener<Photo>() {
            @Override
            public void onResponse(Info info, List<Photo> list) {
                photos.addAll(list);
            }

            // An error adds nothing, so the list stays empty and the waitFor below never sees its
            // condition met.
            @Override
            public void onError() {
            }
        });
        // Blocks until onResponse has filled the list, because the callback is not assumed to run
        // before getLatestPhotos returns; returning early would hand callers an empty list and
        // make get(3) throw.
        waitFor(() -> !photos.isEmpty());
        return photos;
    }

    /**
     * Selects a drawer item by its menu id (flag 0), then runs pending main-looper work with idle
     * so the fragment transaction commits. Only then does it look up the fragment of the requested
     * type.
     */
    private <T extends android.support.v4.app.Fragment> T open(int item, Class<T> type) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestSupport.idle();
        return find(activity, type);
    }

    /**
     * Only valid right after an action that showed a support AlertDialog; any other dialog type
     * makes the cast throw.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void favoritesListLikedPhotosNewestFirstWithEmptyStateAndRefresh() throws Exception {
        // With an empty database the favorites screen starts in its empty state, showing the
        // no-favorites message.
        FavoriteFragment favorites = open(R.id.nav_favorites, FavoriteFragment.class);
        View errorContainer = favorites.getView().findViewById(R.id.error_container);
        assertEquals(View.VISIBLE, errorContainer.getVisibility());
        assertEquals(activity.getString(R.string.error_no_favorites),
                ((TextView) favorites.getView().findViewById(R.id.error_description)).getText().toString());

        List<Photo> photos = latestPhotos();
        // Photo 3 is liked before photo 1, so the newest-first order must put photo 1 on top.
        photoDAO.like(photos.get(3));
        photoDAO.like(photos.get(1));
        // onRefresh is called directly to reload from PhotoDAO, instead of reopening the fragment.
        favorites.onRefresh();
        // Reads the list the fragment keeps under the name "photos", so order can be checked on
        // Photo objects rather than on views.
        List<Photo> shown = TestSupport.items(favorites, "photos");
        assertEquals(2, shown.size());
        assertEquals(photos.get(1).getId(), shown.get(0).getId());
        assertEquals(View.GONE, errorContainer.getVisibility());
        assertEquals(2, ((RecyclerView) favorites.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void slideshowScreenStartsStopsOpensAndDeletesPhotos() throws Exception {
        // The slideshow screen starts empty, so the first Start tap must be refused with a dialog
        // and schedule no job.
        SlideshowFragment slideshow = open(R.id.nav_slideshow, SlideshowFragment.class);
        assertEquals(View.VISIBLE, slideshow.getView().findViewById(R.id.error_container).getVisibility());
        Button start = slideshow.getView().findViewById(R.id.start_slideshow_button);
        start.performClick();
        assertEquals(activity.getString(R.string.error_not_enough_slideshow_photos),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        // Two photos are the least the start button accepts; with them each tap toggles the button
        // label and adds or cancels the one pending job.
        List<Photo> photos = latestPhotos();
        photoDAO.addToSlideshow(photos.get(0));
        photoDAO.addToSlideshow(photos.get(1));
        slideshow.onRefresh();
        start.performClick();
        assertEquals("Stop slideshow", start.getText().toString());
        assertEquals(1, scheduler.getAllPendingJobs().size());
        start.performClick();
        assertEquals("Start slideshow", start.getText().toString());
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        // Starts the slideshow a third time, so the delete further down can show that a running
        // slideshow stops.
        start.performClick();

        RecyclerView grid = slideshow.getView().findViewById(R.id.recycler_view);
        TestSupport.idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        TestSupport.tapBeforeLayout(grid, 1);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric records the started intent instead of launching it; this pops the intent the
        // tap on row 1 fired.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(photos.get(1).getId(), ((Photo) intent.getSerializableExtra("photo")).getId());

        // Deleting one of two after the confirm stops the running slideshow.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Confirms the delete dialog opened by the long click on row 0.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // One photo remains, which is below the two a slideshow needs, so the button resets and
        // the job is cancelled.
        assertEquals(1, photoDAO.getSlideshowPhotos().size());
        assertEquals(photos.get(1).getId(), photoDAO.getSlideshowPhotos().get(0).getId());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Start slideshow", start.getText().toString());
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void settingsScheduleTheChangeWithItsConditionsAndPeriod() throws Exception {
        // Row 0 is tapped before any slideshow photo exists, so turning auto change on is refused
        // with a dialog and nothing is scheduled.
        SettingsFragment settings = open(R.id.nav_settings, SettingsFragment.class);
        RecyclerView list = settings.getListView();
        TestSupport.idle();
        // The rows: auto change, Wi-Fi, idle, charging, update period, fit screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotNull(latestDialog());
        assertFalse(preferences.getBoolean("auto_change_wallpaper", false));
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        List<Photo> photos = latestPhotos();
        photoDAO.addToSlideshow(photos.get(0));
        photoDAO.addToSlideshow(photos.get(1));
        // With two slideshow photos the same tap turns auto change on and schedules the job with
        // its defaults.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        assertTrue(preferences.getBoolean("auto_change_wallpaper", false));
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // Default period of 2 hours: 2 × 3,600,000 = 7,200,000 ms. Network type ANY means
        // Wi-Fi-only is off.
        assertEquals(2 * 60 * 60 * 1000, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        // Rows 1 to 3 toggle Wi-Fi only, idle and charging, each rescheduling the job with the new
        // constraint.
        for (int row = 1; row <= 3; row++) {
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            TestSupport.idle();
        }
        // Fetched again because the JobInfo read earlier describes the job as it was before the
        // three toggles.
        job = scheduler.getAllPendingJobs().get(0);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        assertTrue(job.isRequireDeviceIdle());
        assertTrue(job.isRequireCharging());

        android.support.v7.preference.Preference period = settings.findPreference("update_period");
        assertEquals("Change every 2 hours", period.getSummary().toString());
        // callChangeListener returns true when the listener accepts "6". The summary then reads 6
        // hours and the job interval becomes 6 × 3,600,000 = 21,600,000 ms.
        assertTrue(period.callChangeListener("6"));
        assertEquals("Change every 6 hours", period.getSummary().toString());
        assertEquals(6 * 60 * 60 * 1000, scheduler.getAllPendingJobs().get(0).getIntervalMillis());

        // Tapping auto change off again cancels the job.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void scheduledChangeSetsAnotherSlideshowPhotoAndAsksAgainOnFailure() throws Exception {
        // With no slideshow photos, onStartJob returns false: there is no work and nothing to wait
        // for. A null JobParameters is passed throughout.
        assertFalse(Robolectric.setupService(ChangeWallpaperJobService.class).onStartJob(null));
        List<Photo> photos = latestPhotos();
        photoDAO.addToSlideshow(photos.get(0));
        photoDAO.addToSlideshow(photos.get(1));
        // Marks photo 0 as the current wallpaper, so the service must pick the other photo, photo
        // 1.
        preferences.edit().putString("slideshow_last_wallpaper", photos.get(0).getId()).apply();

        ChangeWallpaperJobService service = Robolectric.setupService(ChangeWallpaperJobService.class);
        // True means the change goes on in the background; the test waits until the shadow reports
        // jobFinished.
        assertTrue(service.onStartJob(null));
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertEquals(photos.get(1).getId(), preferences.getString("slideshow_last_wallpaper", null));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The system wallpaper is scaled to the display width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());

        // With the server stopped, the download fails. The job must then ask to be rescheduled and
        // leave the last wallpaper id unchanged.
        server.stop();
        try {
            ChangeWallpaperJobService failing = Robolectric.setupService(ChangeWallpaperJobService.class);
            failing.onStartJob(null);
            waitFor(() -> shadowOf(failing).getIsJobFinished());
            assertTrue(shadowOf(failing).getIsRescheduleNeeded());
            assertEquals(photos.get(1).getId(), preferences.getString("slideshow_last_wallpaper", null));
        } finally {
            // Restarted in finally, so a failed assertion cannot leave the shared server down for
            // later tests.
            server.start();
        }
    }

    @Test
    public void previewSetsThePhotoOnTheChosenScreenAtTheStoredSize() throws Exception {
        Photo photo = latestPhotos().get(0);
        // The preview reads the stored screen size under these keys, including the "wight"
        // spelling; 720×1280 is what the lock-screen bitmap must match.
        preferences.edit().putInt("display_wight_pixels", 720).putInt("display_height_pixels", 1280).apply();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent(activity, PhotoPreviewActivity.class).putExtra("photo", photo)).setup().get();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(preview);

        // Choice 1 sets only the lock screen, so the system bitmap stays null.
        chooseScreen(preview, 1);
        // Also waits for the set button to be enabled, so the next chooseScreen tap does not land
        // while it is off.
        waitFor(() -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK) != null
                && preview.findViewById(R.id.set_wallpaper_button).isEnabled());
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(720, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK).getWidth());
        assertEquals(1280, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK).getHeight());

        // Without fit screen a photo wider than the screen keeps its shape at the screen's height.
        preferences.edit().putBoolean("fit_screen", false).apply();
        chooseScreen(preview, 0);
        waitFor(() -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap home = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(1280, home.getHeight());
        // The height is fixed to 1280 and the width keeps the photo's ratio. For example, a
        // 6000×4000 photo gives round(1280 × 6000 / 4000) = 1920. The float multiply comes first,
        // so the division is not truncated.
        assertEquals(Math.round(1280f * photo.getWidth() / photo.getHeight()), home.getWidth());
    }

    /**
     * Taps the set button, then clicks entry "which" in the choice dialog's list; the test uses 0
     * for home and 1 for lock. The position and id passed are both "which". idle lets the click's
     * work start before the caller waits on it.
     */
    private static void chooseScreen(PhotoPreviewActivity preview, int which) {
        preview.findViewById(R.id.set_wallpaper_button).performClick();
        ListView targets = latestDialog().getListView();
        targets.performItemClick(targets.getAdapter().getView(which, null, targets), which, which);
        TestSupport.idle();
    }

    @Test
    public void ratePromptWaitsForTheThirdLaunchAndADayAndObeysItsButtons() {
        // The counters live in the "app_rater" preferences file, not the default one.
        SharedPreferences rater = activity.getSharedPreferences("app_rater", 0);
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppRater.onAppLaunched(activity);
        AppRater.onAppLaunched(activity);
        // Two calls here reach 3, so one launch was already counted before them. Three launches
        // alone do not show the prompt, because less than a day has passed.
        assertEquals(3, rater.getLong("launch_count", 0));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Moves the first launch back 25 hours (90,000,000 ms), past the one-day wait, so the next
        // launch shows the prompt.
        rater.edit().putLong("date_first_launch", System.currentTimeMillis() - 25 * 60 * 60 * 1000).apply();
        AppRater.onAppLaunched(activity);
        // Neutral (later) closes the prompt without setting "rated", so the following launch shows
        // it again.
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertFalse(rater.getBoolean("rated", false));
        AppRater.onAppLaunched(activity);
        // Negative sets "rated", after which launches show no prompt.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(rater.getBoolean("rated", false));
        AppRater.onAppLaunched(activity);
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        // Only two prompts were shown. The count stops at 5 because the launch after "rated" was
        // set adds nothing.
        assertEquals(5, rater.getLong("launch_count", 0));

        // showRateDialog shows the prompt regardless of the counters. Its positive button starts
        // an intent whose URI uses the market scheme.
        AppRater.showRateDialog(activity);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }
}
