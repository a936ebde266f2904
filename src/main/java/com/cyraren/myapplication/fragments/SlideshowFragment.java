/*
 * Shows the photos stored locally for the wallpaper slideshow in a two-column grid and lets the
 * user start or stop the automatic wallpaper change. getData reads the photos from PhotoDAO in one
 * synchronous pass and appends them to the shared photos list, which the inner adapter renders. An
 * empty result shows the error container. A swipe refresh clears the list first so rows are not
 * appended twice. The start/stop button label follows the slideshowEnabled flag: starting needs at
 * least two photos, and deleting a photo by long press stops a running slideshow once fewer than
 * two remain.
 */
package com.cyraren.myapplication.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyraren.myapplication.R;
import com.cyraren.myapplication.activities.PhotoActivity;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.database.PhotoDAO;
import com.cyraren.myapplication.utils.WallpaperHelper;

import java.util.ArrayList;
import java.util.List;

public class SlideshowFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared by the fragment and the inner adapter; getData only appends to it, so any reload must
     * clear it first.
     */
    private List<Photo> photos = new ArrayList<>();
    private GridPhotosAdapter photosAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View errorContainer;
    private Button startSlideshowButton;
    /**
     * Read from the "auto_change_wallpaper" preference when the view is created, then flipped
     * locally on each start or stop rather than re-read.
     */
    private boolean slideshowEnabled;

    public static Fragment newInstance() {
        return new SlideshowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slideshow, container, false);

        // Disable scrolling behaviour
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Leaving out SCROLL_FLAG_SCROLL means the AppBarLayout never scrolls the toolbar away
        // while this grid scrolls.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbar.setLayoutParams(layoutParams);

        // Set the title for this fragment
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_slideshow);

        // Hide the tabs
        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
        // The tab bar belongs to the activity layout, so hiding it here affects the whole screen,
        // not just this fragment's view.
        tabLayout.setVisibility(View.GONE);

        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        photosAdapter = new GridPhotosAdapter();
        recyclerView.setAdapter(photosAdapter);

        errorContainer = root.findViewById(R.id.error_container);
        Button retryButton = root.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        ImageView errorIcon = root.findViewById(R.id.error_icon);
        errorIcon.setImageResource(R.drawable.ic_slideshow_black_24dp);

        TextView errorDescription = root.findViewById(R.id.error_description);
        errorDescription.setText(R.string.error_no_slideshow_photos);

        // The photos field outlives a recreated view, so the database is read only when nothing is
        // held yet, avoiding a second append of the same rows.
        if (photos.isEmpty()) {
            getData();
        }

        startSlideshowButton = root.findViewById(R.id.start_slideshow_button);
        // The label is chosen from the stored preference so it matches the slideshow's state when
        // the screen opens.
        slideshowEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("auto_change_wallpaper", false);
        if (slideshowEnabled) {
            startSlideshowButton.setText(R.string.stop_slideshow);
        } else {
            startSlideshowButton.setText(R.string.start_slideshow);
        }
        startSlideshowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideshowEnabled) {
                    startSlideshowButton.setText(R.string.start_slideshow);
                    new WallpaperHelper(getContext()).stopSlideshow();
                    // Flipped only after the helper call so the next tap takes the other branch.
                    slideshowEnabled = !slideshowEnabled;
                } else {
                    // With zero or one photo, a dialog explains the limit instead, and both the
                    // flag and the label stay unchanged.
                    if (photos.size() >= 2) {
                        startSlideshowButton.setText(R.string.stop_slideshow);
                        new WallpaperHelper(getContext()).startSlideshow();
                        slideshowEnabled = !slideshowEnabled;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.auto_change_wallpaper_title);
                        builder.setMessage(R.string.error_not_enough_slideshow_photos);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onRefresh() {
        // Needed because getData appends; without this, every swipe would duplicate each photo in
        // the grid.
        photos.clear();

        getData();
    }

    /**
     * Reads every slideshow photo from the local database, copies each one's liked state from the
     * same DAO, appends them and redraws the whole grid. The error container is shown again only
     * if the list is still empty afterwards.
     */
    public void getData() {
        if (errorContainer.getVisibility() == View.VISIBLE) {
            errorContainer.setVisibility(View.GONE);
        }

        swipeRefreshLayout.setRefreshing(true);
        PhotoDAO photoDAO = new PhotoDAO(getContext());
        List<Photo> slideshowPhotos = photoDAO.getSlideshowPhotos();
        for (int i = 0; i < slideshowPhotos.size(); i++) {
            // The liked flag comes from a separate isLiked call for each photo, so ten slideshow
            // photos mean ten extra lookups.
            slideshowPhotos.get(i).setLikedByUser(photoDAO.isLiked(slideshowPhotos.get(i)));
        }
        photos.addAll(slideshowPhotos);
        photosAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setRefreshing(false);
        if (photos.isEmpty()) {
            errorContainer.setVisibility(View.VISIBLE);
        }
    }

    public class GridPhotosAdapter extends RecyclerView.Adapter<GridPhotosAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_photo_list_item, parent, false);

            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The cell is first painted with the photo's colour string, and Glide then loads the
            // regular-size URL over it.
            holder.photo.setBackgroundColor(Color.parseColor(photos.get(position).getColor()));
            Glide.with(holder.photo.getContext())
                    .load(photos.get(position).getUrls().getRegular())
                    .into(holder.photo);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public ImageView photo;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                // The item layout's root must itself be an ImageView, or this cast throws.
                photo = (ImageView) itemView;

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is unknown right after the list changes, until the next layout.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent photoActivityIntent = new Intent(v.getContext(), PhotoActivity.class);
                // Photo is passed as a Serializable extra.
                photoActivityIntent.putExtra("photo", photos.get(getAdapterPosition()));

                v.getContext().startActivity(photoActivityIntent);
            }

            @Override
            public boolean onLongClick(View v) {
                // Deletion waits for the user to confirm. The photo is then removed from the
                // database before the in-memory list, while the adapter position still points at
                // it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.delete);
                builder.setMessage(R.string.delete_wallpaper_message);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PhotoDAO photoDAO = new PhotoDAO(getContext());
                        photoDAO.removeFromSlideshow(photos.get(getAdapterPosition()));

                        photos.remove(getAdapterPosition());
                        // Only the removed cell is notified, so the grid animates that one removal
                        // instead of rebinding every item.
                        photosAdapter.notifyItemRemoved(getAdapterPosition());

                        // The remaining count is taken from the database. For example, with two
                        // photos and the slideshow running, deleting one leaves 1 < 2, so the
                        // slideshow stops and a Snackbar explains why. When the slideshow is not
                        // running, an empty database brings back the error view.
                        if (photoDAO.getSlideshowPhotos().size() < 2 && slideshowEnabled) {
                            startSlideshowButton.setText(R.string.start_slideshow);
                            new WallpaperHelper(getContext()).stopSlideshow();
                            slideshowEnabled = !slideshowEnabled;

                            Snackbar.make(swipeRefreshLayout, R.string.error_slideshow_disabled, Snackbar.LENGTH_LONG).show();
                        } else if (photoDAO.getSlideshowPhotos().isEmpty()) {
                            errorContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();

                // Returning true consumes the long press, so onClick does not also open the photo.
                return true;
            }
        }
    }
}
