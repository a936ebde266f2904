/*
 * Hosts four tabbed list screens: collections, featured, latest and popular. Creating the view
 * sets the shared activity toolbar to scroll away and come back on any upward scroll. It then
 * shows the activity's tab bar and binds it to this fragment's pager, whose adapter builds each
 * tab's fragment on demand.
 */
package com.cyraren.myapplication.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyraren.myapplication.R;

public class MainFragment extends Fragment{

	public static Fragment newInstance(){
		return new MainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
		AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
		toolbar.setLayoutParams(layoutParams);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Wallpapers");
		ViewPager viewPager = v.findViewById(R.id.viewpager);
		// The child fragment manager ties the tab fragments to this fragment rather than to the
		// activity.
		viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));
		TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
		tabLayout.setVisibility(View.VISIBLE);
		tabLayout.setupWithViewPager(viewPager);
		return v;
	}

	public class TabsPagerAdapter extends FragmentPagerAdapter{

		/**
		 * Titles are read with getString when the adapter is built, so the fragment must already
		 * be attached. The array length, four, sets the tab count and must match the positions
		 * handled in getItem.
		 */
		private String[] pageTitles = new String[]{getString(R.string.categories_tab), getString(R.string.featured_tab),
			getString(R.string.latest_tab), getString(R.string.popular_tab)};

		public TabsPagerAdapter(FragmentManager fm){
			super(fm);
		}

		@Override
		public Fragment getItem(int position){
			switch(position){
				case 0:
					return CollectionsFragment.newInstance();
				case 1:
					return FeaturedFragment.newInstance();
				case 2:
					return LatestPhotosFragment.newInstance();
				case 3:
					return PopularPhotosFragment.newInstance();
			}
			// Not reached while getCount stays at four.
			return null;
		}

		@Override
		public int getCount(){
			return pageTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position){
			return pageTitles[position];
		}
	}
}
