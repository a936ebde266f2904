/*
 * Shows one photo passed in the "photo" intent extra. The screen has a square header image, a like
 * toggle, a download flow gated by a terms dialog and the storage permission, and an add/remove
 * slideshow toggle. It also has a grid of the same user's other photos loaded through Unspalsh.
 * The photo field is shared by every click listener and by download. The userPhotos list is filled
 * by the network callback and read by UserPhotosAdapter, which shows at most four items. Download
 * starts only after onDialogPositiveClick has confirmed the permission, either directly or through
 * onRequestPermissionsResult.
 */
package com.cyraren.myapplication.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyraren.myapplication.R;
import com.cyraren.myapplication.api.Unspalsh;
import com.cyraren.myapplication.api.model.Info;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.database.PhotoDAO;
import com.cyraren.myapplication.dialogs.DownloadDialog;
import com.cyraren.myapplication.utils.WallpaperHelper;
import com.cyraren.myapplication.views.AppBarStateChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends AppCompatActivity implements DownloadDialog.NoticeDialogListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches it to know the
     * result belongs to a pending download.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;

    RecyclerView userPhotosRecyclerView;
    Button showMoreButton;

    TextView moreBy;
    ImageView likeButton;
    TextView likes;
    Button addToSlideshowButton;

    /**
     * Set from the intent extra in onCreate and then read by all listeners and by download().
     * onCreate dereferences it right away, so the extra must be present.
     */
    private Photo photo;
    /**
     * De-duplicated by id and never containing the displayed photo itself. It is appended to by
     * the getUserPhotos callback, and the adapter reads it by position.
     */
    private List<Photo> userPhotos = new ArrayList<>();
    private UserPhotosAdapter userPhotosAdapter;

    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);

        // In portrait the app bar is made as tall as the screen is wide, which gives a square
        // header; on a 1080 px wide screen it becomes 1080 px tall. Landscape keeps the layout's
        // own height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            params.height = displayMetrics.widthPixels;
            appBarLayout.setLayoutParams(params);
        }

        // Tints the up arrow white while the bar is expanded over the image and black once
        // collapsed. Any other state leaves the last tint in place.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public
            void onStateChanged(AppBarLayout appBarLayout, State state) {
                Drawable homeAsUpIndicator = ContextCompat.getDrawable(PhotoActivity.this, R.drawable.abc_ic_ab_back_material);
                switch (state) {
                    case EXPANDED:
                        homeAsUpIndicator.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        getSupportActionBar().setHomeAsUpIndicator(homeAsUpIndicator);
                        break;

                    case COLLAPSED:
                        homeAsUpIndicator.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                        getSupportActionBar().setHomeAsUpIndicator(homeAsUpIndicator);
                        break;

                    default:
                }
            }
        });

        // Photo travels as a Serializable extra; a missing extra leaves photo null and the Glide
        // load below throws.
        photo = (Photo) getIntent().getSerializableExtra("photo");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        ImageView photoPreview = findViewById(R.id.photo_preview);
        Glide.with(this)
                .load(photo.getUrls().getRegular())
                .into(photoPreview);

        photoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View view) {
                Intent intent = new Intent(view.getContext(), PhotoPreviewActivity.class);
                intent.putExtra("photo", photo);
                startActivity(intent);
            }
        });

        likeButton = findViewById(R.id.like_button);
        likes = findViewById(R.id.likes);

        // The shown count adds one for the user's own like. With getLikes() at 10, a liked photo
        // shows 11 and an unliked one shows 10; the same number also picks the plural form.
        if (photo.isLikedByUser()) {
            likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
            likes.setText(getResources().getQuantityString(R.plurals.likes, photo.getLikes() + 1, photo.getLikes() + 1));
        } else {
            likeButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            likes.setText(getResources().getQuantityString(R.plurals.likes, photo.getLikes(), photo.getLikes()));
        }

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View view) {
                // Each tap flips the in-memory flag, icon and text first and then persists through
                // PhotoDAO. getLikes() itself is never changed, so repeated taps alternate between
                // N and N+1.
                PhotoDAO photoDAO = new PhotoDAO(PhotoActivity.this);
                if (photo.isLikedByUser()) {

                    photo.setLikedByUser(false);
                    likeButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    likes.setText(getResources().getQuantityString(R.plurals.likes, photo.getLikes(), photo.getLikes()));
                    photoDAO.dislike(photo);

                } else {

                    photo.setLikedByUser(true);
                    likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                    likes.setText(getResources().getQuantityString(R.plurals.likes, photo.getLikes() + 1, photo.getLikes() + 1));
                    photoDAO.like(photo);

                }
            }
        });

        TextView description = findViewById(R.id.description);

        // Null and empty descriptions are treated the same: the view is removed from layout rather
        // than left blank.
        if (photo.getDescription() != null && !photo.getDescription().isEmpty()) {
            description.setText(photo.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }

        Button download = findViewById(R.id.download_button);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View view) {
                // Once the dialog's "don't show again" box was ticked, the download goes on without
                // it.
                if (PreferenceManager.getDefaultSharedPreferences(PhotoActivity.this).getBoolean("accepted_tos", false)) {
                    // No dialog exists on this path, so null is passed; onDialogPositiveClick does
                    // not read its argument.
                    onDialogPositiveClick(null);
                } else {
                    new DownloadDialog().show(getSupportFragmentManager(), "download_dialog");
                }
            }
        });

        Button setWallpaper = findViewById(R.id.set_wallpaper_button);
        setWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View view) {
                // Setting the wallpaper goes through the same preview screen that tapping the
                // header image opens.
                Intent intent = new Intent(view.getContext(), PhotoPreviewActivity.class);
                intent.putExtra("photo", photo);
                startActivity(intent);
            }
        });

        addToSlideshowButton = findViewById(R.id.add_to_playlist_button);
        // The initial label reflects current slideshow membership. The click handler queries the
        // database again on each tap instead of trusting the label.
        PhotoDAO photoDAO = new PhotoDAO(this);
        if (photoDAO.isInSlideshow(photo)) {
            addToSlideshowButton.setText(R.string.remove_from_slideshow);
        } else {
            addToSlideshowButton.setText(R.string.add_to_slideshow);
        }
        addToSlideshowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                PhotoDAO photoDAO = new PhotoDAO(PhotoActivity.this);
                if (photoDAO.isInSlideshow(photo)) {
                    addToSlideshowButton.setText(R.string.add_to_slideshow);
                    photoDAO.removeFromSlideshow(photo);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PhotoActivity.this);

                    // Removing a photo can leave too few to rotate. With two photos in the
                    // slideshow, removing one leaves 1, which is under 2, so auto-change is
                    // stopped and the user is told. If the auto_change_wallpaper preference is
                    // off, nothing is stopped.
                    if (photoDAO.getSlideshowPhotos().size() < 2 && sharedPreferences.getBoolean("auto_change_wallpaper", false)) {
                        new WallpaperHelper(PhotoActivity.this).stopSlideshow();
                        Snackbar.make(userPhotosRecyclerView, R.string.auto_update_disabled, Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    addToSlideshowButton.setText(R.string.remove_from_slideshow);
                    photoDAO.addToSlideshow(photo);
                }
            }
        });

        final ImageView userProfileImage = findViewById(R.id.user_profile_image);
        Glide.with(this)
                .load(photo.getUser().getProfileImage().getLarge()).into(userProfileImage);

        findViewById(R.id.user_info_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                Intent intent = new Intent(v.getContext(), UserActivity.class);
                intent.putExtra("user", photo.getUser());
                v.getContext().startActivity(intent);
            }
        });

        TextView userName = findViewById(R.id.user_name);
        userName.setText(photo.getUser().getName());

        TextView photoLocation = findViewById(R.id.photo_location);
        if (photo.getUser().getLocation() != null && !photo.getUser().getLocation().isEmpty()) {
            photoLocation.setText(photo.getUser().getLocation());
        } else {
            photoLocation.setVisibility(View.GONE);
        }

        TextView userBio = findViewById(R.id.user_bio);
        if (photo.getUser().getBio() != null && !photo.getUser().getBio().isEmpty()) {
            userBio.setText(photo.getUser().getBio());
        } else {
            userBio.setVisibility(View.GONE);
        }

        moreBy = findViewById(R.id.more_by);
        // Builds the prefix string, a space and the username, then bolds only the username. The
        // span starts at total length minus username length. For a 7-character prefix and a
        // 5-character username, the length is 13 and characters 8 to 13 are bold.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.more_by) + " " + photo.getUser().getUsername());
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), stringBuilder.length() - photo.getUser().getUsername().length(), stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        moreBy.setText(stringBuilder);

        userPhotosRecyclerView = findViewById(R.id.user_photos);
        // Two-column grid; the adapter caps it at four items, so at most two rows appear.
        userPhotosRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        userPhotosAdapter = new UserPhotosAdapter();
        userPhotosRecyclerView.setAdapter(userPhotosAdapter);

        showMoreButton = findViewById(R.id.show_more_button);
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                Intent intent = new Intent(v.getContext(), UserActivity.class);
                intent.putExtra("user", photo.getUser());
                v.getContext().startActivity(intent);
            }
        });

        // Only page 1 of the user's photos is requested, so "show more" hands off to UserActivity
        // rather than paging here.
        Unspalsh.getUserPhotos(1, photo.getUser(), new Unspalsh.ResponseListener<Photo>() {
            @Override
            public
            void onResponse(Info info, List<Photo> photos) {

                // Each result is kept unless it is the current photo or its id is already in the
                // list. The empty-list branch is needed because the loop below never runs when the
                // size is 0.
                for (Photo p : photos) {
                    if (!p.getId().equals(photo.getId())) {
                        if (userPhotos.isEmpty()) {
                            userPhotos.add(p);
                        } else {
                            // p is appended only when the last index is reached without a match.
                            // With [a, b] and p = c: i=0 and i=1 do not match, and at i=1 c is
                            // added. Then i=2 finds c itself and breaks, which ends the loop after
                            // the list grew.
                            for (int i = 0; i < userPhotos.size(); i++) {
                                if (userPhotos.get(i).getId().equals(p.getId()))
                                    break;

                                if (i == userPhotos.size() - 1)
                                    userPhotos.add(p);
                            }
                        }
                    }
                }

                // With no other photos, the header, grid and button are all hidden.
                userPhotosAdapter.notifyDataSetChanged();
                if (userPhotos.size() > 0) {
                    moreBy.setVisibility(View.VISIBLE);
                    userPhotosRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    moreBy.setVisibility(View.GONE);
                    userPhotosRecyclerView.setVisibility(View.GONE);
                    showMoreButton.setVisibility(View.GONE);
                }

                // The grid shows only four, so the button appears only when there are more than
                // four to reach, for example 5 or more.
                if (userPhotos.size() > 4) {
                    showMoreButton.setVisibility(View.VISIBLE);
                } else {
                    showMoreButton.setVisibility(View.GONE);
                }
            }

            // Errors are ignored; the section keeps whatever visibility the layout gives it.
            @Override
            public
            void onError() {
            }
        });

    }

    @Override
    public
    boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button instead of navigating to a parent
        // activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant starts the download; a denial or a cancelled request (empty arrays) only shows a
        // snackbar.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download();
                } else {
                    Snackbar.make(userPhotosRecyclerView, "Permission denied by user. Download won't start", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public
    void onDialogPositiveClick(DialogFragment dialog) {
        // Without the storage permission, download is postponed until onRequestPermissionsResult
        // grants it. If Android reports that a rationale should be shown, an explanation dialog
        // comes first and its button triggers the request. Otherwise the request is made at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Download");
                builder.setMessage(getString(R.string.app_name) + " needs WRITE EXTERNAL STORAGE permission to start download. " +
                        "Please, grant permission in the next dialog.");
                builder.setPositiveButton("Grant permission", new DialogInterface.OnClickListener() {
                    @Override
                    public
                    void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(PhotoActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                });
                builder.show();
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            download();
        }
    }

    private void download() {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Downloads the full-size URL, not the regular-size one used for display.
        Uri uri = Uri.parse(photo.getUrls().getFull());

        // Creates the app-named folder under the public Pictures directory so that the destination
        // path set below has a parent.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdirs();
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(true);
        // This later call overrides the true set just above, so the request is not allowed over
        // roaming.
        request.setAllowedOverRoaming(false);
        request.setTitle(getString(R.string.app_name));
        request.setDescription("Downloading photo...");
        request.setVisibleInDownloadsUi(true);
        // The file name joins the user's display name and the photo id; a user named N with photo
        // id X gives "N - X.jpg" under Pictures/<app name>/.
        String imageName = photo.getUser().getName() + " - " + photo.getId() + ".jpg";
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, getString(R.string.app_name) + File.separator + imageName);
        request.allowScanningByMediaScanner();
        // The system notification stays during the download and remains after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    @Override
    public
    void onDialogNegativeClick(DialogFragment dialog) {
        // nothing to do
    }

    /**
     * Binds the first four entries of userPhotos as square image tiles; tapping one opens another
     * PhotoActivity for that photo.
     */
    public
    class UserPhotosAdapter extends RecyclerView.Adapter<UserPhotosAdapter.ViewHolder> {

        @NonNull
        @Override
        public
        UserPhotosAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_photo_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public
        void onBindViewHolder(@NonNull UserPhotosAdapter.ViewHolder holder, int position) {
            // The photo's color string fills the tile while Glide loads. It must be a format
            // Color.parseColor accepts, such as #RRGGBB.
            holder.photo.setBackgroundColor(Color.parseColor(userPhotos.get(position).getColor()));
            Glide.with(holder.photo.getContext())
                    .load(userPhotos.get(position).getUrls().getRegular())
                    .into(holder.photo);
        }

        @Override
        public
        int getItemCount() {
            // Caps the grid at four even when the list holds more; the "show more" button covers
            // the rest.
            return Math.min(userPhotos.size(), 4);
        }

        public
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView photo;

            public
            ViewHolder(@NonNull View itemView) {
                super(itemView);
                // The item layout's root view must itself be an ImageView for this cast to
                // succeed.
                photo = (ImageView) itemView;

                itemView.setOnClickListener(this);
            }

            @Override
            public
            void onClick(View v) {
                // getAdapterPosition maps the tapped holder back to its entry in userPhotos.
                Intent intent = new Intent(v.getContext(), PhotoActivity.class);
                intent.putExtra("photo", userPhotos.get(getAdapterPosition()));
                v.getContext().startActivity(intent);
            }
        }
    }
}
