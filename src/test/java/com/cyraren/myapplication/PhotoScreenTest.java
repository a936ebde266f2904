/*
 * Robolectric tests for the latest-photos list and the photo screen, with data from
 * WallpaperApiServer. setUp switches MainActivity's ViewPager to LatestPhotosFragment and waits
 * for its list. openPhoto replays the intent a row tap records into a real PhotoActivity, so each
 * screen is opened with the same Photo the list holds. The tests check author details and "more
 * by" photos, likes mirrored between a row and the screen through PhotoDAO, slideshow membership
 * and its job, the terms-then-permission download flow, and an interstitial dialog on every fifth
 * open.
 */
package com.cyraren.myapplication;

import static com.cyraren.myapplication.TestSupport.find;
import static com.cyraren.myapplication.TestSupport.waitFor;
import static com.cyraren.myapplication.TestSupport.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.myapplication.activities.MainActivity;
import com.cyraren.myapplication.activities.PhotoActivity;
import com.cyraren.myapplication.activities.UserActivity;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.api.model.User;
import com.cyraren.myapplication.database.PhotoDAO;
import com.cyraren.myapplication.fragments.LatestPhotosFragment;
import com.cyraren.myapplication.utils.WallpaperHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.WallpaperApiServer;

/**
 * The photo screen and the photo rows of the latest tab, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {

    private MainActivity activity;
    private RecyclerView list;
    private PhotoDAO photoDAO;

    @Before
    public void setUp() throws Exception {
        // Called for its effect of having the server running; the instance is not needed here.
        WallpaperApiServer.shared();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> find(activity, LatestPhotosFragment.class) != null);
        list = waitForList(find(activity, LatestPhotosFragment.class));
        photoDAO = new PhotoDAO(activity);
    }

    /** Taps a row of the latest photos: the first is p36 by Ivan Petrov, with no description. */
    private PhotoActivity openPhoto(int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list scrolls
        // and idles first.
        list.scrollToPosition(position);
        TestSupport.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric only records the started intent; building PhotoActivity from it runs the
        // screen with the Photo extra the row put in.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    private PhotoActivity openFirstPhoto() {
        return openPhoto(0);
    }

    /**
     * Returns the resource id the like button's drawable was created from, which tells the filled
     * heart from the border heart.
     */
    private static int heart(View likeButton) {
        return shadowOf(((ImageView) likeButton).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoScreenShowsThePhotoItsAuthorAndMoreByTheAuthor() throws Exception {
        TestSupport.tapBeforeLayout(list, 0);
        PhotoActivity photoActivity = openFirstPhoto();
        // Row 0 is p36, whose photo has no description and whose author has no bio, so both views
        // are hidden.
        Photo photo = (Photo) photoActivity.getIntent().getSerializableExtra("photo");
        assertEquals("p36", photo.getId());
        assertEquals(photo.getLikes() + " likes", text(photoActivity, R.id.likes));
        assertEquals(View.GONE, photoActivity.findViewById(R.id.description).getVisibility());
        assertEquals("Ivan Petrov", text(photoActivity, R.id.user_name));
        assertEquals("Sofia, Bulgaria", text(photoActivity, R.id.photo_location));
        assertEquals(View.GONE, photoActivity.findViewById(R.id.user_bio).getVisibility());
        RecyclerView userPhotos = photoActivity.findViewById(R.id.user_photos);
        waitFor(() -> userPhotos.getVisibility() == View.VISIBLE);
        assertEquals("More by ivan", text(photoActivity, R.id.more_by));
        // The author has two other photos, too few for the "show more" button.
        assertEquals(2, userPhotos.getAdapter().getItemCount());
        assertEquals(View.GONE, photoActivity.findViewById(R.id.show_more_button).getVisibility());

        // Ann Lee has twelve photos: nine others on the first page, four in the grid, "show more".
        photoActivity = openPhoto(3);
        assertEquals("A red flower in spring", text(photoActivity, R.id.description));
        assertEquals("Cold light and long shadows.", text(photoActivity, R.id.user_bio));
        RecyclerView annPhotos = photoActivity.findViewById(R.id.user_photos);
        waitFor(() -> annPhotos.getVisibility() == View.VISIBLE);
        assertEquals(4, annPhotos.getAdapter().getItemCount());
        // The activity keeps all nine other photos while its grid shows four; the button opens
        // UserActivity for user u1.
        List<Photo> others = TestSupport.items(photoActivity, "userPhotos");
        assertEquals(9, others.size());
        photoActivity.findViewById(R.id.show_more_button).performClick();
        Intent intent = shadowOf(photoActivity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u1", ((User) intent.getSerializableExtra("user")).getId());
    }

    private static String text(PhotoActivity photoActivity, int id) {
        return ((TextView) photoActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void likeAndUnlikeFromARowAndFromThePhotoScreen() throws Exception {
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView likes = row.findViewById(R.id.likes);
        String before = likes.getText().toString();
        // The row text reads "N likes", so the number before the first space is the count.
        int count = Integer.parseInt(before.split(" ")[0]);
        row.findViewById(R.id.like_button).performClick();
        // The tap updates the count and the heart at once and stores the photo in PhotoDAO.
        assertEquals((count + 1) + " likes", likes.getText().toString());
        assertEquals(R.drawable.ic_favorite_black_24dp, heart(row.findViewById(R.id.like_button)));
        assertEquals(1, photoDAO.getLikedPhotos().size());
        assertEquals("p36", photoDAO.getLikedPhotos().get(0).getId());

        // The photo screen opens liked, and unliking there removes the row.
        PhotoActivity photoActivity = openFirstPhoto();
        TextView screenLikes = photoActivity.findViewById(R.id.likes);
        assertEquals((count + 1) + " likes", screenLikes.getText().toString());
        photoActivity.findViewById(R.id.like_button).performClick();
        assertEquals(before, screenLikes.getText().toString());
        assertEquals(R.drawable.ic_favorite_border_black_24dp, heart(photoActivity.findViewById(R.id.like_button)));
        // Unliking on the screen restores the original text and removes the only liked row; liking
        // again adds it back.
        assertTrue(photoDAO.getLikedPhotos().isEmpty());
        photoActivity.findViewById(R.id.like_button).performClick();
        assertEquals(1, photoDAO.getLikedPhotos().size());
    }

    @Test
    public void slideshowAddAndRemoveFromThePhotoScreenStopsTheSlideshowUnderTwo() throws Exception {
        PhotoActivity photoActivity = openFirstPhoto();
        Photo photo = (Photo) photoActivity.getIntent().getSerializableExtra("photo");
        Button button = photoActivity.findViewById(R.id.add_to_playlist_button);
        assertEquals("Add to slideshow", button.getText().toString());
        button.performClick();
        assertEquals("Remove from slideshow", button.getText().toString());
        assertTrue(photoDAO.isInSlideshow(photo));

        // A second photo from the fragment's list gives the slideshow the two it needs before
        // WallpaperHelper starts the job.
        Photo other = TestSupport.<Photo>items(find(activity, LatestPhotosFragment.class), "photos").get(1);
        photoDAO.addToSlideshow(other);
        new WallpaperHelper(activity).startSlideshow();
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // Removing one of the two drops the slideshow below two, so auto change is turned off and
        // the job is cancelled.
        button.performClick();
        assertEquals("Add to slideshow", button.getText().toString());
        assertFalse(photoDAO.isInSlideshow(photo));
        // The default here is true, so this passes only if false was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("auto_change_wallpaper", true));
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void downloadAsksTheTermsOnceAndThePermissionThenRequestsThePhoto() throws Exception {
        PhotoActivity photoActivity = openFirstPhoto();
        DownloadManager downloadManager = (DownloadManager) photoActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first tap shows the terms dialog as a fragment tagged "download_dialog". Ticking the
        // checkbox and accepting stores accepted_tos and then requests the storage permission.
        photoActivity.findViewById(R.id.download_button).performClick();
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) photoActivity.getSupportFragmentManager()
                .findFragmentByTag("download_dialog")).getDialog();
        dialog.findViewById(R.id.checkbox).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("accepted_tos", false));

        // Denied: nothing is downloaded.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(photoActivity).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers a denial directly with request code 1001; the download manager then has no
        // request.
        photoActivity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, shadowOf(downloadManager).getRequestCount());

        // Granted, and the terms accepted: the next tap downloads at once.
        shadowOf(photoActivity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the terms accepted and the permission granted, the tap downloads with no dialog.
        photoActivity.findViewById(R.id.download_button).performClick();
        TestSupport.idle();
        assertNull(photoActivity.getSupportFragmentManager().findFragmentByTag("download_dialog"));
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(0);
        Photo photo = (Photo) photoActivity.getIntent().getSerializableExtra("photo");
        assertEquals(photo.getUrls().getFull(), shadowOf(request).getUri().toString());
        // The file goes to Pictures/Wallpapers and is named "<author name> - <photo id>.jpg".
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Pictures/Wallpapers/Ivan Petrov - p36.jpg"));
    }

    /**
     * Taps alone count as opens; no PhotoActivity is built. Five taps show one dialog and ten show
     * two, so the interstitial comes on every fifth open.
     */
    @Test
    public void everyFifthPhotoOpenedShowsTheInterstitial() {
        int before = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 5; i++) {
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        for (int i = 0; i < 5; i++) {
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
    }
}
