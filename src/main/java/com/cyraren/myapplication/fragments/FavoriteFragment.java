/*
 * Shows the photos stored as liked in the local PhotoDAO, with no network request. Creating the
 * view gives the shared activity toolbar a fixed title, hides the tabs and loads the list. getData
 * reads the database synchronously and appends to the list, so onRefresh clears it first. When no
 * liked photos exist, the error view shows this screen's own icon and no-favorites text, and its
 * retry button reads the database again.
 */
package com.cyraren.myapplication.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.myapplication.R;
import com.cyraren.myapplication.adapters.PhotosAdapter;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.database.PhotoDAO;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

	private SwipeRefreshLayout swipeRefreshLayout;
	private PhotosAdapter photosAdapter;
	private List<Photo> photos = new ArrayList<>();
	private View errorContainer;

	public static Fragment newInstance(){
		return new FavoriteFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_layout, container, false);
		Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
		AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		// Without the scroll flag the toolbar stays in place instead of scrolling away, unlike on
		// the tabbed main screen.
		layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
		toolbar.setLayoutParams(layoutParams);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_favorites);
		TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
		tabLayout.setVisibility(View.GONE);
		swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);
		RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		// Passes null where the paged screens pass themselves as list listener, since this screen
		// loads every liked photo in one read.
		photosAdapter = new PhotosAdapter(photos, null);
		recyclerView.setAdapter(photosAdapter);
		errorContainer = v.findViewById(R.id.error_container);
		Button retryButton = v.findViewById(R.id.retry_button);
		retryButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				getData();
			}
		});
		((ImageView)v.findViewById(R.id.error_icon)).setImageResource(R.drawable.ic_favorite_border_black_24dp);
		((TextView)v.findViewById(R.id.error_description)).setText(R.string.error_no_favorites);
		// Photos kept from an earlier view are shown again without reading the database.
		if(photos.isEmpty()){
			getData();
		}
		return v;
	}

	@Override
	public void onRefresh(){
		photos.clear();
		getData();
	}

	public void getData(){
		if(errorContainer.getVisibility() == View.VISIBLE){
			errorContainer.setVisibility(View.GONE);
		}
		swipeRefreshLayout.setRefreshing(true);
		PhotoDAO photoDAO = new PhotoDAO(getContext());
		// Appends rather than replaces, so a caller must clear photos first to avoid duplicates,
		// as onRefresh does.
		photos.addAll(photoDAO.getLikedPhotos());
		photosAdapter.notifyDataSetChanged();
		swipeRefreshLayout.setRefreshing(false);
		// An empty result, such as zero liked photos, shows the error view with the no-favorites
		// text set in onCreateView.
		if(photos.isEmpty()){
			errorContainer.setVisibility(View.VISIBLE);
		}
	}
}
