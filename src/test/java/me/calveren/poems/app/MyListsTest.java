/*
 * Drives the four list screens reached from my page with Robolectric, against the server Host
 * starts. Each test seeds follows, likes or comments through act and comment, then opens a screen
 * in one of two ways: by tapping its count on my page (start clears the stored relationship rows
 * first) or by building the screen directly. It then waits with until for rows to appear. Checks
 * cover page sizes (20 per page for the follow lists, 10 for messages), the intents rows start,
 * server state read back through profile, refresh, resuming without duplicate rows, and the
 * loading dialog closing when a screen is left. All helpers come from MyPageTest, so setUp must
 * start the server before any of them posts.
 */
package me.calveren.poems.app;

import static me.calveren.poems.app.MyPageTest.ME;
import static me.calveren.poems.app.MyPageTest.MINE_OLD;
import static me.calveren.poems.app.MyPageTest.OTHER;
import static me.calveren.poems.app.MyPageTest.OTHERS;
import static me.calveren.poems.app.MyPageTest.act;
import static me.calveren.poems.app.MyPageTest.comment;
import static me.calveren.poems.app.MyPageTest.next;
import static me.calveren.poems.app.MyPageTest.openMyPage;
import static me.calveren.poems.app.MyPageTest.rows;
import static me.calveren.poems.app.MyPageTest.run;
import static me.calveren.poems.app.MyPageTest.scrollToEnd;
import static me.calveren.poems.app.MyPageTest.text;
import static me.calveren.poems.app.MyPageTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import me.calveren.poems.app.activity.CommentActivity;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.activity.UserCollectActivity;
import me.calveren.poems.app.activity.UserFollowActivity;
import me.calveren.poems.app.activity.UserFolloweeActivity;
import me.calveren.poems.app.activity.UserMessageActivity;
import me.calveren.poems.app.entity.HomePageRecord;

/**
 * The lists my page opens: whom I follow, my followers, my collections and my messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class MyListsTest {

    @Before
    public void setUp() throws Exception {
        // Every act and comment call in these tests posts to this server, so it must be up before
        // the first one; a test that needs no answers stops it itself.
        Host.startServer();
    }

    @After
    public void tearDown() {
        // Runs even when the test has already stopped the server, as
        // leavingWhileTheFirstLoadRunsClosesItsDialog does.
        Host.stopServer();
    }

    /** Taps the count on my page and starts the screen it asks for, as a first visit. */
    private static <T extends Activity> ActivityController<T> start(int count, Class<T> screen) {
        TestHome home = openMyPage();
        // The count view's click must start exactly the requested screen; next checks the class
        // and returns the intent, so the screen is built with the same extras my page put in.
        home.findViewById(count).performClick();
        Intent intent = next(home, screen);
        // Removing the stored relationship rows makes the screen open with nothing cached, so its
        // first rows must come from the server rather than from anything an earlier screen in the
        // test saved.
        MyApplication.dbManager.execRawSql("DELETE FROM configs WHERE optionType = 'relationship'");
        // setup takes the screen through create, start and resume, so its first load is already
        // under way when start returns; leaveWhileLoading relies on that to find the loading
        // dialog.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static <T extends Activity> T open(int count, Class<T> screen) {
        return start(count, screen).get();
    }

    private static int shown(ListView list) {
        // Counts every item the wrapped adapter holds, headers and footers excluded and off-screen
        // rows included; rows() sees only laid-out children, so page sizes are checked with this
        // instead.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static JSONObject profile(String uid) throws Exception {
        // The server's own view of a user; the tests read its follow_list to see whether a follow
        // or unfollow really reached the server.
        return new JSONObject(act(uid, "get_user_profile", "{}"));
    }

    @Test
    public void myFollowsShowOnTheFirstVisitOpenAUserAndUnfollowAfterConfirm() throws Exception {
        // Seeded on the server before the screen opens, so the single row can only come from the
        // first load.
        act(ME, "follow_friend", "{target_uid:'" + OTHER + "', type:'follow'}");
        UserFollowActivity follows = open(R.id.home_user_follow, UserFollowActivity.class);
        ListView list = follows.findViewById(R.id.user_follow_friends);
        until(() -> rows(list, R.id.follow_friend_list_name).size() == 1);
        View row = rows(list, R.id.follow_friend_list_name).get(0);
        assertEquals("朗读者阿木", text(row, R.id.follow_friend_list_name));

        row.findViewById(R.id.follow_friend_list_avatar).performClick();
        assertEquals(OTHER, next(follows, FriendsPageActivity.class).getStringExtra("user_id"));

        // The follow button on a followed user does not unfollow at once; only the confirm button
        // in the dialog it opens sends the unfollow.
        row.findViewById(R.id.friend_list_follow_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.friend_unfollow_confirm).performClick();
        // Waits on the server rather than on the row, since what matters is that the unfollow was
        // sent; the dialog must also have been dismissed by then.
        until(() -> profile(ME).getJSONArray("follow_list").length() == 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myFollowersPageByTwentyAndFollowBack() throws Exception {
        // The 24 listeners plus OTHER make 25 followers: the first page holds 20, and one scroll
        // to the end adds the other 5.
        for (int i = 0; i < 24; i++) {
            act("listener" + i, "follow_friend", "{target_uid:'" + ME + "', type:'follow'}");
        }
        act(OTHER, "follow_friend", "{target_uid:'" + ME + "', type:'follow'}");
        UserFolloweeActivity followers = open(R.id.home_user_followee, UserFolloweeActivity.class);
        ListView list = followers.findViewById(R.id.user_followee_friends);
        until(() -> shown(list) == 20);
        scrollToEnd(list);
        assertEquals(25, shown(list));

        View other = null;
        // Only laid-out rows are children of the list, so each of the 25 items is built through
        // the adapter to find OTHER's row wherever the server placed it.
        for (int i = 0; i < 25; i++) {
            View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
            if (text(row, R.id.followee_friend_list_name).equals("朗读者阿木")) {
                other = row;
            }
        }
        ImageView button = other.findViewById(R.id.followee_friend_btn);
        button.performClick();
        // The button switches to followee_hufen at once, before the server answers; the follow
        // itself is then checked on the server.
        assertEquals(R.drawable.followee_hufen, shadowOf(button.getDrawable()).getCreatedFromResId());
        until(() -> profile(ME).getJSONArray("follow_list").length() == 1);
        assertEquals(OTHER, profile(ME).getJSONArray("follow_list").getJSONObject(0).getString("user_id"));
    }

    @Test
    public void myListsKeepTheirRowsOnceWhenTheScreenResumes() throws Exception {
        // Both lists hold 25 entries, so rows duplicated after a resume would show as more than 20
        // on the first page or more than 25 after scrolling.
        for (int i = 0; i < 25; i++) {
            act(ME, "follow_friend", "{target_uid:'reader" + i + "', type:'follow'}");
            act("listener" + i, "follow_friend", "{target_uid:'" + ME + "', type:'follow'}");
        }
        MyPageTest.signIn();
        for (Class<? extends Activity> screen : List.of(UserFollowActivity.class, UserFolloweeActivity.class)) {
            // Built without my page's intent and without clearing stored rows, unlike start; only
            // the sign-in is needed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            ListView list = controller.get().findViewById(screen == UserFollowActivity.class
                    ? R.id.user_follow_friends : R.id.user_followee_friends);
            until(() -> shown(list) == 20);
            // Pausing and resuming must not add the first page again on top of the rows already
            // shown: the count stays 20 and the full list 25, not 40 or 45.
            controller.pause().resume();
            until(() -> shown(list) == 20);
            scrollToEnd(list);
            assertEquals(25, shown(list));
        }
    }

    /** Offline, whom I follow and my followers show the no-network notice, once after each resume. */
    @Test
    public void offlineMyListsShowTheNoticeOnceAfterAResume() throws Exception {
        // Signed in so that both screens load as ME.
        MyPageTest.signIn();
        Host.assertNoticeShowsOnceAfterAResume(Map.of(UserFollowActivity.class, R.id.user_follow_friends,
                UserFolloweeActivity.class, R.id.user_followee_friends), screen -> null);
    }

    @Test
    public void myCollectionsComeFromTheServerOpenThePoemAndRefresh() throws Exception {
        act(ME, "like_record", "{record_id:'" + OTHERS + "', type:'like'}");
        // The app starts on the poem of the day, which lists the poems (MyApplication.poemRows).
        MyPageTest.signIn();
        Robolectric.buildActivity(TestHome.class).setup();
        until(() -> MyApplication.poemRows != null);
        UserCollectActivity collects = open(R.id.home_user_collect, UserCollectActivity.class);
        ListView list = collects.findViewById(R.id.user_collect_info);
        until(() -> rows(list, R.id.user_collect_poems_name).size() == 1);
        View row = rows(list, R.id.user_collect_poems_name).get(0);
        // The screen stores what the server returned: one collection in the database for the one
        // like.
        assertEquals(1, MyApplication.dbManager.queryUserCollects().size());
        assertEquals("朗读者阿木", text(row, R.id.user_collect_friends_name));
        // The row's poem is index 4 of MyApplication.subjects, which is also the otherRecord value
        // its tap sends to TestHome.
        assertEquals(MyApplication.subjects[4], text(row, R.id.user_collect_poems_name));

        row.findViewById(R.id.user_collect_list_item).performClick();
        assertEquals(4, next(collects, TestHome.class).getIntExtra("otherRecord", -1));
        row.findViewById(R.id.user_collect_friends_name).performClick();
        assertEquals(OTHER, next(collects, FriendsPageActivity.class).getStringExtra("user_id"));

        // This second like exists only on the server, so it shows up only after the pull to
        // refresh, bringing the rows to two.
        act(ME, "like_record", "{record_id:'" + MINE_OLD + "', type:'like'}");
        Host.pullToRefresh(collects.findViewById(R.id.user_collect_swipe_refresh_layout));
        until(() -> rows(list, R.id.user_collect_poems_name).size() == 2);
    }

    @Test
    public void myMessagesPageByTenOpenTheCommentsOrTheSenderAndRefresh() throws Exception {
        // Eleven comments are one more than a page of ten; the last one written, number 10, must
        // head the list.
        for (int i = 0; i < 11; i++) {
            comment(OTHER, MINE_OLD, "第" + i + "条");
        }
        UserMessageActivity messages = open(R.id.home_user_message, UserMessageActivity.class);
        ListView list = messages.findViewById(R.id.user_message_info);
        until(() -> shown(list) == 10);
        View row = rows(list, R.id.user_message_friends_name).get(0);
        // The database holds all 11 comments while the list shows 10, so the paging happens in the
        // list and not in what is stored.
        assertEquals(11, MyApplication.dbManager.queryMessageComments().size());
        assertEquals("第10条", text(row, R.id.user_message_friends_comment_content));
        assertEquals("我的录音", text(row, R.id.user_message_friends_record_type));
        scrollToEnd(list);
        assertEquals(11, shown(list));

        row.findViewById(R.id.user_message_record_info).performClick();
        HomePageRecord record = next(messages, CommentActivity.class).getParcelableExtra("record_info");
        // The record handed to CommentActivity carries the bare id, without the .mp3 the constant
        // ends with.
        assertEquals(MINE_OLD.replace(".mp3", ""), record.recordId);
        row.findViewById(R.id.user_message_friends_name).performClick();
        assertEquals(OTHER, next(messages, FriendsPageActivity.class).getStringExtra("user_id"));

        comment(OTHER, MINE_OLD, "新的一条");
        Host.pullToRefresh(messages.findViewById(R.id.user_message_swipe_refresh_layout));
        // After the refresh the newest comment heads the list, and the list falls back to one page
        // of 10 instead of adding to the 11 already shown.
        until(() -> text(rows(list, R.id.user_message_friends_name).get(0),
                R.id.user_message_friends_comment_content).equals("新的一条"));
        assertEquals(10, shown(list));
    }

    /** Opens the screen with nothing stored and no answer, and leaves it while it loads. */
    private static void leaveWhileLoading(int count, Class<? extends Activity> screen) throws Exception {
        // start clears the stored rows, and with the server stopped no answer arrives, so the
        // latest dialog is the loading one and it is still showing.
        ActivityController<? extends Activity> controller = start(count, screen);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Backs out and then destroys the screen while its request is still pending; after 1200 ms
        // of real and looper time the dialog must be closed, not left behind over the finished
        // screen.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        run(1200);
        assertFalse(loading.isShowing());
    }

    @Test
    public void leavingWhileTheFirstLoadRunsClosesItsDialog() throws Exception {
        // Stopped before either screen opens, so their first loads never get an answer.
        Host.stopServer();
        leaveWhileLoading(R.id.home_user_collect, UserCollectActivity.class);
        leaveWhileLoading(R.id.home_user_message, UserMessageActivity.class);
    }
}
