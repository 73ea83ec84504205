/*
 * Tests FriendTrendsFragment inside a bare FragmentActivity whose intent carries "user_id", which
 * the fragment reads when it loads. Server state is prepared first through
 * FindListHelper.postActions (follows and likes), and the fragment is added only afterwards so
 * that its first fetch sees that state. Tests then wait on the fragment's public fields
 * (homeRecords, clickedGroupPosition, isRefreshing, noMoreData) and drive its ExpandableListView
 * directly. The lifecycle test reads the adapter's progressHandler, progressRunnable and
 * mediaPlayer by reflection and passes them to Host.assertLoopEndedAndPlayerReleased.
 */
package me.calveren.poems.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.time.Duration;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import me.calveren.poems.app.Host;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestShare;
import me.calveren.poems.app.activity.FindFriendActivity;
import me.calveren.poems.app.adapter.FriendExpandableAdapter;
import me.calveren.poems.app.utils.FindListHelper;

/** The friends-trends page (unrouted), in a plain host activity that carries the user id. */
@RunWith(RobolectricTestRunner.class)
public class FriendTrendsFragmentTest {
    /**
     * Id of the viewing user, passed as "user_id" and as the uid of the posted actions.
     */
    private static final String ME = "5f1e3c0a9b2d4e6f8a7b6c5d4e3f2a10";
    /**
     * Id of the user whom ME follows, so that user's records fill the feed.
     */
    private static final String FRIEND = "7a2b9c4d1e0f3a5b6c8d9e0f1a2b3c4d";

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    private static FragmentActivity host(String userId, FriendTrendsFragment page) {
        // The explicit component lets Robolectric build a plain FragmentActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class).putExtra("user_id", userId);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        // commitNow attaches the fragment and creates its view before this method returns, so
        // callers can find its views at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return activity;
    }

    /**
     * Builds the {uid, action, data} JSON and blocks until the request answers. A failure also
     * counts as done, so a refused post does not hang the test, which then fails on a later
     * assertion.
     */
    private static void post(String uid, String action, JSONObject data) throws Exception {
        // A one-element array lets the anonymous handler set a flag that the lambda below reads.
        boolean[] done = new boolean[1];
        FindListHelper.postActions(RuntimeEnvironment.getApplication(),
                new JSONObject().put("uid", uid).put("action", action).put("data", data).toString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] body) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                        done[0] = true;
                    }
                });
        Host.waitFor(() -> done[0]);
    }

    @Test
    public void aGuestIsSentToFindFriends() {
        // "none" is the id for a guest, whose go_to_friend button opens FindFriendActivity.
        FragmentActivity activity = host("none", new FriendTrendsFragment());
        activity.findViewById(R.id.go_to_friend).performClick();
        assertEquals(FindFriendActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFriendsRecordShowsItsLikeAndHandsOnThePoemNumber() throws Exception {
        post(ME, "follow_friend", new JSONObject().put("type", "follow").put("target_uid", FRIEND));
        // Only the record of poem 5 is liked, which the loop below relies on.
        post(ME, "like_record", new JSONObject().put("type", "like").put("record_id", "8e1d2c3b4a5f6e7d8c9b0a1f2e3d4c52.mp3"));
        FriendTrendsFragment page = new FriendTrendsFragment();
        FragmentActivity activity = host(ME, page);
        // The followed user's two records are loaded.
        Host.waitFor(() -> page.homeRecords.size() == 2);

        for (int group = 0; group < 2; group++) {
            // The order of the two records is not fixed, so each group's expectations are chosen
            // by its poemId.
            boolean poem5 = page.homeRecords.get(group).poemId.equals("5");
            page.friendListView.performItemClick(null, page.friendListView.getFlatListPosition(
                    ExpandableListView.getPackedPositionForGroup(group)), 0);
            // Copied into an effectively final variable so the lambda can use it.
            int expanded = group;
            // Clicking a group expands it and records it as clickedGroupPosition.
            Host.waitFor(() -> page.friendListView.isGroupExpanded(expanded) && page.clickedGroupPosition == expanded);
            Host.settle(300);
            // Only the liked record (poem 5) shows as liked.
            assertEquals(poem5, page.homeRecords.get(group).liked);
            // The child row is built from the adapter directly rather than found on screen.
            View child = page.friendAdapter.getChildView(group, 0, true, null, page.friendListView);
            child.findViewById(R.id.ll_hot_poem_child_share).performClick();
            // Share and record hand on the poem number: content 5 is 4, a dated poem (104) keeps
            // its content id.
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(TestShare.class.getName(), share.getComponent().getClassName());
            assertEquals(poem5 ? 4 : 104, share.getIntExtra("poemId", -1));
            child.findViewById(R.id.ll_hot_poem_child_record).performClick();
            // The record button sets the host activity's result, carrying the poem number as
            // "index".
            Host.waitFor(() -> shadowOf(activity).getResultIntent() != null);
            assertEquals(poem5 ? 4 : 104, shadowOf(activity).getResultIntent().getIntExtra("index", -1));
        }
    }

    /** The header view of a group on screen. */
    private static View group(FriendTrendsFragment page, int group) {
        // Child views are indexed from the first visible row, so the flat position is shifted by
        // getFirstVisiblePosition. getChildAt returns null while the group is off-screen, which
        // the wait at the next test checks.
        return page.friendListView.getChildAt(page.friendListView.getFlatListPosition(
                ExpandableListView.getPackedPositionForGroup(group)) - page.friendListView.getFirstVisiblePosition());
    }

    @Test
    public void playingAnotherRecordShowsThePlayIconOnTheOneBefore() throws Exception {
        post(ME, "follow_friend", new JSONObject().put("type", "follow").put("target_uid", FRIEND));
        FriendTrendsFragment page = new FriendTrendsFragment();
        host(ME, page);
        Host.waitFor(() -> page.homeRecords.size() == 2 && group(page, 1) != null);
        group(page, 0).findViewById(R.id.friend_group_play).performClick();
        Host.waitFor(() -> page.friendListView.isGroupExpanded(0));
        Host.settle(300);
        // Playing group 1 must put group 0's button back to the play icon while group 1 shows
        // pause.
        group(page, 1).findViewById(R.id.friend_group_play).performClick();
        Host.waitFor(() -> page.friendListView.isGroupExpanded(1));
        Host.settle(300);
        assertEquals(R.drawable.main_icon_play,
                shadowOf(group(page, 0).findViewById(R.id.friend_group_play).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_hot_poems_pause,
                shadowOf(group(page, 1).findViewById(R.id.friend_group_play).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aReplacedOrClosedListEndsItsProgressLoopAndReleasesItsPlayer() throws Exception {
        FriendTrendsFragment page = new FriendTrendsFragment();
        // The controller is kept so that pause, resume and destroy can be driven by hand.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class).putExtra("user_id", ME)).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The adapter is captured before pause and resume, because the fragment has a new one
        // afterwards.
        FriendExpandableAdapter first = page.friendAdapter;
        screen.pause().resume();
        // Pausing ends the first adapter's progress loop and releases its player.
        assertReleased(first);
        FriendExpandableAdapter second = page.friendAdapter;
        screen.pause().stop().destroy();
        // Destroying the screen does the same for the second adapter.
        assertReleased(second);
        // The first load's reply (no records) comes after the page was left.
        Host.settle(500);
    }

    private static void assertReleased(FriendExpandableAdapter adapter) {
        Host.assertLoopEndedAndPlayerReleased(ReflectionHelpers.getField(adapter, "progressHandler"),
                ReflectionHelpers.getField(adapter, "progressRunnable"), ReflectionHelpers.getField(adapter, "mediaPlayer"));
    }

    @Test
    public void afterARefreshTheEndOfTheFeedShowsTheNoMoreFooter() throws Exception {
        post(ME, "follow_friend", new JSONObject().put("type", "follow").put("target_uid", FRIEND));
        FriendTrendsFragment page = new FriendTrendsFragment();
        host(ME, page);
        Host.waitFor(() -> page.homeRecords.size() == 2);
        Host.pullToRefresh(page.swipeRefreshLayout);
        // Runs the main-thread work that the refresh posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitFor(() -> !page.isRefreshing && page.homeRecords.size() == 2);

        AbsListView.OnScrollListener scroll = shadowOf(page.friendListView).getOnScrollListener();
        // First item 0, three visible, three in total: the last item is on screen, so an idle
        // scroll state asks for more.
        scroll.onScroll(page.friendListView, 0, 3, 3);
        scroll.onScrollStateChanged(page.friendListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitFor(() -> page.noMoreData);
        assertEquals(View.VISIBLE, page.swipeRefreshLayout.getVisibility());
        // With nothing more to load, the no-more footer shows and the refresh layout stays
        // visible.
        assertEquals(View.VISIBLE, page.noMoreTextView.getVisibility());
    }
}
