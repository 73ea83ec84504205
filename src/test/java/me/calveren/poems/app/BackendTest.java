/*
 * Calls the app's client helpers directly, with no screens, against the server Host starts before
 * each test, and checks the Message codes, arg1, arg2 and obj values their handlers receive. Every
 * message that reaches the main-looper handler is copied into messages, and next(what) waits for
 * one with that code and removes it, so each reply is read once and replies with different codes
 * may be read in any order. The tests cover registration and login, following and the relationship
 * lists stored in the local database, the user's order config, likes, hiding and deleting records,
 * a report, and requests made with the server stopped.
 */
package me.calveren.poems.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's client code against the stand-in server: the replies and the message codes the callers read. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    /**
     * A record file name and its owner's id; the record tests act on this record without creating
     * it first.
     */
    private static final String RECORD = "3f6c2a1b9e8d7c6b5a4f3e2d1c0b9a81.mp3";
    private static final String RECORD_OWNER = "5f1e3c0a9b2d4e6f8a7b6c5d4e3f2a10";

    private final List<Message> messages = new ArrayList<>();
    /**
     * Bound to the main looper, where Robolectric runs the posted replies the tests wait for.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the original is recycled by the looper once
            // handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        prefs = Host.prefs();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /** The first message with this code, waiting for it. */
    private Message next(int what) throws Exception {
        // Waits for any message with the code, then removes the first one so a later call with the
        // same code sees the next reply.
        Host.waitFor(() -> messages.stream().anyMatch(m -> m.what == what));
        for (Message m : messages)
            if (m.what == what) {
                messages.remove(m);
                return m;
            }
        throw new AssertionError();
    }

    private JSONObject register(String name, String phone) throws Exception {
        // Every user registered here gets the password "secret" and an empty avatar.
        UserHelper.registerUser(name, "secret", phone, "", handler);
        // The success message carries the server's user JSON, from which the tests take user_id.
        return (JSONObject) next(RegisterUserTask.SUCCESS_FLAG).obj;
    }

    private JSONObject relationship(String userId) throws Exception {
        // The user id is put in prefs before loading, since the load is done as that user.
        prefs.edit().putString("user_id", userId).commit();
        FindFriendControl.loadUserProfile(context, userId, handler);
        next(10);
        // The loaded relationship is read back from the local database config, keyed by
        // "relationship" and the user id, and its value parsed as JSON.
        return new JSONObject(MyApplication.dbManager.queryConfig("relationship", userId).get("value").toString());
    }

    @Test
    public void registerLogInFollowAndReadTheProfileBack() throws Exception {
        JSONObject ann = register("Ann", "13800000001");
        JSONObject bob = register("Bob", "13800000002");
        UserHelper.registerUser("Ann again", "other", "13800000001", "", handler);
        // Registering an already registered phone gives FAIL_FLAG.
        next(RegisterUserTask.FAIL_FLAG);

        UserHelper.loginUser("13800000001", "secret", handler);
        // A good login gives code 0 with the user JSON as obj.
        JSONObject user = (JSONObject) next(0).obj;
        assertEquals(ann.getString("user_id"), user.getString("user_id"));
        assertEquals("native", user.getString("auth_type"));
        UserHelper.loginUser("13800000001", "wrong", handler);
        // A wrong password gives code 1 with "invalid"; a request that cannot reach the server
        // gives code 1 with "failed" instead.
        assertEquals("invalid", next(1).obj);

        // A one-element array lets the anonymous handler set a flag that the waiting lambda can
        // read.
        boolean[] followed = new boolean[1];
        FindListHelper.followFriend(context, ann.getString("user_id"), bob.getString("user_id"), false,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] body) {
                        followed[0] = true;
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                    }
                });
        Host.waitFor(() -> followed[0]);

        JSONObject annSide = relationship(ann.getString("user_id"));
        JSONObject follow = annSide.getJSONArray("follow_list").getJSONObject(0);
        assertEquals(bob.getString("user_id"), follow.getString("user_id"));
        assertEquals("Bob", follow.getString("username"));
        assertEquals("follow", follow.getString("followStatus"));
        // Following is one-way: Ann's side lists Bob under follow_list and nobody under
        // followee_list.
        assertEquals(0, annSide.getJSONArray("followee_list").length());
        // On Bob's side the same follow shows Ann in followee_list with status "followee".
        JSONObject follower = relationship(bob.getString("user_id")).getJSONArray("followee_list").getJSONObject(0);
        assertEquals(ann.getString("user_id"), follower.getString("user_id"));
        assertEquals("followee", follower.getString("followStatus"));
    }

    /** 51: no order anywhere (a new one is made and saved); 304: the server's order; 305: only a local one. */
    @Test
    public void userConfigCodesFollowWhereTheOrderIs() throws Exception {
        UserHelper.getUserConfig(context, "u1", handler);
        next(51);
        String order = prefs.getString("userOrder", "");
        // A new order has 101 comma-separated entries; it is also uploaded, which is awaited
        // through configUploaded before the next step.
        assertEquals(101, order.split(",").length);
        Host.waitFor(() -> prefs.getBoolean("configUploaded", false));

        // With the local order cleared, the server's copy is returned with code 304 and written
        // back unchanged.
        prefs.edit().putString("userOrder", "").commit();
        UserHelper.getUserConfig(context, "u1", handler);
        next(304);
        assertEquals(order, prefs.getString("userOrder", ""));

        // For u2 the server has no order but prefs still hold u1's, so the reply is 305.
        UserHelper.getUserConfig(context, "u2", handler);
        next(305);
    }

    /** 303: arg1 the like count, arg2 1 when liked; 2: arg1 0 hidden / 1 shown, arg2 the position; 1: deleted. */
    @Test
    public void recordActionsSendCountsFlagsAndPositions() throws Exception {
        UserHelper.likeRecord("u1", RECORD, "like", handler);
        // Liking gives a count of 1 and a liked flag of 1 for the liker.
        Message liked = next(303);
        assertEquals(1, liked.arg1);
        assertEquals(1, liked.arg2);
        UserHelper.getRecordLikeInfo("u2", RECORD, handler);
        Message seen = next(303);
        assertEquals(1, seen.arg1);
        // Another user sees the same count with a liked flag of 0.
        assertEquals(0, seen.arg2);
        UserHelper.likeRecord("u1", RECORD, "unlike", handler);
        assertEquals(0, next(303).arg1);

        UserHelper.hideRecord(RECORD_OWNER, RECORD, "hide", handler, 5);
        Message hidden = next(2);
        assertEquals(0, hidden.arg1);
        // Hiding reports 0 in arg1 and hands back the position passed in, 5, in arg2.
        assertEquals(5, hidden.arg2);
        UserHelper.getHotRecordList(context, "u1", handler);
        // Code 2 is also used by the hot list, with a JSONArray as obj; the hide reply was already
        // consumed, so this one is the list.
        assertTrue(next(2).obj instanceof JSONArray);

        UserHelper.deleteRecord(RECORD_OWNER, RECORD, handler, 3);
        // Deleting hands back the given position, 3, in arg1.
        assertEquals(3, next(1).arg1);
        UserHelper.getRecords(context, RECORD_OWNER, handler);
        // The owner's records, returned as a string under code 99, no longer include the deleted
        // record.
        assertFalse(((String) next(99).obj).contains(RECORD));
    }

    @Test
    public void reportIsAcceptedAndAnsweredOk() throws Exception {
        FindListHelper.postActionWithHandler(context, new JSONObject().put("uid", "u1").put("action", "report_record")
                .put("data", new JSONObject().put("recordId", RECORD).put("toId", RECORD_OWNER)).toString(), handler, 304);
        assertTrue(new JSONObject((String) next(304).obj).getBoolean("ok"));
    }

    @Test
    public void withTheServerStoppedRequestsReportFailure() throws Exception {
        Host.stopServer();
        UserHelper.loginUser("13800000001", "secret", handler);
        assertEquals("failed", next(1).obj);
        UserHelper.getRecords(context, "u1", handler);
        // A failed record fetch is reported with code 1 as well.
        next(1);
    }
}
