/*
 * Shows a paged list of users fetched through Unspalsh and loads the next page when the list end
 * is reached. getData marks a request as in flight, starts it and shows the refresh indicator.
 * onResponse or onError then clear both. The page info from the last response decides whether more
 * pages exist, and a page-1 response replaces the list. The same in-flight flag tells onDestroy
 * whether to cancel the request tagged TAG_GET_USERS.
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

import com.cyraren.myapplication.Application;
import com.cyraren.myapplication.R;
import com.cyraren.myapplication.adapters.UsersAdapter;
import com.cyraren.myapplication.api.Unspalsh;
import com.cyraren.myapplication.api.model.Info;
import com.cyraren.myapplication.api.model.User;
import com.cyraren.myapplication.listeners.ListInteractionsListener;

import java.util.ArrayList;
import java.util.List;

public class UsersFragment extends Fragment implements Unspalsh.ResponseListener<User>, ListInteractionsListener, SwipeRefreshLayout.OnRefreshListener {

    private List<User> users = new ArrayList<>();
    private UsersAdapter usersAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View errorContainer;
    /**
     * Paging info from the latest successful response. It is null before the first response and
     * from the start of a refresh, and a null value blocks onListEndReached.
     */
    private Info info;

    /**
     * True between getData and its response or error; it keeps end-of-list events from issuing
     * overlapping requests.
     */
    private boolean updating;

    public static Fragment newInstance() {
        return new UsersFragment();
    }

    public void requestData(int page) {
        Unspalsh.getUsers(page, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_layout, container, false);

        // Disable scrolling behaviour
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbar.setLayoutParams(layoutParams);

        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
        tabLayout.setVisibility(View.GONE);

        // Set the title for this fragment
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Artists");

        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        usersAdapter = new UsersAdapter(users, this);
        recyclerView.setAdapter(usersAdapter);

        errorContainer = root.findViewById(R.id.error_container);
        Button retryButton = root.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(1);
            }
        });

        // The users field survives a recreated view, so page 1 is fetched only when nothing is
        // loaded yet.
        if (users.isEmpty()) {
            getData(1);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        if (updating) {
            // Cancelling the tagged Volley request stops its response from being delivered to this
            // fragment after it is destroyed.
            Application.getRequestQueue().cancelAll(Unspalsh.TAG_GET_USERS);
        }

        super.onDestroy();
    }

    @Override
    public void onResponse(Info response_info, List<User> response_users) {
        info = response_info;
        // Page 1 means a first load or a refresh, so it replaces the list and later pages append.
        // For example, with 30 users shown, a refresh that returns 10 leaves exactly those 10.
        if (info.getPage() == 1) {
            users.clear();
        }

        users.addAll(response_users);
        usersAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        updating = false;
    }

    @Override
    public void onError() {
        swipeRefreshLayout.setRefreshing(false);
        updating = false;

        // The error view appears only when there is nothing to show. A failed later page keeps the
        // existing users and leaves info unchanged, so reaching the end again retries that same
        // page.
        if (users.isEmpty()) {
            errorContainer.setVisibility(View.VISIBLE);
            usersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListEndReached() {
        // Loads the next page only if no request is in flight and more pages remain. For example,
        // page 3 of 3 stops here, as does a failed refresh, which leaves no page info.
        if (!updating && info != null && info.getPage() < info.getTotalPages()) {
            getData(info.getPage() + 1);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing info stops any end-of-list event from asking for a later page of the old
        // listing while page 1 reloads.
        info = null;
        getData(1);
    }

    public void getData(int page) {
        updating = true;
        requestData(page);
        swipeRefreshLayout.setRefreshing(true);

        // Only a page-1 load hides the error view, because the error is shown only when the list
        // is empty, and only page 1 can fill an empty list.
        if (page == 1 && errorContainer.getVisibility() == View.VISIBLE) {
            errorContainer.setVisibility(View.GONE);
        }
    }
}
