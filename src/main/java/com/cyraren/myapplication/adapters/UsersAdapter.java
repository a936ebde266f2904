/*
 * Feeds a RecyclerView of users. Each row shows the profile image and the name, plus the location
 * when the user has one, and tapping a row opens UserActivity with that user. Binding also
 * triggers paging: a bound position within ListInteractionsListener.PRECISION of the end calls
 * onListEndReached. For example, with 20 users and a PRECISION of 5, each bind of positions 16 to
 * 19 makes that call, so the listener can be called several times for one page.
 */
package com.cyraren.myapplication.adapters;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyraren.myapplication.R;
import com.cyraren.myapplication.activities.UserActivity;
import com.cyraren.myapplication.api.model.User;
import com.cyraren.myapplication.listeners.ListInteractionsListener;

import java.util.List;

/**
 * Binds each User to a user_info row. It holds the list it was given by reference, so
 * changes to that list must be followed by notify calls on this adapter.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

    private List<User> users;
    /**
     * May be null; binding then never asks for more pages.
     */
    private ListInteractionsListener listInteractionsListener;

    public UsersAdapter(List<User> users, ListInteractionsListener listInteractionsListener) {
        this.users = users;
        this.listInteractionsListener = listInteractionsListener;
    }

    @NonNull
    @Override
    public UsersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersAdapter.ViewHolder holder, int position) {
        // Loading into the same image view replaces any earlier Glide request on it, so a recycled
        // row does not show the previous user's image.
        Glide.with(holder.userProfileImage.getContext())
                .load(users.get(position).getProfileImage().getLarge())
                .into(holder.userProfileImage);
        holder.userName.setText(users.get(position).getName());
        // Visibility is set in both branches because rows are recycled; a row that once showed a
        // location would otherwise keep showing it.
        if (users.get(position).getLocation() != null) {
            holder.userLocation.setVisibility(View.VISIBLE);
            holder.userLocation.setText(users.get(position).getLocation());
        } else holder.userLocation.setVisibility(View.GONE);
        // Ask for the next page when nearing the end of the list
        if (listInteractionsListener != null && position > users.size() - ListInteractionsListener.PRECISION)
            listInteractionsListener.onListEndReached();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Not static, so onClick can read the adapter's current users list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView userProfileImage;
        private TextView userName;
        private TextView userLocation;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userProfileImage = itemView.findViewById(R.id.user_profile_image);
            userName = itemView.findViewById(R.id.user_name);
            userLocation = itemView.findViewById(R.id.photo_location);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is unknown right after the list changes, until the next layout.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is read at click time, not captured at bind time, so it stays correct
            // after inserts or removals since the row was bound.
            Intent intent = new Intent(v.getContext(), UserActivity.class);
            // The key "user" and the serializable form must match what UserActivity reads with
            // getSerializableExtra.
            intent.putExtra("user", users.get(getAdapterPosition()));
            v.getContext().startActivity(intent);
        }
    }

}
