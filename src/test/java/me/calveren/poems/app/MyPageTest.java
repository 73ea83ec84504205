/*
 * Tests my page on TestHome and provides the helpers that the other test classes import. Tests
 * seed the server through act and comment, insert local recordings with localRecord, and open my
 * page through openMyPage. They then poll with until, which advances the main looper clock and
 * also sleeps, so the app's own threads and the server can answer. rows reads only laid-out rows,
 * which is why the class runs on a tall screen. Checks cover merging local and server records,
 * their counts, playback through the adapter's MediaPlayer, swipe-to-delete, paging by ten, and
 * the cached counts shown offline.
 */
package me.calveren.poems.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import me.calveren.poems.app.activity.UserInfoActivity;

/**
 * My page (TestHome's "home_menu_user"), signed in as the seed user who owns two records on the
 * stand-in server: the records with their counts, delete, the follow lists, collections, messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyPageTest {
    /**
     * User ids as the server knows them: ME is the one signIn uses, and OTHER is the user who
     * likes, comments and follows in the tests.
     */
    static final String ME = "5f1e3c0a9b2d4e6f8a7b6c5d4e3f2a10";
    static final String OTHER = "7a2b9c4d1e0f3a5b6c8d9e0f1a2b3c4d";
    /** My two server records (the newer one first) and one of OTHER's. */
    static final String MINE_NEW = "0a9b8c7d6e5f4a3b2c1d0e9f8a7b6c63.mp3";
    /**
     * These ids keep their .mp3 suffix: playback checks append them to the media path, while
     * comment() and the record id checks strip it.
     */
    static final String MINE_OLD = "3f6c2a1b9e8d7c6b5a4f3e2d1c0b9a81.mp3";
    static final String OTHERS = "8e1d2c3b4a5f6e7d8c9b0a1f2e3d4c52.mp3";

    @Before
    public void setUp() throws Exception {
        // Started before each test, since act, comment and the screens all talk to it; a test that
        // must run offline stops it itself.
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    // ---- helpers ----

    /** Runs the main looper with its clock (delayed posts fall due) and the app's threads. */
    static void until(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds. Each round advances the main looper clock by 50 ms so delayed posts
        // fall due, checks the condition, then sleeps 50 ms of real time so the app's threads and
        // the server can progress. That allows 10 s of looper time, and at least 10 s of real
        // time, before it fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after an idle, so even a condition that is already
            // true moves the clock 50 ms; an exception thrown by the condition ends the wait at
            // once.
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not get there in time");
    }

    static void run(long millis) throws Exception {
        // Waits by wall clock while until keeps idling the looper: run(400) takes about eight
        // rounds, and a wait longer than until's 200 rounds allow fails with until's error.
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() >= end);
    }

    static String act(String uid, String action, String data) throws Exception {
        // data is written in the relaxed form org.json accepts, with single quotes and unquoted
        // keys, and is parsed before UserHelper.postAction sends it; the server's answer comes
        // back as a string.
        return UserHelper.postAction(uid, action, new JSONObject(data));
    }

    static void comment(String from, String recordId, String content) throws Exception {
        // Comments go straight to the server's comments endpoint rather than through act; the
        // record id loses its .mp3 and the sender name is always the same display name.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.service.example:8001/comments").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("record_id", recordId.replace(".mp3", "")).put("sender_id", from)
                    .put("sender_name", "朗读者阿木").put("content", content).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test here, before the app is opened.
        assertEquals(200, c.getResponseCode());
    }

    static void signIn() {
        // Every test that opens a screen signs in as ME first, so the screens load ME's data.
        Host.signIn(ME, "朗读者小青");
    }

    static TestHome openMyPage() {
        signIn();
        // homeFragmentFlag set to MENU_USER opens TestHome on my page; setup then runs create,
        // start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestHome.class)
                .putExtra("homeFragmentFlag", TestHome.MENU_USER);
        return Robolectric.buildActivity(TestHome.class, intent).setup().get();
    }

    static RecordInfo localRecord(String userId, int contentId, int sequence, String date, String shareUrl) {
        // The sequence goes into both the title and the file path, so records built in one test
        // stay distinct; the duration and the last two fields are fixed.
        RecordInfo record = new RecordInfo(contentId, sequence, "作品" + sequence, "/sdcard/Poems/records/" + sequence + ".amr",
                date, "00:09", shareUrl, "", "");
        // userId is set after construction; tests pass "none" for a recording made signed out,
        // which my page still lists as mine.
        record.userId = userId;
        // Inserted straight into the database, so my page meets it as a recording not yet uploaded
        // unless its share url names a server record.
        MyApplication.dbManager.insertRecord(record);
        return record;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows on screen that hold the given view id, in list order. */
    static List<View> rows(ListView list, int id) {
        List<View> rows = new ArrayList<>();
        // Walks only the list's children, the rows laid out at this moment; rows scrolled away or
        // never laid out are missing, which the tall-screen qualifier guards against.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // checked only once, and calls must follow the order in which the screens were started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void swipeLeft(ListView list, View row) {
        // The gesture runs at the row's vertical middle: down 10 px from the right edge, moves
        // every 30 px leftward starting 40 px in, and up at x = 1. For a 480 px list the moves
        // fall at 440, 410, …, 20. All events share one timestamp.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int x = list.getWidth() - 40; x > 0; x -= 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
    }

    static void scrollToEnd(AbsListView list) throws Exception {
        // Calls the list's own scroll listener instead of scrolling. First visible 0 with a
        // visible count equal to the total makes the last item visible, and the idle state follows
        // as it would after a real scroll; run(400) then gives the next page time to arrive.
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        listener.onScroll(list, 0, list.getCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        run(400);
    }

    // ---- my page ----

    @Test
    public void myPageListsMyRecordsWithTheirCountsAndPlaysOne() throws Exception {
        // Each seeded action feeds one number on the page: the like and the comment the two server
        // rows, the two follows the follow counts, and the like of OTHERS the collection count.
        // The comment also sets the news count to 1 and shows the red point.
        act(OTHER, "like_record", "{record_id:'" + MINE_NEW + "', type:'like'}");
        comment(OTHER, MINE_OLD, "读得真好");
        act(OTHER, "follow_friend", "{target_uid:'" + ME + "', type:'follow'}");
        act(ME, "follow_friend", "{target_uid:'" + OTHER + "', type:'follow'}");
        act(ME, "like_record", "{record_id:'" + OTHERS + "', type:'like'}");
        // A recording made here and not uploaded yet, newer than both server records.
        localRecord(ME, 3, 1, "2031/05/06", "");

        TestHome home = openMyPage();
        ListView list = home.findViewById(R.id.person_poemList);
        // Waits on the rows, the news count and the third row's comment count together before
        // reading anything. The local recording sorts first as the newest, then MINE_NEW, then
        // MINE_OLD.
        until(() -> rows(list, R.id.person_poems_group_name).size() == 3 && text(home, R.id.user_news_num).equals("1")
                && text(rows(list, R.id.comment_count).get(2), R.id.comment_count).equals("1"));

        assertEquals("3首作品", text(home, R.id.person_poetry_num));
        List<View> rows = rows(list, R.id.person_poems_group_name);
        assertEquals("06", text(rows.get(0), R.id.person_group_day));
        assertEquals("登楼", text(rows.get(1), R.id.person_poems_group_intro));
        assertEquals("1", text(rows.get(1), R.id.like_count));
        assertEquals("0", text(rows.get(1), R.id.comment_count));
        assertEquals("0", text(rows.get(2), R.id.like_count));
        assertEquals("1", text(rows.get(2), R.id.comment_count));
        assertEquals("1", text(home, R.id.user_follow_num));
        assertEquals("1", text(home, R.id.user_followee_num));
        assertEquals("1", text(home, R.id.user_collect_num));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_page_red_point).getVisibility());

        rows.get(1).findViewById(R.id.img_hot_poems_group_play).performClick();
        run(300);
        // The adapter's mp field holds the player; the tap on the second row must have set it to
        // MINE_NEW's media file and started it.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(home.currentFragment, "adapter"), "mp");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(
                "http://media.sample-api.example/poem/user_mp3/" + MINE_NEW), shadowOf(player).getDataSource());

        // This like lands on the server only; it shows on the third row, MINE_OLD, after the pull
        // to refresh.
        act(ME, "like_record", "{record_id:'" + MINE_OLD + "', type:'like'}");
        Host.pullToRefresh(home.findViewById(R.id.hot_swipe_refresh_layout));
        until(() -> text(rows(list, R.id.like_count).get(2), R.id.like_count).equals("1"));

        home.findViewById(R.id.home_user_pic).performClick();
        next(home, UserInfoActivity.class);
    }

    /** My two records and the footer on a short screen: scrolling down and back up again. */
    @Test
    @Config(qualifiers = "h200dp")
    public void scrollingDownAndUpAgainShowsMyRecordsAgain() throws Exception {
        TestHome home = openMyPage();
        ListView list = home.findViewById(R.id.person_poemList);
        // Not all rows fit on this 200 dp screen, so the test scrolls 3000 px down and back, and
        // the first visible position must return to 0.
        until(() -> text(home, R.id.person_poetry_num).equals("2首作品")
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 3);
        for (int i = 0; i < 30; i++)
            list.scrollListBy(100);
        for (int i = 0; i < 30; i++)
            list.scrollListBy(-100);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void deleteSwipesTheRowOpenAndAfterConfirmRemovesItOnTheServerAndInTheDb() throws Exception {
        localRecord(ME, 3, 1, "2031/05/06", "");
        TestHome home = openMyPage();
        ListView list = home.findViewById(R.id.person_poemList);
        until(() -> rows(list, R.id.person_poems_group_name).size() == 3);

        View local = rows(list, R.id.person_poems_group_name).get(0);
        // Child 1 is the row's front layer; a full swipe slides it left by its own width to reveal
        // the delete button.
        View front = ((ViewGroup) local).getChildAt(1);
        swipeLeft(list, local);
        assertEquals(-front.getWidth(), front.getTranslationX(), 0.5f);
        local.findViewById(R.id.home_page_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        // The local delete ends when the database is empty; the front layer of that row view must
        // then be back at 0, not left open.
        until(() -> MyApplication.dbManager.queryAllRecords().isEmpty());
        assertEquals(0f, front.getTranslationX(), 0.5f);

        // The first row is now MINE_NEW; deleting it goes to the server, and afterwards the server
        // lists only MINE_OLD for ME.
        View server = rows(list, R.id.person_poems_group_name).get(0);
        assertEquals("登楼", text(server, R.id.person_poems_group_intro));
        swipeLeft(list, server);
        server.findViewById(R.id.home_page_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list, R.id.person_poems_group_name).size());
        JSONArray left = new JSONArray(act(ME, "get_records_by_uid", "{target_uid:'" + ME + "'}"));
        assertEquals(1, left.length());
        assertEquals(MINE_OLD, left.getJSONObject(0).getString("id"));
    }

    @Test
    public void afterDeletingARowAboveThePlayingOneTheRowBelowPlaysItsOwnRecord() throws Exception {
        localRecord(ME, 3, 1, "2031/05/06", "");
        TestHome home = openMyPage();
        ListView list = home.findViewById(R.id.person_poemList);
        until(() -> rows(list, R.id.person_poems_group_name).size() == 3);
        // Starts the second row, MINE_NEW, playing before the row above it is deleted.
        rows(list, R.id.person_poems_group_name).get(1).findViewById(R.id.img_hot_poems_group_play).performClick();
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(home.currentFragment, "adapter"), "mp");
        until(player::isPlaying);

        View local = rows(list, R.id.person_poems_group_name).get(0);
        swipeLeft(list, local);
        local.findViewById(R.id.home_page_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        until(() -> rows(list, R.id.person_poems_group_name).size() == 2);
        // After the delete the second row is MINE_OLD; tapping it must play MINE_OLD, not the
        // record that stood at that position before.
        rows(list, R.id.person_poems_group_name).get(1).findViewById(R.id.img_hot_poems_group_play).performClick();
        until(player::isPlaying);
        assertEquals(DataSource.toDataSource(
                "http://media.sample-api.example/poem/user_mp3/" + MINE_OLD), shadowOf(player).getDataSource());
    }

    /**
     * A record that failed to load, was still loading, or was stopped when the page paused loads
     * again at the next tap.
     */
    @Test
    public void aFailedOrStoppedRecordLoadsAgainAtTheNextTap() throws Exception {
        String failing = "http://media.sample-api.example/poem/user_mp3/" + MINE_NEW;
        // MINE_NEW's data source is made to throw an IOException, so every try at the first row
        // fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(failing), new IOException("no connection"));
        signIn();
        ActivityController<TestHome> screen = Robolectric.buildActivity(TestHome.class,
                new Intent(RuntimeEnvironment.getApplication(), TestHome.class)
                        .putExtra("homeFragmentFlag", TestHome.MENU_USER)).setup();
        TestHome home = screen.get();
        ListView list = home.findViewById(R.id.person_poemList);
        until(() -> rows(list, R.id.person_poems_group_name).size() == 2);
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(home.currentFragment, "adapter"), "mp");
        // As on a device, a call the player's state does not allow puts it into its error state.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        rows(list, R.id.person_poems_group_name).get(0).findViewById(R.id.img_hot_poems_group_play).performClick();
        rows(list, R.id.person_poems_group_name).get(0).findViewById(R.id.img_hot_poems_group_play).performClick();
        // Two toasts for two taps: the failed record is tried again at the second tap instead of
        // being treated as loaded.
        assertEquals(2, ShadowToast.shownToastCount());

        // Tapped again while it loads, it loads again.
        rows(list, R.id.person_poems_group_name).get(1).findViewById(R.id.img_hot_poems_group_play).performClick();
        rows(list, R.id.person_poems_group_name).get(1).findViewById(R.id.img_hot_poems_group_play).performClick();
        until(player::isPlaying);
        // After the pause and resume, a tap on the same row must load and play the record again.
        screen.pause().resume();
        rows(list, R.id.person_poems_group_name).get(1).findViewById(R.id.img_hot_poems_group_play).performClick();
        until(player::isPlaying);
    }

    @Test
    public void closingMyPageEndsTheProgressLoopAndReleasesThePlayer() throws Exception {
        signIn();
        ActivityController<TestHome> screen = Robolectric.buildActivity(TestHome.class,
                new Intent(RuntimeEnvironment.getApplication(), TestHome.class)
                        .putExtra("homeFragmentFlag", TestHome.MENU_USER)).setup();
        // Read before destroy, so its fields can still be handed to Host after the screen is gone.
        Object adapter = ReflectionHelpers.getField(screen.get().currentFragment, "adapter");
        screen.pause().stop().destroy();
        Host.assertLoopEndedAndPlayerReleased(ReflectionHelpers.getField(adapter, "refreshHandler"),
                ReflectionHelpers.getField(adapter, "progressRunnable"), ReflectionHelpers.getField(adapter, "mp"));
    }

    @Test
    public void countsAndRecordsComeFromTheCacheWithTheNoticeWhenOffline() throws Exception {
        act(ME, "like_record", "{record_id:'" + OTHERS + "', type:'like'}");
        act(OTHER, "follow_friend", "{target_uid:'" + ME + "', type:'follow'}");
        comment(OTHER, MINE_OLD, "读得真好");
        TestHome online = openMyPage();
        // The first, online visit fills the cache; run(500) gives it another half second before
        // the server stops and the network goes away.
        until(() -> text(online, R.id.user_collect_num).equals("1") && text(online, R.id.user_news_num).equals("1")
                && text(online, R.id.user_followee_num).equals("1") && text(online, R.id.person_poetry_num).equals("2首作品"));
        run(500);
        Host.stopServer();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        TestHome offline = openMyPage();
        ListView list = offline.findViewById(R.id.person_poemList);
        // When offline the list gains a second header; child 1 is then checked to be the
        // no-network notice.
        until(() -> list.getHeaderViewsCount() == 2);
        run(500);
        assertEquals(2, rows(list, R.id.person_poems_group_name).size());
        assertEquals("2首作品", text(offline, R.id.person_poetry_num));
        assertEquals("1", text(offline, R.id.user_collect_num));
        assertEquals("1", text(offline, R.id.user_news_num));
        assertEquals("1", text(offline, R.id.user_followee_num));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.home_page_red_point).getVisibility());
        assertEquals(offline.getString(R.string.no_network), ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void withoutTheServerMyLocalRecordingsStillShow() throws Exception {
        Host.stopServer();
        // One recording belongs to ME and one was made signed out; both count, which gives 2.
        localRecord(ME, 3, 1, "2031/05/06", "");
        localRecord("none", 4, 2, "2031/05/07", "");
        TestHome home = openMyPage();
        ListView list = home.findViewById(R.id.person_poemList);
        until(() -> rows(list, R.id.person_poems_group_name).size() == 2);
        assertEquals("2首作品", text(home, R.id.person_poetry_num));
    }

    @Test
    public void localRecordsMergeWithTheServerOnesNewestFirst() throws Exception {
        // Made signed out and since uploaded: it stands for the server's copy (bare id as share url).
        localRecord("none", 102, 1, "2030/03/01", MINE_NEW);
        // OTHER's local record is not mine and stays off the page, and the signed-out copy stands
        // for MINE_NEW, so four records give three rows: MINE_NEW, MINE_OLD and ME's own.
        localRecord(OTHER, 5, 2, "2031/01/01", "");
        localRecord(ME, 3, 3, "2029/02/01", "");
        TestHome home = openMyPage();
        ListView list = home.findViewById(R.id.person_poemList);
        until(() -> text(home, R.id.person_poetry_num).equals("3首作品") && rows(list, R.id.person_poems_group_name).size() == 3);
        List<View> rows = rows(list, R.id.person_poems_group_name);
        assertEquals("03", text(rows.get(0), R.id.person_group_month));
        assertEquals("02", text(rows.get(1), R.id.person_group_month));
        assertEquals("春天的朗读", text(rows.get(2), R.id.person_poems_group_intro));
    }

    @Test
    public void myRecordsShowTenMoreAtEachScrollToTheEnd() throws Exception {
        // 23 local recordings plus the two server ones make 25; the days run 11 to 29 and then 10
        // to 13 (i = 20 gives 10 + 0).
        for (int i = 1; i <= 23; i++) {
            localRecord(ME, 3, i, "2030/01/" + (10 + i % 20), "");
        }
        TestHome home = openMyPage();
        ListView list = home.findViewById(R.id.person_poemList);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        until(() -> text(home, R.id.person_poetry_num).equals("25首作品"));
        // The list grows by ten per scroll: 10, then 20, then the last 5 for 25, after which the
        // show-all notice appears.
        assertEquals(10, adapter.getCount());
        scrollToEnd(list);
        assertEquals(20, adapter.getCount());
        scrollToEnd(list);
        assertEquals(25, adapter.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.show_all_notice).getVisibility());
    }
}
