/*
 * Binds a list of Collection records to RecyclerView rows, filling each row with preview images
 * loaded through Glide, a title, an optional description and a line of hashtags. The adapter keeps
 * the list it was given by reference and never copies it, so whoever changes that list must call
 * the adapter's notify methods afterwards. Binding a row near the end of the list calls the
 * optional listener so more items can be fetched. Tapping a row opens CollectionActivity with the
 * tapped Collection as an extra.
 */
package com.cyraren.myapplication.adapters;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyraren.myapplication.R;
import com.cyraren.myapplication.activities.CollectionActivity;
import com.cyraren.myapplication.api.model.Collection;
import com.cyraren.myapplication.listeners.ListInteractionsListener;

import java.util.List;

public class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.ViewHolder> {

    /**
     * Shared with the caller, not copied; getItemCount, every bind and every tap read its current
     * contents.
     */
    private List<Collection> collections;
    /**
     * May be null, and then no end-of-list calls are made.
     */
    private ListInteractionsListener listInteractionsListener;

    public CollectionsAdapter(List<Collection> collections, ListInteractionsListener listInteractionsListener) {
        this.listInteractionsListener = listInteractionsListener;
        this.collections = collections;
    }

    @NonNull
    @Override
    public CollectionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionsAdapter.ViewHolder holder, int position) {
        // Three or more preview photos fill the three-image strip from the first three. With two
        // or fewer, only the cover photo goes into previewPhoto0 and the container is hidden, so a
        // length of 2 takes the cover branch even though two previews exist.
        if (collections.get(position).getPreviewPhotos().length > 2) {
            Glide.with(holder.previewPhoto0.getContext())
                    .load(collections.get(position).getPreviewPhotos()[0].getUrls().getRegular())
                    .into(holder.previewPhoto0);
            Glide.with(holder.previewPhoto1.getContext())
                    .load(collections.get(position).getPreviewPhotos()[1].getUrls().getRegular())
                    .into(holder.previewPhoto1);
            Glide.with(holder.previewPhoto2.getContext())
                    .load(collections.get(position).getPreviewPhotos()[2].getUrls().getRegular())
                    .into(holder.previewPhoto2);
            // Visibility is set in both branches because a recycled holder keeps whatever state
            // its previous row left.
            holder.previewContainer.setVisibility(View.VISIBLE);
        } else {
            Glide.with(holder.previewPhoto0.getContext())
                    .load(collections.get(position).getCoverPhoto().getUrls().getRegular())
                    .into(holder.previewPhoto0);
            holder.previewContainer.setVisibility(View.GONE);
        }
        holder.title.setText(collections.get(position).getTitle());
        // Null and empty descriptions both hide the view rather than leaving a blank line.
        if (collections.get(position).getDescription() != null && !collections.get(position).getDescription().isEmpty()) {
            holder.description.setText(collections.get(position).getDescription());
            holder.description.setVisibility(View.VISIBLE);
        } else holder.description.setVisibility(View.GONE);
        if (collections.get(position).getTags() != null && collections.get(position).getTags().length > 0) {
            // The first tag is added before the loop so no leading space appears; titles "sea" and
            // "sky" give "#sea #sky".
            String tagsString = "#" + collections.get(position).getTags()[0].getTitle();
            for (int i = 1; i < collections.get(position).getTags().length; ++i) {
                tagsString += " #" + collections.get(position).getTags()[i].getTitle();
            }
            holder.tags.setText(tagsString);
            holder.tags.setVisibility(View.VISIBLE);
        } else {
            // Reached for both a null tag array and an empty one.
            holder.tags.setVisibility(View.GONE);
        }
        // Ask for the next page when nearing the end of the list
        if (listInteractionsListener != null && position > collections.size() - ListInteractionsListener.PRECISION)
            listInteractionsListener.onListEndReached();
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so it changes as soon as the caller's list does.
        return collections.size();
    }

    /**
     * A non-static inner class, so onClick can index the adapter's current list with the holder's
     * adapter position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView previewPhoto0;
        private ImageView previewPhoto1;
        private ImageView previewPhoto2;
        private LinearLayout previewContainer;
        private TextView title;
        private TextView description;
        private TextView tags;

        /**
         * Child views are looked up once per holder and reused by every bind; the whole row is the
         * click target.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            previewPhoto0 = itemView.findViewById(R.id.preview_photo_0);
            previewPhoto1 = itemView.findViewById(R.id.preview_photo_1);
            previewPhoto2 = itemView.findViewById(R.id.preview_photo_2);
            previewContainer = itemView.findViewById(R.id.preview_container);
            title = itemView.findViewById(R.id.collection_title);
            description = itemView.findViewById(R.id.description);
            tags = itemView.findViewById(R.id.tags);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Right after the list changes, until the next layout, the position is unknown and
            // the tap does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // putExtra accepts the Collection only because the model is Parcelable or
            // Serializable, and the receiving activity reads it back under the same key.
            Intent intent = new Intent(v.getContext(), CollectionActivity.class);
            // The whole Collection travels under the key "collection".
            intent.putExtra("collection", collections.get(getAdapterPosition()));
            v.getContext().startActivity(intent);
        }
    }

}
