/*
 * Robolectric tests of the comment screen for one recording, run against a local server started
 * before and stopped after each test. The static helpers seed and read the server over plain HTTP,
 * build the record the screen is opened with, and open CommentActivity, waiting until its counter
 * and list agree with the server. write carries a comment through PostActivity and back as an
 * activity result. The tests then check what the screen shows and what reached the server for
 * comments, replies, swipe deletion, likes and the player.
 */
package me.calveren.poems.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import me.calveren.poems.app.Host;
import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestShare;
import me.calveren.poems.app.TestUser;
import me.calveren.poems.app.entity.HomePageRecord;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The comments of a recording, its like, play and share. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /** A seeded record of the stand-in server and its owner. */
    private static final String KEY = "3f6c2a1b9e8d7c6b5a4f3e2d1c0b9a81";
    /**
     * Every seeded comment carries this as record_owner_id, and the record built by record() uses
     * it as its owner, so the app's own posts must too.
     */
    private static final String OWNER = "5f1e3c0a9b2d4e6f8a7b6c5d4e3f2a10";
    /**
     * The share prefix that recordKeyIsTheSharePathWithoutPrefixOrSuffix strips from the share
     * path.
     */
    private static final String SHARE = "http://poem.sample-api.example/share/";
    /**
     * Base of the comment endpoints that postComment and serverComments use.
     */
    private static final String MODULE = "http://www.service.example:8001";

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    // ---- helpers ----

    static String http(String method, String url, String json) throws Exception {
        // A body is sent only when json is given, and setDoOutput must come before
        // getOutputStream. getInputStream throws for an error status, so a failing request fails
        // the test instead of returning an error page.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A comment another phone posts on the record. */
    static void postComment(String senderId, String senderName, String content) throws Exception {
        // The receiver fields are left empty, as for a comment that answers nobody; the reply test
        // expects them filled.
        http("POST", MODULE + "/comments", new JSONObject().put("sender_id", senderId).put("sender_name", senderName)
                .put("sender_avatar", "").put("receiver_id", "").put("receiver_name", "").put("content", content)
                .put("record_id", KEY).put("record_owner_id", OWNER).toString());
    }

    static JSONArray serverComments() throws Exception {
        return new JSONObject(http("GET", MODULE + "/records/" + KEY + "/comments", null)).getJSONArray("data");
    }

    /** [like count, liked by me] on the server. */
    static String serverLike() throws Exception {
        // The record id is asked for with its .mp3 suffix, matching the recordId that record()
        // sets; the answer reads like "1 true".
        JSONObject request = new JSONObject().put("uid", MyApplication.userId).put("action", "get_record_info_list")
                .put("data", new JSONObject().put("record_id_list", new JSONArray().put(KEY + ".mp3")));
        JSONObject info = new JSONArray(http("POST", "http://2000.service.example/actions", request.toString())).getJSONObject(0);
        return info.getInt("value") + " " + info.getBoolean("isLiked");
    }

    static void signIn() {
        MyApplication.userId = "u-me";
        MyApplication.userName = "我";
        MyApplication.userAvatar = "";
        MyApplication.initialized = true;
    }

    /** The record as the play pop-up sends it (share path without its prefix). */
    static HomePageRecord record(String sharePath) {
        HomePageRecord record = new HomePageRecord();
        // recordName "作品1春天的朗读" is shown as "春天的朗读" and likeCount "3" as "赞3", as the first test
        // asserts.
        record.recordId = KEY + ".mp3";
        record.shareUrl = sharePath;
        record.audioPath = "http://media.sample-api.example/poem/user_mp3/" + KEY + ".mp3";
        record.poemId = "1";
        record.title = "春晓";
        record.recordName = "作品1春天的朗读";
        record.userId = OWNER;
        record.likeCount = "3";
        return record;
    }

    static CommentActivity open(HomePageRecord record, int comments) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        intent.putExtra("record_info", record);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // Both the counter text and the row count must match. With comments = 2, the wait ends
        // only on "评论2" and two list rows, so callers start from the server's loaded list.
        Host.waitFor(() -> activity.commentCount.getText().toString().equals("评论" + comments)
                && activity.list.getChildCount() == comments);
        return activity;
    }

    static CommentActivity open(int comments) throws Exception {
        return open(record(KEY + ".mp3"), comments);
    }

    /** Writes the text in the PostActivity the comment screen started and posts it. */
    static PostActivity write(CommentActivity comments, String text) throws Exception {
        // The comment screen must have started PostActivity for a result with request code 1; the
        // check fails fast if it opened anything else.
        ShadowActivity.IntentForResult started = shadowOf(comments).getNextStartedActivityForResult();
        assertEquals(PostActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        PostActivity post = Robolectric.buildActivity(PostActivity.class, started.intent).setup().get();
        post.contentTxt.setText(text);
        click(post.post);
        // Blank or whitespace text leaves the post screen open and sends no result. Otherwise the
        // helper waits for it to finish and hands its result back with receiveResult, as the
        // system would.
        if (!text.trim().isEmpty()) {
            Host.waitFor(post::isFinishing);
            shadowOf(comments).receiveResult(started.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        }
        return post;
    }

    /** A tap on a view; the main looper then runs what the tap posted. */
    static void click(View view) {
        view.performClick();
        // Idling the main looper runs what the click posted, so callers can assert on its effects
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // ---- tests ----

    @Test
    public void readShowsTheCommentsTheRecordAndPlaysSharesAndOpensACommenter() throws Exception {
        postComment("u-other", "阿木", "好听");
        postComment("u-me", "我", "谢谢");
        // Two comments are seeded, so open waits for "评论2"; row 0 is the first posted, by u-other.
        CommentActivity activity = open(record(SHARE + KEY + ".mp3"), 2);
        assertEquals("春晓", activity.poemName.getText().toString());
        assertEquals("春天的朗读", activity.poemIntroduction.getText().toString());
        assertEquals("赞3", activity.likeCount.getText().toString());
        click(activity.play);
        Host.waitFor(() -> activity.mediaPlayer.isPlaying());
        click(activity.toolbarShare);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestShare.class.getName(), share.getComponent().getClassName());
        assertEquals(SHARE + KEY + ".mp3", share.getStringExtra("linkUrl"));
        // Tapping the avatar in row 0 opens that commenter's page with their id.
        activity.list.getChildAt(0).findViewById(R.id.user_pic).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendsPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("u-other", page.getStringExtra("user_id"));
    }

    @Test
    public void recordKeyIsTheSharePathWithoutPrefixOrSuffix() throws Exception {
        postComment("u-other", "阿木", "好听");
        // The share URL, the bare file name, the media URL and the share URL without .mp3 must all
        // load the same single comment.
        open(record(SHARE + KEY + ".mp3"), 1);
        open(record(KEY + ".mp3"), 1);
        open(record("http://media.sample-api.example/poem/user_mp3/" + KEY + ".mp3"), 1);
        open(record(SHARE + KEY), 1);
    }

    @Test
    public void firstCommentGoesToTheServerAndTheList() throws Exception {
        signIn();
        CommentActivity activity = open(0);
        click(activity.actionComment);
        write(activity, "我也来读");
        assertEquals("评论1", activity.commentCount.getText().toString());
        assertEquals("我也来读", activity.adapter.getComments().get(0).getContent());
        // The app's comment reaches the server with the signed-in user as sender and the record's
        // owner.
        JSONObject posted = serverComments().getJSONObject(0);
        assertEquals("我也来读", posted.getString("content"));
        assertEquals("u-me", posted.getString("sender_id"));
        assertEquals(OWNER, posted.getString("record_owner_id"));
    }

    @Test
    public void emptyCommentIsRefusedAndSignedOutUsersAreSentToSignIn() throws Exception {
        CommentActivity activity = open(0);
        click(activity.actionComment);
        // Signed out, the button opens TestUser for a result with request code 5 instead of
        // PostActivity.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TestUser.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(5, login.requestCode);
        signIn();
        click(activity.actionComment);
        // Each pass consumes the started PostActivity, so actionComment is clicked again to open a
        // fresh one for the next text.
        for (String text : new String[]{"", "  "}) {
            PostActivity post = write(activity, text);
            assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast());
            assertFalse(post.isFinishing());
            click(activity.actionComment);
        }
        // The settle gives any stray request time to land before the server is checked for zero
        // comments.
        Host.settle(300);
        assertEquals(0, serverComments().length());
    }

    @Test
    public void replyGoesToTheCommenterOnTopAndOwnCommentsGetNone() throws Exception {
        postComment("u-other", "阿木", "好听");
        postComment("u-me", "我", "谢谢");
        signIn();
        CommentActivity activity = open(2);
        // Row 1 is the signed-in user's own comment; clicking it must start nothing.
        activity.list.performItemClick(activity.list.getChildAt(1), 1, 0);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.list.performItemClick(activity.list.getChildAt(0), 0, 0);
        PostActivity post = write(activity, "谢谢你");
        assertEquals("回复阿木", post.contentTxt.getHint().toString());
        // The server appends, so the reply is its third entry, while the screen puts it first in
        // its adapter.
        JSONObject reply = serverComments().getJSONObject(2);
        assertEquals("u-other", reply.getString("receiver_id"));
        assertEquals("阿木", reply.getString("receiver_name"));
        assertEquals("评论3", activity.commentCount.getText().toString());
        assertEquals("谢谢你", activity.adapter.getComments().get(0).getContent());
    }

    @Test
    public void ownCommentIsDeletedBySwipingIt() throws Exception {
        postComment("u-other", "阿木", "好听");
        postComment("u-me", "我", "谢谢");
        signIn();
        CommentActivity activity = open(2);
        ViewGroup row = (ViewGroup) activity.list.getChildAt(1);
        // The swipe starts 10 px inside the right edge at mid-row, moves left in ten 40 px steps,
        // and lifts 400 px left; after settling, a tap at the start point hits the revealed delete
        // control.
        float right = activity.list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        touch(activity.list, MotionEvent.ACTION_DOWN, right, y);
        for (int i = 1; i <= 10; i++) {
            touch(activity.list, MotionEvent.ACTION_MOVE, right - 40 * i, y);
        }
        touch(activity.list, MotionEvent.ACTION_UP, right - 400, y);
        Host.settle(500);
        touch(activity.list, MotionEvent.ACTION_DOWN, right, y);
        touch(activity.list, MotionEvent.ACTION_UP, right, y);
        // Only the own comment in row 1 is removed, leaving u-other's on the server.
        Host.waitFor(() -> activity.commentCount.getText().toString().equals("评论1"));
        assertEquals("删除评论", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverComments().length());
        assertEquals("u-other", serverComments().getJSONObject(0).getString("sender_id"));
    }

    @Test
    public void likeAndUnlikeTwiceKeepTheCountAndTheServerInStep() throws Exception {
        signIn();
        CommentActivity activity = open(0);
        // The screen counts from the record's 3, while the server counts from 0 because nobody has
        // liked there. Both still move in step: one click gives "赞4" on screen and "1 true" on the
        // server.
        String[] shown = {"赞4", "赞3", "赞4", "赞3"};
        String[] server = {"1 true", "0 false", "1 true", "0 false"};
        for (int i = 0; i < 4; i++) {
            click(activity.toolbarLike);
            assertEquals(shown[i], activity.likeCount.getText().toString());
            // Copied into a local so the polling lambda can use it.
            String expected = server[i];
            Host.waitFor(() -> serverLike().equals(expected));
        }
    }

    @Test
    public void playAfterComingBackLoadsTheRecordAgainAndClosingFreesThePlayer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("record_info", record(KEY + ".mp3"));
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        CommentActivity activity = controller.get();
        // As on a device, a call the player's state does not allow fails with an error.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        click(activity.play);
        Host.waitFor(() -> activity.mediaPlayer.isPlaying());
        // Stopping and restarting the activity is the round trip of leaving and coming back; play
        // must then load and start again.
        controller.pause().stop();
        controller.restart().resume();
        click(activity.play);
        Host.waitFor(() -> activity.mediaPlayer.isPlaying());

        controller.pause().stop().destroy();
        // The handler is read by reflection.
        Host.assertLoopEndedAndPlayerReleased(ReflectionHelpers.getField(activity, "handler"),
                activity.progressRunnable, activity.mediaPlayer);
    }
}
