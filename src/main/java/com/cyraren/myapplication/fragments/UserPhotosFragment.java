/*
 * Lists one user's photos using BasePhotoFragment's paging. newInstance stores the user under the
 * "user" argument and onCreate reads it back into a field. requestData passes each requested page
 * and that user to Unspalsh.getUserPhotos. cancelRequest cancels the queued requests tagged
 * TAG_GET_USER_PHOTOS.
 */
package com.cyraren.myapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyraren.myapplication.Application;
import com.cyraren.myapplication.api.Unspalsh;
import com.cyraren.myapplication.api.model.User;

/**
 * Photos of one user, passed as an argument.
 */
public class UserPhotosFragment extends BasePhotoFragment{

	private User user;

	public static Fragment newInstance(User u){
		UserPhotosFragment fragment = new UserPhotosFragment();
		Bundle args = new Bundle();
		args.putSerializable("user", u);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Fragment arguments are kept across recreation, so reading them here restores the user
		// after a configuration change.
		user = (User) getArguments().getSerializable("user");
	}

	@Override
	public void requestData(int page){
		Unspalsh.getUserPhotos(page, user, this);
	}

	@Override
	public void cancelRequest(){
		// Cancelling by tag reaches every queued request with this tag, including requests started
		// by other instances of this fragment.
		Application.getRequestQueue().cancelAll(Unspalsh.TAG_GET_USER_PHOTOS);
	}
}
