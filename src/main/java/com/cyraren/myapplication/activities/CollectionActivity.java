/*
 * Opens a two-tab screen for one collection taken from the launching intent. The toolbar shows the
 * collection's title with an up arrow. A pager adapter builds a latest-photos fragment for
 * position 0 and a popular-photos fragment for position 1, and both get the same collection. The
 * tab strip takes its labels from the adapter. An up press is handled as a back press.
 */
package com.cyraren.myapplication.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyraren.myapplication.R;
import com.cyraren.myapplication.api.model.Collection;
import com.cyraren.myapplication.fragments.LatestPhotosFragment;
import com.cyraren.myapplication.fragments.PopularPhotosFragment;

/**
 * The latest and the popular photos of the collection passed as the "collection" extra, in two
 * tabs.
 */
public class CollectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        // The adapter below captures this one instance, so both tabs build their fragments from
        // the same collection.
        final Collection collection = (Collection) getIntent().getSerializableExtra("collection");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(collection.getTitle());

        // The array's length is also the page count returned by getCount, and its order must match
        // getItem: index 0 is latest, index 1 is popular.
        final String[] pageTitles = new String[]{getString(R.string.latest_tab), getString(R.string.popular_tab)};
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 0 falls through to the popular page; because getCount
                // returns 2, that is only position 1.
                if (position == 0) {
                    return LatestPhotosFragment.newInstance(collection);
                }
                return PopularPhotosFragment.newInstance(collection);
            }

            @Override
            public int getCount() {
                return pageTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is treated as back, so it
        // returns to whatever screen started this one; returning true marks the click as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
