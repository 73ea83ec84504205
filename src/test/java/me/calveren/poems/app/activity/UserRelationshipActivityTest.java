/*
 * Robolectric tests of UserRelationshipActivity against a local server. Follows are seeded through
 * post, which goes through the app's own FindListHelper client and waits for its reply. Each test
 * then opens the screen, waits for the fragment lists to load, lays out their rows, and uses
 * unfollowAndFollowAgain to check that the first row's button changes the server state both ways.
 */
package me.calveren.poems.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import me.calveren.poems.app.Host;
import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;

/** The follow/listener screen started directly for the signed-in user, with nothing cached. */
@RunWith(RobolectricTestRunner.class)
public class UserRelationshipActivityTest {
    /**
     * setUp stores this as the prefs user_id, so a screen opened without extras shows these lists.
     */
    private static final String ME = "5f1e3c0a9b2d4e6f8a7b6c5d4e3f2a10";
    private static final String LISTENER = "7a2b9c4d1e0f3a5b6c8d9e0f1a2b3c4d";
    private static final String THIRD = "a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0";

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Host.prefs().edit().putString("user_id", ME).commit();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /** The action's reply from the server, as the app's own client gets it. */
    private static JSONObject post(String uid, String action, JSONObject data) throws Exception {
        // The callback fills the array; a failure gives "{}", so a later getJSONArray throws
        // instead of the wait hanging.
        String[] reply = new String[1];
        FindListHelper.postActions(RuntimeEnvironment.getApplication(),
                new JSONObject().put("uid", uid).put("action", action).put("data", data).toString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] body) {
                        reply[0] = new String(body);
                    }

                    @Override
                    public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                        reply[0] = "{}";
                    }
                });
        Host.waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }

    private static int followed(String uid) throws Exception {
        return post(uid, "get_user_profile", new JSONObject()).getJSONArray("follow_list").length();
    }

    /** The first row of my follows: a tap asks first, then unfollows; tapped again, it follows again. */
    private static void unfollowAndFollowAgain(ListView follows) throws Exception {
        follows.getChildAt(0).findViewById(R.id.friend_list_follow_btn).performClick();
        // The first tap only asks; unfollowing happens on the dialog's confirm button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.friend_unfollow_confirm).performClick();
        // Both waits count ME's follows on the server, which holds because each test leaves ME
        // with exactly one follow.
        Host.waitFor(() -> followed(ME) == 0);
        follows.getChildAt(0).findViewById(R.id.friend_list_follow_btn).performClick();
        Host.waitFor(() -> followed(ME) == 1);
    }

    @Test
    public void showsTheListsAndUnfollowsAndFollowsAgainOnTheServer() throws Exception {
        // The follows go both ways, so each of ME's lists has one row.
        post(ME, "follow_friend", new JSONObject().put("type", "follow").put("target_uid", LISTENER));
        post(LISTENER, "follow_friend", new JSONObject().put("type", "follow").put("target_uid", ME));

        UserRelationshipActivity screen = Robolectric.buildActivity(UserRelationshipActivity.class).setup().get();
        Host.waitFor(() -> screen.followeeFragment.getView() != null
                && ((ListView) screen.followeeFragment.getView()).getAdapter() != null);
        ListView listeners = (ListView) screen.followeeFragment.getView();
        assertEquals(1, listeners.getAdapter().getCount());
        ListView follows = (ListView) screen.followFragment.getView();
        // populateItems lays out the rows, so getChildAt(0) is not null.
        shadowOf(follows).populateItems();
        TextView name = follows.getChildAt(0).findViewById(R.id.friend_list_name);
        assertEquals("朗读者阿木", name.getText().toString());

        unfollowAndFollowAgain(follows);
    }

    @Test
    public void inAnotherUsersListMyFollowIsUndoneAndDoneAgainFromItsRow() throws Exception {
        // Both follow THIRD, so LISTENER's one follow row is someone ME follows too, and the row's
        // button acts on ME's own follow.
        post(LISTENER, "follow_friend", new JSONObject().put("type", "follow").put("target_uid", THIRD));
        post(ME, "follow_friend", new JSONObject().put("type", "follow").put("target_uid", THIRD));
        // Another user's lists are marked from my own, which the app keeps from loading my profile.
        FindFriendControl.loadUserProfile(RuntimeEnvironment.getApplication(), ME, null);
        // The wait ends only once ME's relationship entry is stored, since the other user's rows
        // are marked from it.
        Host.waitFor(() -> !MyApplication.dbManager.queryConfig("relationship", ME).isEmpty());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRelationshipActivity.class)
                .putExtra("userId", LISTENER).putExtra("notMe", true);
        UserRelationshipActivity screen = Robolectric.buildActivity(UserRelationshipActivity.class, intent).setup().get();
        Host.waitFor(() -> screen.followFragment.getView() != null
                && ((ListView) screen.followFragment.getView()).getAdapter() != null
                && ((ListView) screen.followFragment.getView()).getAdapter().getCount() == 1);
        ListView follows = (ListView) screen.followFragment.getView();
        shadowOf(follows).populateItems();
        unfollowAndFollowAgain(follows);
    }

    @Test
    public void aOneWayFollowUndoneAndDoneAgainShowsAsOneWay() throws Exception {
        // THIRD does not follow back, so the follow is one-way.
        post(ME, "follow_friend", new JSONObject().put("type", "follow").put("target_uid", THIRD));

        UserRelationshipActivity screen = Robolectric.buildActivity(UserRelationshipActivity.class).setup().get();
        Host.waitFor(() -> screen.followFragment.getView() != null
                && ((ListView) screen.followFragment.getView()).getAdapter() != null);
        ListView follows = (ListView) screen.followFragment.getView();
        shadowOf(follows).populateItems();
        unfollowAndFollowAgain(follows);

        // Drawn again, the row keeps the one-way mark.
        ((BaseAdapter) follows.getAdapter()).notifyDataSetChanged();
        shadowOf(follows).populateItems();
        ImageView button = follows.getChildAt(0).findViewById(R.id.friend_list_follow_btn);
        assertEquals(R.drawable.btn_followed_res, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
