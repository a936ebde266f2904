/*
 * Shared base for photo list screens that page through a remote photo source into a
 * pull-to-refresh list. Subclasses supply requestData for one page and cancelRequest for its
 * pending call. getData marks a load as running and asks the subclass; the answer returns through
 * onResponse or onError, both of which clear that mark. A page 1 answer replaces the list and
 * later pages append, with onListEndReached asking for the next page and onRefresh restarting at
 * page 1. Each photo's liked flag comes from the local PhotoDAO, not from the response.
 */
package com.cyraren.myapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyraren.myapplication.R;
import com.cyraren.myapplication.adapters.PhotosAdapter;
import com.cyraren.myapplication.api.Unspalsh;
import com.cyraren.myapplication.api.model.Info;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.database.PhotoDAO;
import com.cyraren.myapplication.listeners.ListInteractionsListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePhotoFragment extends Fragment implements Unspalsh.ResponseListener<Photo>, ListInteractionsListener, SwipeRefreshLayout.OnRefreshListener{

	private SwipeRefreshLayout swipeRefreshLayout;
	private PhotosAdapter photosAdapter;
	/**
	 * Owned by the fragment rather than the view, so it outlives a rebuilt view, and it is handed
	 * to the adapter, which reads this same list.
	 */
	private List<Photo> photos = new ArrayList<>();
	private View errorContainer;
	private boolean updating;
	/**
	 * Page info from the latest response; it is null before the first answer and again from a
	 * refresh until page 1 answers.
	 */
	private Info info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_layout, container, false);
		swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);
		RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		photosAdapter = new PhotosAdapter(photos, this);
		recyclerView.setAdapter(photosAdapter);
		errorContainer = v.findViewById(R.id.error_container);
		Button retryButton = v.findViewById(R.id.retry_button);
		retryButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				getData(1);
			}
		});
		// A rebuilt view over photos already loaded shows them without a new request.
		if(photos.isEmpty()){
			getData(1);
		}
		return v;
	}

	@Override
	public void onDestroy(){
		// updating is true from getData until a response or an error, so only a request still in
		// flight is cancelled.
		if(updating){
			cancelRequest();
		}
		super.onDestroy();
	}

	@Override
	public void onResponse(Info i, List<Photo> list){
		info = i;
		// A page 1 answer, whether from the first load, a retry or a refresh, replaces the list
		// instead of appending to it.
		if(i.getPage() == 1){
			photos.clear();
		}
		PhotoDAO photoDAO = new PhotoDAO(getContext());
		for(int index = 0; index < list.size(); index++){
			list.get(index).setLikedByUser(photoDAO.isLiked(list.get(index)));
		}

		photos.addAll(list);
		photosAdapter.notifyDataSetChanged();
		swipeRefreshLayout.setRefreshing(false);
		updating = false;
	}

	@Override
	public void onError(){
		swipeRefreshLayout.setRefreshing(false);
		updating = false;
		// With photos already showing, a failed page keeps them and shows no error view.
		if(photos.isEmpty()){
			errorContainer.setVisibility(View.VISIBLE);
			photosAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onListEndReached(){
		// Asks for the next page only when no load is running and pages remain; page 3 of 3 stops
		// here, as does a failed refresh, which leaves no page info.
		if(!updating && info != null && info.getPage() < info.getTotalPages()){
			getData(info.getPage() + 1);
		}
	}

	@Override
	public void onRefresh(){
		// Clearing the page info stops onListEndReached from asking for more pages while the
		// refresh runs.
		info = null;
		getData(1);
	}

	public abstract void cancelRequest();

	public abstract void requestData(int page);

	public void getData(int page){
		updating = true;
		requestData(page);
		swipeRefreshLayout.setRefreshing(true);
		if(page == 1 && errorContainer.getVisibility() == View.VISIBLE){
			errorContainer.setVisibility(View.GONE);
		}
	}
}
