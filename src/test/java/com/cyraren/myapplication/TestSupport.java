package com.cyraren.myapplication;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: Volley and Glide answer on the paused main looper, so tests run it, a frame at a
 * time, until a condition holds.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits until the screen's list has loaded and no request is running. */
    public static RecyclerView waitForList(Fragment fragment) throws Exception {
        final SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.swipe_refresh_layout);
        final RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        waitFor(() -> !refresh.isRefreshing() && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps a row right after its list changed, before the next layout: nothing opens. */
    public static void tapBeforeLayout(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        list.getAdapter().notifyDataSetChanged();
        row.itemView.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle();
    }

    /** The items that a list screen holds. */
    public static <T> List<T> items(Object screen, String field) {
        return ReflectionHelpers.getField(screen, field);
    }

    /** The fragment of the given class in the activity or in any of its fragments. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }
}
