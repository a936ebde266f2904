/*
 * Popular photo list screen, either for all photos or, when built with a collection, for that
 * collection only. The collection travels in the fragment arguments and is read back in onCreate,
 * so it survives a fragment rebuild. requestData and cancelRequest then pick either the collection
 * call and tag or the general ones.
 */
package com.cyraren.myapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyraren.myapplication.Application;
import com.cyraren.myapplication.api.Unspalsh;
import com.cyraren.myapplication.api.model.Collection;

public class PopularPhotosFragment extends BasePhotoFragment{

	/**
	 * Null when the fragment is made without arguments, which selects the general popular feed.
	 */
	private Collection collection;

	public static Fragment newInstance(){
		return new PopularPhotosFragment();
	}

	public static Fragment newInstance(Collection c){
		PopularPhotosFragment fragment = new PopularPhotosFragment();
		Bundle args = new Bundle();
		args.putSerializable("collection", c);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null && args.containsKey("collection")){
			collection = (Collection) args.getSerializable("collection");
		}
	}

	@Override
	public void requestData(int page){
		if(collection != null){
			Unspalsh.getCollectionPopularPhotos(page, collection, this);
		}else{
			Unspalsh.getPopularPhotos(page, this);
		}
	}

	@Override
	public void cancelRequest(){
		if(collection != null){
			Application.getRequestQueue().cancelAll(Unspalsh.TAG_GET_COLLECTION_POPULAR_PHOTOS);
		}else{
			Application.getRequestQueue().cancelAll(Unspalsh.TAG_GET_POPULAR_PHOTOS);
		}
	}
}
