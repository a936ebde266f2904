/*
 * Shows the photo from the launching intent at its regular size and lets the user set it as
 * wallpaper. The button opens a dialog of targets, and the chosen index goes unchanged to
 * WallpaperHelper.setWallpaperAsync. That call's listener re-enables the button and reports
 * success or failure in a snackbar. The photo and the button are fields because the dialog
 * callback and the listener read them after onCreate has returned.
 */
package com.cyraren.myapplication.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyraren.myapplication.R;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.utils.WallpaperHelper;

/**
 * Shows the photo passed as the "photo" extra and sets it as wallpaper on the screen the user
 * picks: the list order matches WallpaperHelper's HOME_SCREEN, LOCK_SCREEN and
 * HOME_SCREEN_AND_LOCKSCREEN.
 */
public class PhotoPreviewActivity extends AppCompatActivity {

    private Photo photo;
    private Button setWallpaperButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        photo = (Photo) getIntent().getSerializableExtra("photo");

        ImageView photoView = findViewById(R.id.photo);
        // Glide loads the regular-size URL off the main thread and ties the request to this
        // activity's lifecycle.
        Glide.with(this)
                .load(photo.getUrls().getRegular())
                .into(photoView);

        setWallpaperButton = findViewById(R.id.set_wallpaper_button);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPreviewActivity.this);
                builder.setTitle(R.string.set_on);
                // which is the 0-based position in R.array.wallpaper_targets, so reordering that
                // array changes which screen each entry sets.
                builder.setItems(R.array.wallpaper_targets, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setWallpaper(which);
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Called from the dialog's click on the main thread; each call builds its own WallpaperHelper.
     */
    private void setWallpaper(int which) {
        // The button stays disabled while the photo downloads, since each WallpaperHelper runs once.
        setWallpaperButton.setEnabled(false);
        // Progress reports are ignored; only onSuccess or onError gives the button back.
        new WallpaperHelper(this).setWallpaperAsync(photo, which, new WallpaperHelper.OnSetWallpaperListener() {
            @Override
            public void onProgressUpdate(int progress) {
            }

            @Override
            public void onSuccess() {
                // Both outcomes re-enable the button so the user can try again; the snackbar is
                // anchored to the button to find a parent view to show in.
                setWallpaperButton.setEnabled(true);
                Snackbar.make(setWallpaperButton, R.string.wallpaper_set, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                setWallpaperButton.setEnabled(true);
                Snackbar.make(setWallpaperButton, R.string.error_wallpaper_not_set, Snackbar.LENGTH_SHORT).show();
            }
        });
    }
}
