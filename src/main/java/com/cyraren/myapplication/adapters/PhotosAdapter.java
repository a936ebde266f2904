/*
 * Binds Photo records to feed rows that show the author's avatar, name and location, the photo
 * over a background colour, a like toggle with its count, and a caption that starts with the
 * author's username in bold. Each row has three tap targets. The author block opens UserActivity.
 * The heart flips the photo's liked state in memory, on screen and through PhotoDAO. Any other tap
 * on the row opens PhotoActivity and then calls Application.showInterstitial. The caller's list is
 * read by reference, and the optional listener is asked for more items when rows near the end are
 * bound.
 */
package com.cyraren.myapplication.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyraren.myapplication.Application;
import com.cyraren.myapplication.R;
import com.cyraren.myapplication.activities.PhotoActivity;
import com.cyraren.myapplication.activities.UserActivity;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.database.PhotoDAO;
import com.cyraren.myapplication.listeners.ListInteractionsListener;

import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {

    /**
     * Shared with the caller; onClick changes the liked flag of these Photo objects in place, so a
     * later bind of the same row shows the new state.
     */
    private List<Photo> photos;
    /**
     * Optional; null turns off the end-of-list calls.
     */
    private ListInteractionsListener listInteractionsListener;

    public PhotosAdapter(List<Photo> photos, ListInteractionsListener listInteractionsListener) {
        this.photos = photos;
        this.listInteractionsListener = listInteractionsListener;
    }

    @NonNull
    @Override
    public PhotosAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotosAdapter.ViewHolder holder, int position) {
        Glide.with(holder.userProfileImage.getContext())
                .load(photos.get(position).getUser().getProfileImage().getLarge())
                .into(holder.userProfileImage);
        holder.userName.setText(photos.get(position).getUser().getName());
        // The location comes from the author's profile, not the photo. Null hides the view, but an
        // empty string still shows it, empty.
        if (photos.get(position).getUser().getLocation() != null) {
            holder.photoLocation.setVisibility(View.VISIBLE);
            holder.photoLocation.setText(photos.get(position).getUser().getLocation());
        } else holder.photoLocation.setVisibility(View.GONE);
        // The colour fills the view behind the image while Glide loads it; getColor must return a
        // string Color.parseColor accepts, such as "#RRGGBB".
        holder.photo.setBackgroundColor(Color.parseColor(photos.get(position).getColor()));
        Glide.with(holder.photo.getContext())
                .load(photos.get(position).getUrls().getRegular())
                .into(holder.photo);
        // The count shown is getLikes() plus one while the photo is marked liked, so for
        // getLikes() 41 the row reads 42 when liked and 41 otherwise. getLikes() itself is never
        // changed, and the same number picks the plural form.
        if (photos.get(position).isLikedByUser()) {
            holder.likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
            holder.likes.setText(holder.likeButton.getResources().getQuantityString(R.plurals.likes, photos.get(position).getLikes() + 1, photos.get(position).getLikes() + 1));
        } else {
            holder.likeButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            holder.likes.setText(holder.likeButton.getResources().getQuantityString(R.plurals.likes, photos.get(position).getLikes(), photos.get(position).getLikes()));
        }
        if (photos.get(position).getDescription() != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    photos.get(position).getUser().getUsername() + " " + photos.get(position).getDescription());
            // Bold covers only the username characters: username "user1" with description "Sunset"
            // gives "user1 Sunset" with offsets 0 to 5 bold. EXCLUSIVE_EXCLUSIVE keeps the span
            // from growing over text inserted at its edges.
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, photos.get(position).getUser().getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(builder);
        } else holder.description.setVisibility(View.GONE);
        // Ask for the next page when nearing the end of the list
        if (listInteractionsListener != null && position > photos.size() - ListInteractionsListener.PRECISION)
            listInteractionsListener.onListEndReached();
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * An inner class, so onClick can reach the adapter's photos list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView userProfileImage;
        private TextView userName;
        private TextView photoLocation;
        private ImageView photo;
        private ImageView likeButton;
        private TextView likes;
        private TextView description;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userProfileImage = itemView.findViewById(R.id.user_profile_image);
            userName = itemView.findViewById(R.id.user_name);
            photoLocation = itemView.findViewById(R.id.photo_location);
            photo = itemView.findViewById(R.id.photo);
            likeButton = itemView.findViewById(R.id.like_button);
            likes = itemView.findViewById(R.id.likes);
            description = itemView.findViewById(R.id.description);
            // One listener serves the author block, the whole row and the heart, and onClick tells
            // them apart by view id.
            itemView.findViewById(R.id.user_info_container).setOnClickListener(this);
            itemView.setOnClickListener(this);
            likeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is unknown right after the list changes, until the next layout.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The heart and the author block are clickable children, so they take their own taps,
            // and the final else runs only for taps elsewhere on the row.
            if (v.getId() == R.id.user_info_container) {
                Intent intent = new Intent(v.getContext(), UserActivity.class);
                intent.putExtra("user", photos.get(getAdapterPosition()).getUser());
                v.getContext().startActivity(intent);
            } else if (v.getId() == R.id.like_button) {
                ImageView imageView = (ImageView) v;
                // The count view is found under the heart's direct parent, so in the layout it
                // must sit inside that same parent.
                TextView textView = ((View) v.getParent()).findViewById(R.id.likes);
                Photo photo = photos.get(getAdapterPosition());
                // A new PhotoDAO is created on each tap, using the view's Context.
                PhotoDAO photoDAO = new PhotoDAO(v.getContext());
                // Each branch flips the in-memory flag, then redraws the icon and count with the
                // same plus-one rule as the bind, then persists the change through PhotoDAO.
                if (photo.isLikedByUser()) {
                    photo.setLikedByUser(false);
                    imageView.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    textView.setText(textView.getResources().getQuantityString(R.plurals.likes, photo.getLikes(), photo.getLikes()));
                    photoDAO.dislike(photo);
                } else {
                    photo.setLikedByUser(true);
                    imageView.setImageResource(R.drawable.ic_favorite_black_24dp);
                    textView.setText(textView.getResources().getQuantityString(R.plurals.likes, photo.getLikes() + 1, photo.getLikes() + 1));
                    photoDAO.like(photo);
                }
            } else {
                Intent intent = new Intent(v.getContext(), PhotoActivity.class);
                intent.putExtra("photo", photos.get(getAdapterPosition()));
                v.getContext().startActivity(intent);
                // Called after startActivity, on every photo opened from the list.
                Application.showInterstitial();
            }
        }
    }

}
