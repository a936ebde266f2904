/*
 * Drives MainActivity and the screens it opens under Robolectric against a local
 * WallpaperApiServer, checking paging, ordering, refresh, error and retry for each list backed by
 * the API. Helpers switch to a pager tab and wait for its fragment's view, and scroll a list to
 * its last item until a given count has loaded. Another helper stops the server around a page
 * request to make it fail. TestSupport.items returns the list the fragment displays, so assertions
 * on that list see items added after the call, and clearing it empties the fragment's data.
 */
package com.cyraren.myapplication;

import static com.cyraren.myapplication.TestSupport.find;
import static com.cyraren.myapplication.TestSupport.items;
import static com.cyraren.myapplication.TestSupport.tapBeforeLayout;
import static com.cyraren.myapplication.TestSupport.waitFor;
import static com.cyraren.myapplication.TestSupport.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyraren.myapplication.activities.CollectionActivity;
import com.cyraren.myapplication.activities.MainActivity;
import com.cyraren.myapplication.activities.UserActivity;
import com.cyraren.myapplication.api.Unspalsh;
import com.cyraren.myapplication.api.model.Collection;
import com.cyraren.myapplication.api.model.Info;
import com.cyraren.myapplication.api.model.Photo;
import com.cyraren.myapplication.api.model.User;
import com.cyraren.myapplication.fragments.CollectionsFragment;
import com.cyraren.myapplication.fragments.FeaturedFragment;
import com.cyraren.myapplication.fragments.LatestPhotosFragment;
import com.cyraren.myapplication.fragments.PopularPhotosFragment;
import com.cyraren.myapplication.fragments.UserPhotosFragment;
import com.cyraren.myapplication.fragments.UsersFragment;
import com.cyraren.myapplication.listeners.ListInteractionsListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.WallpaperApiServer;

/**
 * The screens that read the wallpaper API, against its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiListsTest {

    /**
     * One shared server serves all tests, so each stop must be paired with a start in a finally
     * block.
     */
    private WallpaperApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = WallpaperApiServer.shared();
        // setup() takes the activity through create, start and resume, so the drawer and the home
        // fragment exist before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The pager creates pages lazily, so after switching, the helper waits until the fragment is
     * attached and its view exists.
     */
    private <T extends Fragment> T tab(int position, Class<T> type) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        waitFor(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type);
    }

    /** Scrolls to the end of the list until every page is loaded; returns the items. */
    private <T> List<T> loadAll(Fragment fragment, String field, int total) throws Exception {
        // The first page is awaited before the loop reads the list's size.
        RecyclerView list = waitForList(fragment);
        List<T> items = items(fragment, field);
        while (items.size() < total) {
            int before = items.size();
            // Scrolling to the last loaded item binds rows near the end, which makes the adapter
            // ask for the next page. The wait needs both more items and the refresh spinner off,
            // so each round starts only after the previous page has finished.
            list.scrollToPosition(before - 1);
            waitFor(() -> items.size() > before && !refreshing(fragment));
        }
        return items;
    }

    /** After a later page fails, scrolling to the end of the list asks for it again. */
    private void retriesAFailedPage(Fragment fragment, String field) throws Exception {
        // The count is taken before the failure so the retry can be shown to add items.
        List<?> items = items(fragment, field);
        RecyclerView list = waitForList(fragment);
        int before = items.size();
        // With the server stopped, the next-page request fails; the finally block restarts the
        // server even if the wait throws.
        server.stop();
        try {
            ((ListInteractionsListener) fragment).onListEndReached();
            waitFor(() -> !refreshing(fragment));
        } finally {
            server.start();
        }
        // Scrolling again triggers the end-of-list request, and the wait passes only if the failed
        // page is asked for and loaded.
        list.scrollToPosition(before - 1);
        waitFor(() -> items.size() > before && !refreshing(fragment));
    }

    private static boolean refreshing(Fragment fragment) {
        // The swipe-refresh spinner is the signal that the tests use for a request in progress.
        return ((SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    @Test
    public void categoriesTabPagesRefreshesAndRetriesAfterAnError() throws Exception {
        CollectionsFragment fragment = tab(0, CollectionsFragment.class);
        retriesAFailedPage(fragment, "collections");
        // All 12 collections must load across pages; the first keeps its title and its three
        // preview photos.
        List<Collection> collections = loadAll(fragment, "collections", 12);
        assertEquals("Editor's picks", collections.get(0).getTitle());
        assertEquals(3, collections.get(0).getPreviewPhotos().length);

        // The last page reached: no further request.
        ((ListInteractionsListener) fragment).onListEndReached();
        // Checked at once with no wait: a request would have turned the spinner on synchronously,
        // so an idle spinner shows that none was started.
        assertFalse(refreshing(fragment));

        // Page 1 replaces what is shown.
        fragment.onRefresh();
        // After refresh the list still has 12 distinct ids, so page 1 replaced the shown items
        // instead of being appended to them.
        waitFor(() -> !refreshing(fragment));
        assertEquals(12, new HashSet<>(ids(collections)).size());

        // An error on a later page keeps the list; the error view is for an empty list only.
        View errorContainer = fragment.getView().findViewById(R.id.error_container);
        server.stop();
        try {
            // With the server down, a page-2 failure on a non-empty list must leave both the list
            // and the hidden error view as they were.
            fragment.getData(2);
            waitFor(() -> !refreshing(fragment));
            assertFalse(collections.isEmpty());
            assertEquals(View.GONE, errorContainer.getVisibility());

            // A failed refresh keeps the list too, and reaching its end then asks for nothing.
            fragment.onRefresh();
            // A failed refresh keeps the items; the next end-of-list call is then checked to start
            // nothing.
            waitFor(() -> !refreshing(fragment));
            ((ListInteractionsListener) fragment).onListEndReached();
            assertFalse(refreshing(fragment));

            // Emptying the fragment's list first makes the next failure happen on an empty list,
            // the only case that shows the error view.
            collections.clear();
            fragment.getData(1);
            waitFor(() -> errorContainer.getVisibility() == View.VISIBLE);
        } finally {
            server.start();
        }
        // The retry click hides the error view at once, before any reply, and then page 1 reloads
        // into the list.
        fragment.getView().findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, errorContainer.getVisibility());
        waitForList(fragment);
        assertEquals("Editor's picks", collections.get(0).getTitle());
    }

    /**
     * Ids are turned into strings so that sets built from collections and from photos compare the
     * same way.
     */
    private static List<String> ids(List<Collection> collections) {
        List<String> ids = new ArrayList<>();
        for (Collection collection : collections) {
            ids.add(String.valueOf(collection.getId()));
        }
        return ids;
    }

    @Test
    public void featuredTabPagesThroughFeaturedPhotos() throws Exception {
        // Expects 22 featured photos, in the order the server lists them.
        List<Photo> photos = loadAll(tab(1, FeaturedFragment.class), "photos", 22);
        assertEquals("p36", photos.get(0).getId());
        assertEquals("p14", photos.get(1).getId());
    }

    @Test
    public void latestTabPagesThroughPhotosNewestFirst() throws Exception {
        LatestPhotosFragment fragment = tab(2, LatestPhotosFragment.class);
        retriesAFailedPage(fragment, "photos");
        List<Photo> photos = loadAll(fragment, "photos", 45);
        // The strict comparison requires distinct creation times in descending order; the strings
        // are compared lexically, which follows time order only for a fixed-width timestamp
        // format.
        for (int i = 1; i < photos.size(); i++) {
            assertTrue(photos.get(i - 1).getCreatedAt().compareTo(photos.get(i).getCreatedAt()) > 0);
        }
    }

    @Test
    public void popularTabPagesThroughPhotosMostLikedFirst() throws Exception {
        List<Photo> photos = loadAll(tab(3, PopularPhotosFragment.class), "photos", 45);
        for (int i = 1; i < photos.size(); i++) {
            // The comparison uses >=, so photos with equal like counts may appear in either order.
            assertTrue(photos.get(i - 1).getLikes() >= photos.get(i).getLikes());
        }
        assertEquals(45, new HashSet<>(photos).size());
    }

    @Test
    public void tappingACollectionOpensItsLatestAndPopularPhotos() throws Exception {
        CollectionsFragment fragment = tab(0, CollectionsFragment.class);
        RecyclerView list = waitForList(fragment);
        tapBeforeLayout(list, 0);
        // The click runs the adapter's handler, which starts CollectionActivity; Robolectric
        // records the intent instead of launching the screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Building the activity from the recorded intent passes on the "collection" extra that it
        // reads.
        CollectionActivity collectionActivity = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        assertEquals("Editor's picks", collectionActivity.getSupportActionBar().getTitle());

        // The latest page at position 0 exists as soon as the activity is set up; the popular page
        // needs a page switch and an idle main looper first.
        List<Photo> latest = loadAll(find(collectionActivity, LatestPhotosFragment.class), "photos", 12);
        ((ViewPager) collectionActivity.findViewById(R.id.viewpager)).setCurrentItem(1);
        TestSupport.idle();
        List<Photo> popular = loadAll(find(collectionActivity, PopularPhotosFragment.class), "photos", 12);
        // Both tabs hold the same 12 photos of the collection, only in a different order, as their
        // different first items show.
        assertEquals(new HashSet<>(ids(latest)), new HashSet<>(ids(popular)));
        assertEquals("p03", latest.get(0).getId());
        assertEquals("p11", popular.get(0).getId());
    }

    private static List<String> ids(Iterable<Photo> photos) {
        List<String> ids = new ArrayList<>();
        for (Photo photo : photos) {
            ids.add(photo.getId());
        }
        return ids;
    }

    @Test
    public void artistsListPagesAndOpensTheUserScreenWithTheirPhotos() throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_artists, 0);
        TestSupport.idle();
        UsersFragment fragment = find(activity, UsersFragment.class);
        retriesAFailedPage(fragment, "users");
        List<User> users = loadAll(fragment, "users", 12);
        assertEquals("Lena Vogel", users.get(11).getName());

        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Scrolling back to the top lets row 0 be laid out and bound before it is tapped.
        list.scrollToPosition(0);
        TestSupport.idle();
        tapBeforeLayout(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        UserActivity userActivity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        assertEquals("Ann Lee", userActivity.getSupportActionBar().getTitle());
        List<Photo> photos = loadAll(find(userActivity, UserPhotosFragment.class), "photos", 12);
        for (Photo photo : photos) {
            // Every loaded photo must belong to the user whose row was tapped.
            assertEquals("u1", photo.getUser().getId());
        }
    }

    @Test
    public void searchFindsPhotosByAWordWithSpacesAndAmpersandEncoded() throws Exception {
        final List<Photo> found = new ArrayList<>();
        final Info[] info = new Info[1];
        // A single-element array holds the Info so the anonymous listener can set it; a non-null
        // value tells the wait that a response has arrived.
        Unspalsh.ResponseListener<Photo> listener = new Unspalsh.ResponseListener<Photo>() {
            @Override
            public void onResponse(Info i, List<Photo> list) {
                info[0] = i;
                found.addAll(list);
            }

            @Override
            public void onError() {
            }
        };
        // The query contains a space and an ampersand, so the two expected matches come back only
        // if the query reaches the server as one encoded value.
        Unspalsh.searchPhotos(1, "sun & sea", listener);
        waitFor(() -> info[0] != null);
        assertEquals("[p30, p06]", ids(found).toString());

        // Reset so the next wait blocks until the second response arrives.
        info[0] = null;
        found.clear();
        Unspalsh.searchPhotos(1, "desert", listener);
        waitFor(() -> info[0] != null);
        // The total reported by Info equals the number of items on page 1, so all 8 matches fit on
        // one page.
        assertEquals(8, info[0].getTotalItems());
        assertEquals(8, found.size());
    }
}
