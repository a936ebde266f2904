/*
 * Hosts one UserPhotosFragment for the user passed in the launching intent, with the user's name
 * as the toolbar title. The fragment is added only on first creation; after a configuration change
 * the fragment manager restores the existing one, so its loaded state is not replaced. An up press
 * is handled as a back press.
 */
package com.cyraren.myapplication.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyraren.myapplication.R;
import com.cyraren.myapplication.api.model.User;
import com.cyraren.myapplication.fragments.UserPhotosFragment;

/**
 * The photos of the user passed as the "user" extra, with the user's name as title.
 */
public class UserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // Read before the toolbar setup because the title comes from it; the same object is passed
        // to the fragment as its argument.
        User user = (User) getIntent().getSerializableExtra("user");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(user.getName());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, UserPhotosFragment.newInstance(user))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like back; returning
        // true marks it consumed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
