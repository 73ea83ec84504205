/*
 * Robolectric tests that drive TestHome's square page against the local server, which Host starts
 * before each test and stops after it. Each test opens TestHome on the square menu and waits in
 * page() for the child SquareFragment and its adapter. Rows are read through row() and text(),
 * which allow for the banner header in the list's first row. Some tests seed the database with
 * hotPoem or banner maps before opening the page, and others post to the server first. The
 * database, toasts and the adapter's static player outlive a single page, so each test keeps the
 * order: seed, open, wait, act.
 */
package me.calveren.poems.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import me.calveren.poems.app.Host;
import me.calveren.poems.app.HotPoemWebActivity;
import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.TestUser;
import me.calveren.poems.app.activity.CommentActivity;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.adapter.SquareHotAdapter;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.model.Comment;
import me.calveren.poems.app.network.RetroHelper;
import me.calveren.poems.app.network.wrapper.PostWrap;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.StandInServer;

/** The square of hot recordings, from TestHome's "home_menu_square" page. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {
    /**
     * User ids for the two readers: QING owns the FIRST recording and is the signed-in user in
     * several tests, while MU is the reader of the second row.
     */
    private static final String QING = "5f1e3c0a9b2d4e6f8a7b6c5d4e3f2a10";
    private static final String MU = "7a2b9c4d1e0f3a5b6c8d9e0f1a2b3c4d";
    /**
     * Recording ids in the form the rows and HomePageRecord carry them, with the ".mp3" ending;
     * FIRST is row 0 and SECOND is row 1 as the server sends them.
     */
    private static final String FIRST = "3f6c2a1b9e8d7c6b5a4f3e2d1c0b9a81.mp3";
    private static final String SECOND = "c4d3e2f1a0b9c8d7e6f5a4b3c2d1e074.mp3";

    @Before
    public void setUp() throws Exception {
        // Every test talks to the server, so it runs around each test and no test leaves it
        // running.
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    private static TestHome openSquare() {
        // The homeFragmentFlag extra picks the page TestHome shows first; setup() drives the
        // activity through create, start and resume.
        Intent intent = new Intent().putExtra("homeFragmentFlag", TestHome.MENU_SQUARE);
        return Robolectric.buildActivity(TestHome.class, intent).setup().get();
    }

    private static SquareFragment page(TestHome home) throws Exception {
        // The square is a child of home.currentFragment and is added later, so this polls until
        // the child manager has one; get(0) relies on the square being its first child.
        Host.waitFor(() -> home.currentFragment.getChildFragmentManager().getFragments().size() > 0);
        SquareFragment page = (SquareFragment) home.currentFragment.getChildFragmentManager().getFragments().get(0);
        // hotAdapter is set only once the page has loaded, so callers can use the adapter and rows
        // without checking for null.
        Host.waitFor(() -> page.hotAdapter != null);
        return page;
    }

    /** The row of the position-th recording (the list's first row is the banner). */
    private static View row(SquareFragment page, int position) {
        // getChildAt counts only laid-out children, so the index adds one for the banner and
        // subtracts the first visible position; for example, position 21 with first visible 20
        // gives child 2. It returns null for rows not on screen, which is why callers wait on it.
        return page.poemListView.getChildAt(position + 1 - page.poemListView.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        // Throws if the id is missing from the row or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Rows as an earlier visit stored them: the server's or made-up recordings. */
    private static Map<String, String> hotPoem(String name, String recordId, String contentId) {
        // Keys match what replaceHotPoems stores, and recordId ends both the share link and the
        // media URL.
        Map<String, String> poem = new HashMap<>();
        poem.put("name", name);
        poem.put("author", "");
        poem.put("intro", "");
        poem.put("linkUrl", "http://poem.sample-api.example/share/" + recordId);
        poem.put("mp3Url", "http://media.sample-api.example/poem/user_mp3/" + recordId);
        poem.put("contentId", contentId);
        return poem;
    }

    private static Map<String, Object> banner(String action, String data, String start, String end) throws Exception {
        Map<String, Object> banner = new HashMap<>();
        // The start and end strings decide whether sendActiveBanners shows the banner, as
        // bannersInTheirDatesActByType relies on.
        banner.put("startTime", start);
        banner.put("endTime", end);
        banner.put("imageUrl", "http://media.sample-api.example/images/banner.png");
        banner.put("linkUrl", "http://poem.sample-api.example/share/" + FIRST);
        banner.put("clickAction", action);
        banner.put("action_data", data);
        // Reads the image from the working directory, so this throws if the test runs elsewhere.
        banner.put("image", Files.readAllBytes(new File("stubs/server/data/images/banner.png").toPath()));
        return banner;
    }

    @Test
    public void leavingTheSquareBeforeItsRepliesComeIsSafe() throws Exception {
        TestHome home = openSquare();
        // Switching away at once means the server replies arrive after the square is gone; the
        // test passes only if nothing crashes in the three seconds of settling.
        home.showPage(TestHome.MENU_POEM);
        Host.settle(3000);
        assertTrue(home.currentFragment instanceof HomeFragment);
    }

    @Test
    public void hotRecordingsComeFromTheServerWithTheTurningBannersAndRefresh() throws Exception {
        TestHome home = openSquare();
        SquareFragment page = page(home);
        // Both conditions are polled because the count can reach 2 before the server's rows
        // replace what was shown first.
        Host.waitFor(() -> page.hotAdapter.getCount() == 2 && "朗读者阿木".equals(text(row(page, 1), R.id.hot_usernanme)));
        Host.waitFor(() -> page.bannerPager.getVisibility() == View.VISIBLE);
        assertEquals("朗读者小青", text(row(page, 0), R.id.hot_usernanme));
        assertEquals("朗读者小青 - 春天的朗读", text(row(page, 0), R.id.tv_hot_poems_group_name));
        // The star shows on the first row and is invisible, not gone, on the second, so the row
        // keeps its layout.
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.star).getVisibility());
        assertEquals(View.INVISIBLE, row(page, 1).findViewById(R.id.star).getVisibility());
        assertEquals("0", text(row(page, 1), R.id.like_count));

        // Idling two seconds of main-looper time lets the refresh finish before the banner pager
        // is checked.
        Host.pullToRefresh(page.swipeRefresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitFor(() -> page.bannerPager.getVisibility() == View.VISIBLE);
        assertEquals(2, page.bannerPager.getAdapter().getCount());
        // Fetched banners are stored with their image bytes, so a later visit can show them
        // without downloading.
        assertTrue(((byte[]) MyApplication.dbManager.queryBanners().get(0).get("image")).length > 0);
        Host.settle(1000); // the stored banners show at once, the fetched ones when the loading thread ends
        int shown = page.bannerPager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After five seconds of looper time the pager turns one page; with two banners, 1 - shown
        // flips 0 to 1 or 1 to 0.
        assertEquals(1 - shown, page.bannerPager.getCurrentItem());

        // Tapping the reader's logo on row 1 opens that reader's friends page with MU as user_id.
        row(page, 1).findViewById(R.id.list_logo).performClick();
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(FriendsPageActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(MU, reader.getStringExtra("user_id"));

        home.findViewById(R.id.square_back).performClick();
        // The back button on the square brings back the home menu panel.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_menu_panel).getVisibility());

        // Left, the page keeps nothing pending: the banner stops turning.
        home.showPage(TestHome.MENU_POEM);
        shadowOf(Looper.getMainLooper()).idle();
        // hasMessagesOrCallbacks is hidden on Handler, so it is called through reflection; false
        // means no banner turn or other post is left queued once the page has gone.
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(page.handler, "hasMessagesOrCallbacks"));
    }

    @Test
    public void bannersInTheirDatesActByType() throws Exception {
        TestHome home = openSquare();
        SquareFragment page = page(home);
        List<Map<String, Object>> banners = new ArrayList<>();
        // Three banners are in date, one web, one user and one poem; the last two have already
        // ended or have not yet begun, so only three should reach the pager.
        banners.add(banner("web", "", "2020-01-01 00:00:00", "2099-01-01 00:00:00"));
        banners.add(banner("user", "{\"user_id\":\"" + MU + "\",\"user_name\":\"朗读者阿木\",\"avatar\":\"http://media.sample-api.example/images/avatar.png\"}",
                "2020-01-01 00:00:00", "2099-01-01 00:00:00"));
        banners.add(banner("poem", "{\"content_id\":\"5\"}", "2020-01-01 00:00:00", "2099-01-01 00:00:00"));
        banners.add(banner("web", "", "2020-01-01 00:00:00", "2021-01-01 00:00:00"));
        banners.add(banner("web", "", "2098-01-01 00:00:00", "2099-01-01 00:00:00"));
        MyApplication.dbManager.replaceBanners(banners);
        page.sendActiveBanners();
        Host.waitFor(() -> page.bannerPager.getAdapter() != null);
        assertEquals(3, page.bannerPager.getAdapter().getCount());
        // Sending the same banners a second time must not add a second set of dots: there are
        // still three.
        page.sendActiveBanners();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewGroup) ((View) page.bannerPager.getParent()).findViewById(R.id.dots_group)).getChildCount());

        // With a limit of 2 around page 0, all three banner views exist as pager children, so the
        // loop can click each one.
        page.bannerPager.setOffscreenPageLimit(2);
        Map<String, Intent> started = new HashMap<>();
        for (int i = 0; i < page.bannerPager.getChildCount(); i++) {
            page.bannerPager.getChildAt(i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // Keyed by target class, so each banner type lands on its own activity; the poem
            // banner opens TestHome.
            started.put(next.getComponent().getClassName(), next);
        }
        Intent web = started.get(HotPoemWebActivity.class.getName());
        assertEquals("http://poem.sample-api.example/share/" + FIRST, web.getDataString());
        HotPoemWebActivity screen = Robolectric.buildActivity(HotPoemWebActivity.class, web).setup().get();
        // The web banner's link is the URL HotPoemWebActivity loads into its WebView.
        assertEquals(web.getDataString(), shadowOf((WebView) screen.findViewById(R.id.hot_poem_web_view)).getLastLoadedUrl());
        Intent user = started.get(FriendsPageActivity.class.getName());
        assertEquals(MU, user.getStringExtra("user_id"));
        assertEquals("http://media.sample-api.example/images/avatar.png", user.getStringExtra("user_pic"));
        // The poem banner's content_id of "5" arrives as otherRecord 4.
        assertEquals(4, started.get(TestHome.class.getName()).getIntExtra("otherRecord", -1));
    }

    @Test
    public void playClearsTheNewMarkAndTogglesPause() throws Exception {
        List<Map<String, String>> earlier = new ArrayList<>();
        earlier.add(hotPoem("旧的", "0000.mp3", "2"));
        // The second replace holds a recording absent from the first, and the test expects that
        // row to show its new mark.
        MyApplication.dbManager.replaceHotPoems(earlier);
        List<Map<String, String>> now = new ArrayList<>();
        now.add(hotPoem("春天的朗读", FIRST, "1"));
        MyApplication.dbManager.replaceHotPoems(now);

        TestHome home = openSquare();
        SquareFragment page = page(home);
        Host.waitFor(() -> row(page, 0) != null);
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.tv_hot_poems_group_new).getVisibility());
        row(page, 0).findViewById(R.id.img_hot_poems_group_play).performClick();
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.tv_hot_poems_group_new).getVisibility());
        // Clearing the mark also writes isNew "false" to the stored row, so it stays cleared on
        // the next visit.
        assertEquals("false", MyApplication.dbManager.queryHotPoems().get(0).get("isNew"));
        // Preparing the player does not finish at once, so the test polls until it plays; the
        // second tap must then pause it.
        Host.waitFor(SquareTest::playing);
        row(page, 0).findViewById(R.id.img_hot_poems_group_play).performClick();
        assertFalse(playing());
    }

    @Test
    public void aRecordingThatFailedToLoadLoadsAgainAtTheNextTap() throws Exception {
        // Makes setting FIRST's media URL throw, so each tap fails to load and shows a toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(
                "http://media.sample-api.example/poem/user_mp3/" + FIRST), new IOException("no connection"));
        SquareFragment page = page(openSquare());
        Host.waitFor(() -> row(page, 0) != null);
        row(page, 0).findViewById(R.id.img_hot_poems_group_play).performClick();
        // Two taps give two toasts only if the failed recording is loaded again on the second tap
        // rather than kept as failed.
        row(page, 0).findViewById(R.id.img_hot_poems_group_play).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void closingTheSquareEndsTheProgressLoopAndReleasesThePlayer() throws Exception {
        ActivityController<TestHome> screen = Robolectric.buildActivity(TestHome.class,
                new Intent().putExtra("homeFragmentFlag", TestHome.MENU_SQUARE)).setup();
        SquareHotAdapter adapter = page(screen.get()).hotAdapter;
        // Running the full teardown of the activity is what must stop the adapter's progress loop
        // and release the shared player.
        screen.pause().stop().destroy();
        Host.assertLoopEndedAndPlayerReleased(ReflectionHelpers.getField(adapter, "refreshHandler"),
                ReflectionHelpers.getField(adapter, "progressRunnable"),
                ReflectionHelpers.getStaticField(SquareHotAdapter.class, "player"));
    }

    /** The adapter's shared player. */
    private static boolean playing() {
        // Reads the adapter's static player through reflection; this throws if no player has been
        // made yet.
        return ReflectionHelpers.<MediaPlayer>getStaticField(SquareHotAdapter.class, "player").isPlaying();
    }

    @Test
    public void aLikeNeedsSignInAndTheServersLikeStatesMatchTheirRows() throws Exception {
        TestHome signedOut = openSquare();
        SquareFragment first = page(signedOut);
        Host.waitFor(() -> row(first, 1) != null);
        row(first, 1).findViewById(R.id.hot_like).performClick();
        // Signed out, a like does not go to the server; it starts TestUser for a result instead.
        Intent login = shadowOf(signedOut).getNextStartedActivityForResult().intent;
        assertEquals(TestUser.class.getName(), login.getComponent().getClassName());

        // Signed in as TestUser leaves it, which answers 5: the page is made again for the user.
        Host.signIn(QING, "朗读者小青");
        // A result code of 5 makes TestHome build the page again, so page() must return a
        // different fragment.
        shadowOf(signedOut).receiveResult(login, 5, new Intent());
        SquareFragment page = page(signedOut);
        assertTrue(page != first);
        Host.waitFor(() -> page.hotAdapter.getCount() == 2 && "朗读者阿木".equals(text(row(page, 1), R.id.hot_usernanme)));
        Host.settle(1000);
        row(page, 1).findViewById(R.id.hot_like).performClick();
        Host.settle(1000);
        // The like is sent for row 1 and its count rises from 0 to 1.
        assertEquals("1", text(row(page, 1), R.id.like_count));

        SquareFragment again = page(openSquare());
        // A fresh square reads the like back from the server, on row 1 only; row 0 keeps isLike
        // and likeNum at "0".
        Host.waitFor(() -> "1".equals(again.poems.get(1).get("isLike")));
        assertEquals("1", again.poems.get(1).get("likeNum"));
        assertEquals("0", again.poems.get(0).get("isLike"));
        assertEquals("0", again.poems.get(0).get("likeNum"));
    }

    @Test
    public void aReportIsConfirmedSentAndAcknowledged() throws Exception {
        Host.signIn(QING, "朗读者小青");
        SquareFragment page = page(openSquare());
        Host.waitFor(() -> "朗读者阿木".equals(text(row(page, 1), R.id.hot_usernanme)));
        // The report asks for confirmation first, and only the dialog's positive button sends it.
        row(page, 1).findViewById(R.id.hot_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> "举报已发送".equals(ShadowToast.getTextOfLatestToast()));
        String reports = StandInServer.reports();
        // The server's record of reports must hold the recording, its reader and the reporter's
        // uid.
        assertTrue(reports, reports.contains(SECOND) && reports.contains(MU) && reports.contains("\"uid\":\"" + QING + "\""));
    }

    /** A recording shown by scrolling past the first twenty has no reader yet: it is still reported and opened. */
    @Test
    public void aRecordingShownLaterIsReportedAndItsCommentsOpen() throws Exception {
        Host.signIn(QING, "朗读者小青");
        List<Map<String, String>> stored = new ArrayList<>();
        for (int i = 0; i < 22; i++)
            stored.add(hotPoem("诗" + i, String.format("%032x.mp3", i), "" + (i + 1)));
        MyApplication.dbManager.replaceHotPoems(stored);
        TestHome home = openSquare();
        SquareFragment page = page(home);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(page.poemListView, "mOnScrollListener");
        // Calls the list's own scroll listener with first 5, visible 17 and total 22, so 5 + 17
        // reaches the end, and then reports idle so the page loads the rest.
        scroll.onScroll(page.poemListView, 5, 17, 22);
        scroll.onScrollStateChanged(page.poemListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Scrolling to the end lays out row 21, because row() can reach only rows on screen.
        page.poemListView.setSelection(22);
        Host.waitFor(() -> page.hotAdapter.getCount() == 22 && row(page, 21) != null);
        row(page, 21).findViewById(R.id.hot_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> "举报已发送".equals(ShadowToast.getTextOfLatestToast()));
        String recordId = String.format("%032x.mp3", 21);
        assertTrue(StandInServer.reports().contains(recordId));
        row(page, 21).findViewById(R.id.hot_comment).performClick();
        HomePageRecord record = shadowOf(home).getNextStartedActivity().getParcelableExtra("record_info");
        // The comment screen gets a HomePageRecord whose recordId is that of the later row.
        assertEquals(recordId, record.recordId);
    }

    @Test
    public void recordThisPoemOpensHomeLockedOnIt() throws Exception {
        TestHome home = openSquare();
        SquareFragment page = page(home);
        Host.waitFor(() -> row(page, 1) != null);
        row(page, 1).findViewById(R.id.ll_hot_poem_child_record).performClick();
        // Row 1's record button passes otherRecord 104, taken from that row's data.
        assertEquals(104, shadowOf(home).getNextStartedActivity().getIntExtra("otherRecord", -1));
        row(page, 0).findViewById(R.id.ll_hot_poem_child_record).performClick();
        Intent record = shadowOf(home).getNextStartedActivity();
        assertEquals(TestHome.class.getName(), record.getComponent().getClassName());
        assertEquals(0, record.getIntExtra("otherRecord", -1));
        // needBack and lock come with the intent, and the TestHome built from it opens on
        // HomeFragment.
        assertTrue(record.getBooleanExtra("needBack", false) && record.getBooleanExtra("lock", false));
        TestHome locked = Robolectric.buildActivity(TestHome.class, record).setup().get();
        assertTrue(locked.currentFragment instanceof HomeFragment);
    }

    @Test
    public void commentsAreCountedAndOpenOnTheRecording() throws Exception {
        Comment comment = new Comment();
        comment.setSender_id(MU);
        comment.setSender_name("朗读者阿木");
        comment.setReceiver_id("");
        comment.setContent("读得真好");
        // The comment's record_id has no ".mp3" ending, while the row's HomePageRecord keeps it,
        // as the check on FIRST below shows.
        comment.setRecord_id(FIRST.replace(".mp3", ""));
        comment.setRecord_owner_id(QING);
        // A one-element array lets the anonymous callback set a flag that the test's lambda can
        // read.
        boolean[] posted = new boolean[1];
        RetroHelper.createCommentModule("http://www.service.example:8001").postComment(comment, new Callback<PostWrap>() {
            @Override
            public void success(PostWrap wrap, Response response) {
                posted[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        Host.waitFor(() -> posted[0]);

        TestHome home = openSquare();
        SquareFragment page = page(home);
        // Polls for both the comment count and the row's user_id, since either may still hold
        // earlier data.
        Host.waitFor(() -> "1".equals(text(row(page, 0), R.id.comment_count)) && QING.equals(page.poems.get(0).get("user_id")));
        row(page, 0).findViewById(R.id.hot_comment).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
        HomePageRecord record = open.getParcelableExtra("record_info");
        assertEquals(FIRST, record.recordId);
        assertEquals(QING, record.userId);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ListView list = comments.findViewById(R.id.list);
        // CommentActivity loads the comment from the server, so the test polls until its list
        // shows the one posted above.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void twentyRowsShowAndScrollingToTheEndShowsTheRest() throws Exception {
        List<Map<String, String>> stored = new ArrayList<>();
        for (int i = 0; i < 25; i++)
            stored.add(hotPoem("诗" + i, String.format("%032x.mp3", i), "" + (i + 1)));
        MyApplication.dbManager.replaceHotPoems(stored);
        SquareFragment page = page(openSquare());
        // Only the first twenty stored recordings are shown at first.
        assertEquals(20, page.hotAdapter.getCount());
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(page.poemListView, "mOnScrollListener");
        // The same end-of-list scroll as above loads the remaining five, making 25 in all, and
        // shows the no-more text because nothing is left to load.
        scroll.onScroll(page.poemListView, 5, 17, 22);
        scroll.onScrollStateChanged(page.poemListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(25, page.hotAdapter.getCount());
        assertEquals(View.VISIBLE, page.noMoreText.getVisibility());
    }
}
