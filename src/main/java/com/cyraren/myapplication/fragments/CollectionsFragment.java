/*
 * Lists collections from the remote API in a pull-to-refresh list, paging as the user reaches the
 * end. getData marks a load as running and calls Unspalsh.getCollections. Its answer comes back
 * through onResponse or onError, both of which clear that mark and stop the spinner. A page 1
 * answer replaces the list and later pages append to it. The error view appears only when a
 * failure leaves the list empty, and both the retry button and a refresh restart at page 1.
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

import com.cyraren.myapplication.Application;
import com.cyraren.myapplication.R;
import com.cyraren.myapplication.adapters.CollectionsAdapter;
import com.cyraren.myapplication.api.Unspalsh;
import com.cyraren.myapplication.api.model.Collection;
import com.cyraren.myapplication.api.model.Info;
import com.cyraren.myapplication.listeners.ListInteractionsListener;

import java.util.ArrayList;
import java.util.List;

public class CollectionsFragment extends Fragment implements Unspalsh.ResponseListener<Collection>, ListInteractionsListener, SwipeRefreshLayout.OnRefreshListener{

	private SwipeRefreshLayout swipeRefreshLayout;
	private CollectionsAdapter collectionsAdapter;
	/**
	 * Backs the adapter directly and stays with the fragment across view rebuilds, so a filled
	 * list is not loaded again.
	 */
	private List<Collection> collections = new ArrayList<>();
	private View errorContainer;
	private boolean updating;
	private Info info;

	public static Fragment newInstance(){
		return new CollectionsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_layout, container, false);
		swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);
		RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		collectionsAdapter = new CollectionsAdapter(collections, this);
		recyclerView.setAdapter(collectionsAdapter);
		errorContainer = v.findViewById(R.id.error_container);
		Button retryButton = v.findViewById(R.id.retry_button);
		retryButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				getData(1);
			}
		});
		if(collections.isEmpty()){
			getData(1);
		}
		return v;
	}

	@Override
	public void onDestroy(){
		// Only a request still in flight is cancelled, matched by the collections request tag.
		if(updating){
			Application.getRequestQueue().cancelAll(Unspalsh.TAG_GET_COLLECTIONS);
		}
		super.onDestroy();
	}

	@Override
	public void onResponse(Info i, List<Collection> list){
		info = i;
		// Page 1 answers, from a first load, a retry or a refresh, replace the old items.
		if(i.getPage() == 1){
			collections.clear();
		}
		collections.addAll(list);
		collectionsAdapter.notifyDataSetChanged();
		swipeRefreshLayout.setRefreshing(false);
		updating = false;
	}

	@Override
	public void onError(){
		swipeRefreshLayout.setRefreshing(false);
		updating = false;
		// With items already showing, a failed page keeps them and shows no error.
		if(collections.isEmpty()){
			errorContainer.setVisibility(View.VISIBLE);
			collectionsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onListEndReached(){
		// Next page only when idle and pages remain, e.g. page 2 of 5 loads page 3. A failed
		// refresh leaves no page info, so nothing loads.
		if(!updating && info != null && info.getPage() < info.getTotalPages()){
			getData(info.getPage() + 1);
		}
	}

	public void getData(int page){
		updating = true;
		Unspalsh.getCollections(page, this);
		swipeRefreshLayout.setRefreshing(true);
		if(page == 1 && errorContainer.getVisibility() == View.VISIBLE){
			errorContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh(){
		// Without page info no further pages load until the page 1 answer arrives.
		info = null;
		getData(1);
	}
}
