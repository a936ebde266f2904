/*
 * Photo list screen for featured photos: each page request goes to Unspalsh.getFeaturedPhotos, and
 * a pending one is cancelled by its matching request tag.
 */
package com.cyraren.myapplication.fragments;

import android.support.v4.app.Fragment;

import com.cyraren.myapplication.Application;
import com.cyraren.myapplication.api.Unspalsh;

public class FeaturedFragment extends BasePhotoFragment{

	public static Fragment newInstance(){
		return new FeaturedFragment();
	}

	@Override
	public void requestData(int page){
		Unspalsh.getFeaturedPhotos(page, this);
	}

	@Override
	public void cancelRequest(){
		Application.getRequestQueue().cancelAll(Unspalsh.TAG_GET_FEATURED_PHOTOS);
	}
}
