/*
 * Robolectric tests for the friends feed that GoodFriendFragment shows inside TestHome, plus
 * static helpers that FriendsPageTest imports. setUp resets app state with Host.reset. The online
 * tests then start the local server, sign in as ME and post follows through UserHelper.postAction
 * before building the activity, because the feed is fetched as the fragment is created.
 * Host.waitFor idles the main looper while background requests finish, so each assertion runs only
 * once the list holds rows.
 */
package me.calveren.poems.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import me.calveren.poems.app.activity.CommentActivity;
import me.calveren.poems.app.activity.FindFriendActivity;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.entity.GoodFriendRecordInfo;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.fragment.GoodFriendFragment;
import me.calveren.poems.app.fragment.HomeFragment;

/** The friends feed (GoodFriendFragment in TestHome), and the helpers the friends tests share. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFeedTest {
    /**
     * Fixed user ids shared with FriendsPageTest: ME is the signed-in user, while QING and MU are
     * other accounts whose profiles and recordings the server returns; the values are used only as
     * opaque ids.
     */
    static final String ME = "a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0";
    static final String QING = "5f1e3c0a9b2d4e6f8a7b6c5d4e3f2a10";
    static final String MU = "7a2b9c4d1e0f3a5b6c8d9e0f1a2b3c4d";

    @Before
    public void setUp() {
        // Runs before every test, because MyApplication's statics and the ButterKnife debounce
        // flag outlive the previous test.
        Host.reset();
    }

    @After
    public void tearDown() {
        // Runs after every test, offline ones included, so a test that fails partway still stops
        // the server before the next test.
        Host.stopServer();
    }

    /** Signed in as ME, the way the login screen leaves the app. */
    static void signIn() {
        // The prefs are what a freshly built activity reads; userId and initialized are also set
        // directly, because Host.reset put them back to "none" and false.
        Host.signIn(ME, "me");
        MyApplication.userId = ME;
        MyApplication.initialized = true;
    }

    /** Another user's follow, sent to the stand-in server. */
    static void follow(String uid, String target) throws Exception {
        // Posts a follow action as uid, so follow(ME, QING) puts QING's recordings into ME's feed.
        UserHelper.postAction(uid, "follow_friend", new JSONObject().put("type", "follow").put("target_uid", target));
    }

    static boolean follows(String uid, String target) throws Exception {
        // Searches the whole serialized follow_list as text for the target id, so no particular
        // entry layout is assumed.
        return new JSONObject(UserHelper.postAction(uid, "get_user_profile", new JSONObject()))
                .getJSONArray("follow_list").toString().contains(target);
    }

    /** Lets the app's delayed posts run too. */
    static void later(long millis) {
        // idleFor advances the main looper's own clock, so posts delayed by up to millis run;
        // Host.settle instead sleeps in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ListView feed(TestHome home) throws Exception {
        // Waits for the list view first, since the fragment inflates its layout after setup. It
        // then waits for more than one child, so at least one record row is laid out besides the
        // footer.
        Host.waitFor(() -> home.findViewById(R.id.good_friend_listview) != null);
        ListView list = home.findViewById(R.id.good_friend_listview);
        Host.waitFor(() -> list.getChildCount() > 1);
        return list;
    }

    static String likes() throws Exception {
        // Returns ME's like count as raw JSON text; callers match a "\"count\":N" substring
        // against it.
        return UserHelper.postAction(ME, "get_user_like_count", new JSONObject());
    }

    @Test
    public void feedShowsFriendsRecordingsLikesUnlikesAndPlays() throws Exception {
        Host.startServer();
        signIn();
        follow(ME, QING);
        TestHome home = Robolectric.buildActivity(TestHome.class,
                new Intent().putExtra("homeFragmentFlag", TestHome.MENU_GOODFRIEND)).setup().get();
        ListView list = feed(home);
        // QING's two recordings plus one footer row.
        assertEquals(2 + 1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("登楼", ((TextView) row.findViewById(R.id.good_friend_txt)).getText().toString());
        assertEquals("朗读者小青", ((TextView) row.findViewById(R.id.good_friend_name)).getText().toString());
        // One like must reach three places: the server count becomes 1, the stored record's reply
        // count becomes 1, and the row's label shows "1". Each is awaited separately because they
        // change at different times.
        row.findViewById(R.id.good_friend_like_img).performClick();
        Host.waitFor(() -> likes().contains("\"count\":1"));
        Host.waitFor(() -> MyApplication.dbManager.queryGoodFriendRecords().get(0).getReplyCount() == 1);
        Host.waitFor(() -> "1".equals(((TextView) list.getChildAt(0)
                .findViewById(R.id.good_friend_like_count)).getText().toString()));
        // A second tap on the same row's like image takes the like back, so the server count
        // returns to 0.
        list.getChildAt(0).findViewById(R.id.good_friend_like_img).performClick();
        Host.waitFor(() -> likes().contains("\"count\":0"));

        View playing = list.getChildAt(0);
        // Tapping play shows the row's preparing progress bar while the player loads.
        playing.findViewById(R.id.good_friend_play).performClick();
        Host.waitFor(() -> playing.findViewById(R.id.good_friend_prepare_progress_bar).getVisibility() == View.VISIBLE);

        // A track that failed to load loads again at the next tap.
        View second = list.getChildAt(1);
        // Builds the same data source the fragment plays for row 1, from the poem id of the second
        // entry in the fragment's visibleRecords.
        DataSource track = DataSource.toDataSource("http://media.sample-api.example/poem/user_mp3/"
                + ReflectionHelpers.<List<GoodFriendRecordInfo>>getField(home.currentFragment, "visibleRecords").get(1).getPoemId());
        // addException makes setting that source fail, so the tap must end in the load-failure
        // toast rather than playback.
        ShadowMediaPlayer.addException(track, new IOException("offline"));
        second.findViewById(R.id.good_friend_play).performClick();
        assertEquals("音频加载失败", ShadowToast.getTextOfLatestToast());
        // resetStaticState also drops the media info provider, so it is set again to give sources
        // a 3000 ms length before the retry.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        second.findViewById(R.id.good_friend_play).performClick();
        // mediaPlayer is a static field of GoodFriendFragment. The retry must leave it playing
        // exactly the track that failed before.
        MediaPlayer player = ReflectionHelpers.getStaticField(GoodFriendFragment.class, "mediaPlayer");
        Host.waitFor(player::isPlaying);
        assertEquals(track, shadowOf(player).getDataSource());
    }

    @Test
    public void offlineTheNoticeShowsOnceAndThePlayerEndsWithThePage() throws Exception {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<TestHome> controller = Robolectric.buildActivity(TestHome.class,
                new Intent().putExtra("homeFragmentFlag", TestHome.MENU_GOODFRIEND)).setup();
        TestHome home = controller.get();
        Host.waitFor(() -> home.findViewById(R.id.good_friend_listview) != null);
        ListView list = home.findViewById(R.id.good_friend_listview);
        // The no-network notice is the list's one header. It must still be the only one after a
        // pause and resume, so resuming must not add a second notice.
        Host.waitFor(() -> list.getHeaderViewsCount() == 1);
        controller.pause().resume();
        Host.settle(200);
        assertEquals(1, list.getHeaderViewsCount());

        // The player and the fragment are read before switching pages, because currentFragment
        // changes with showPage.
        MediaPlayer player = ReflectionHelpers.getStaticField(GoodFriendFragment.class, "mediaPlayer");
        GoodFriendFragment feed = (GoodFriendFragment) home.currentFragment;
        // Leaving the feed must remove the progress runnable from the fragment's handler and
        // release the player.
        home.showPage(TestHome.MENU_POEM);
        shadowOf(Looper.getMainLooper()).idle();
        Host.assertLoopEndedAndPlayerReleased(ReflectionHelpers.getField(feed, "handler"),
                ReflectionHelpers.getField(feed, "progressRunnable"), player);
        // The loading prompts, due after five seconds, are not shown for the page that is gone.
        Host.settle(5500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pullToRefreshBringsNewFollowsRecordings() throws Exception {
        Host.startServer();
        signIn();
        follow(ME, QING);
        TestHome home = Robolectric.buildActivity(TestHome.class,
                new Intent().putExtra("homeFragmentFlag", TestHome.MENU_GOODFRIEND)).setup().get();
        ListView list = feed(home);
        // MU is followed only after the first load, so the list can grow only if the pull fetches
        // the feed again.
        follow(ME, MU);
        SwipeRefreshLayout refresh = home.findViewById(R.id.good_friend_swipe_refresh_layout);
        Host.pullToRefresh(refresh);
        // Two recordings from each followed user plus the footer, and the refresh spinner must
        // have stopped.
        Host.waitFor(() -> list.getAdapter().getCount() == 4 + 1 && !refresh.isRefreshing());
    }

    @Test
    public void rowsOpenTheCommentsThePosterAndThePoem() throws Exception {
        Host.startServer();
        signIn();
        follow(ME, QING);
        // Starts on the default page and reaches the feed through its menu button, once
        // MyApplication.poemRows has loaded.
        TestHome home = Robolectric.buildActivity(TestHome.class).setup().get();
        Host.waitFor(() -> MyApplication.poemRows != null);
        home.findViewById(R.id.menu_goodfriend).performClick();
        ListView list = feed(home);
        // Row 1 is QING's second recording; its record id and user id must arrive in the
        // CommentActivity intent's parcelable extra.
        View row = list.getChildAt(1);

        row.findViewById(R.id.good_friend_comment_img).performClick();
        Intent comment = shadowOf(home).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        HomePageRecord record = comment.getParcelableExtra("record_info");
        assertEquals("3f6c2a1b9e8d7c6b5a4f3e2d1c0b9a81.mp3", record.recordId);
        assertEquals(QING, record.userId);

        row.findViewById(R.id.good_friend_name).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(FriendsPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(QING, page.getStringExtra("user_id"));

        home.findViewById(R.id.good_friend_add).performClick();
        assertEquals(FindFriendActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Tapping the poem info switches TestHome to HomeFragment in place instead of starting an
        // activity, and it leaves otherRecord set to 0 in TestHome's intent.
        row.findViewById(R.id.user_home_page_info).performClick();
        Host.waitFor(() -> home.currentFragment instanceof HomeFragment);
        assertEquals(0, home.getIntent().getIntExtra("otherRecord", -1));
    }

    @Test
    public void offlineTheStoredFeedPagesByTenAndLikingAsksToSignIn() throws Exception {
        // Twenty-five records are stored locally and no server is running, so the feed can show
        // only the stored list.
        List<GoodFriendRecordInfo> stored = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            GoodFriendRecordInfo info = new GoodFriendRecordInfo();
            info.setRecordId("r" + i);
            info.setPoemId("r" + i + ".mp3");
            info.setRecordPath("take " + i);
            info.setCreateTime(1000L + i);
            info.getUser().setUser_id(QING);
            info.getContent().setContentId("1");
            stored.add(info);
        }
        MyApplication.dbManager.replaceGoodFriendRecords(stored);
        TestHome home = Robolectric.buildActivity(TestHome.class,
                new Intent().putExtra("homeFragmentFlag", TestHome.MENU_GOODFRIEND)).setup().get();
        GoodFriendFragment fragment = (GoodFriendFragment) home.currentFragment;
        ListView list = feed(home);
        int footer = 1;
        // The stored list pages by ten: 10 rows first; the first loadMore returns true and shows
        // 20; the next call adds the last 5, giving 25. Once everything is shown, the show-all
        // notice becomes visible.
        assertEquals(10 + footer, list.getAdapter().getCount());
        assertTrue(fragment.loadMore());
        assertEquals(20 + footer, list.getAdapter().getCount());
        fragment.loadMore();
        assertEquals(25 + footer, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.show_all_notice).getVisibility());

        // Liking while not signed in starts TestUser instead of posting the like.
        list.getChildAt(0).findViewById(R.id.good_friend_like_img).performClick();
        assertEquals(TestUser.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
