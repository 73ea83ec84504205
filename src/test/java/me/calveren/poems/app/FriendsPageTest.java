/*
 * Robolectric tests for a friend's page, the lists of whom they follow and who follows them, and
 * the follow marks FindFriendControl stores per user. Every screen is started with userIntent for
 * QING. setUp starts the local server, which also resets app state, and signs in as ME; tests that
 * need to be QING sign in again themselves. Follows are created on the server before a screen is
 * built, so its first fetch already sees them. later(250) runs the screens' delayed posts before
 * Host.waitFor polls.
 */
package me.calveren.poems.app;

import static me.calveren.poems.app.FriendsFeedTest.ME;
import static me.calveren.poems.app.FriendsFeedTest.MU;
import static me.calveren.poems.app.FriendsFeedTest.QING;
import static me.calveren.poems.app.FriendsFeedTest.follow;
import static me.calveren.poems.app.FriendsFeedTest.follows;
import static me.calveren.poems.app.FriendsFeedTest.later;
import static me.calveren.poems.app.FriendsFeedTest.signIn;
import static me.calveren.poems.app.MyPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import org.robolectric.util.ReflectionHelpers;

import me.calveren.poems.app.activity.FriendsFollowActivity;
import me.calveren.poems.app.activity.FriendsFolloweeActivity;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.utils.FindFriendControl;

/** A friend's page, their follows and followers, and the follow marks these lists read. */
@RunWith(RobolectricTestRunner.class)
public class FriendsPageTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        signIn();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /** The intent the feed, the lists and the page itself send. */
    static Intent userIntent(Class<? extends Activity> screen) {
        // Describes QING as another user on page 1, not yet followed, with an empty picture.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("user_id", QING)
                .putExtra("user_name", "朗读者小青").putExtra("user_pic", "").putExtra("follow_status", false)
                .putExtra("page", 1).putExtra("notMe", true);
    }

    @Test
    public void friendsPageShowsTheirRecordingsAndCountsAndFollowsAndUnfollows() throws Exception {
        // MU follows QING, so QING's follower count starts at 1 and becomes 2 once ME follows.
        follow(MU, QING);
        // TestHome is built first and MyApplication.poemRows awaited, so the poem list is loaded
        // before the page opens.
        Robolectric.buildActivity(TestHome.class).setup();
        Host.waitFor(() -> MyApplication.poemRows != null);
        FriendsPageActivity page = Robolectric.buildActivity(FriendsPageActivity.class,
                userIntent(FriendsPageActivity.class)).setup().get();
        later(250);
        // QING has two recordings and one follower at this point.
        Host.waitFor(() -> text(page, R.id.friends_person_poetry_num).equals("创作了2首作品")
                && text(page, R.id.friends_followee_num).equals("1"));
        assertEquals("朗读者小青的主页", text(page, R.id.friends_home_page_title));

        // The first tap follows QING: the server's follow_list gains QING and the count goes to 2.
        // The second tap reverses both.
        page.findViewById(R.id.friend_follow_img).performClick();
        Host.waitFor(() -> follows(ME, QING) && text(page, R.id.friends_followee_num).equals("2"));
        page.findViewById(R.id.friend_follow_img).performClick();
        Host.waitFor(() -> !follows(ME, QING) && text(page, R.id.friends_followee_num).equals("1"));

        ListView list = page.findViewById(R.id.friends_poemList);
        Host.waitFor(() -> list.getChildCount() > 2);
        // Tapping a recording's info starts TestHome with otherRecord 0 rather than switching in
        // place.
        list.getChildAt(2).findViewById(R.id.friend_home_page_info).performClick();
        Intent poem = shadowOf(page).getNextStartedActivity();
        assertEquals(TestHome.class.getName(), poem.getComponent().getClassName());
        assertEquals(0, poem.getIntExtra("otherRecord", -1));

        // The follow count opens FriendsFollowActivity for the same user.
        page.findViewById(R.id.friends_home_follow).performClick();
        Intent follows = shadowOf(page).getNextStartedActivity();
        assertEquals(FriendsFollowActivity.class.getName(), follows.getComponent().getClassName());
        assertEquals(QING, follows.getStringExtra("user_id"));
    }

    /** Two recordings and the footer on a short screen: scrolling down and back up again. */
    @Test
    @Config(qualifiers = "h200dp")
    public void scrollingDownAndUpAgainShowsTheRecordingsAgain() throws Exception {
        FriendsPageActivity page = Robolectric.buildActivity(FriendsPageActivity.class,
                userIntent(FriendsPageActivity.class)).setup().get();
        later(250);
        ListView list = page.findViewById(R.id.friends_poemList);
        Host.waitFor(() -> text(page, R.id.friends_person_poetry_num).equals("创作了2首作品")
                && list.getAdapter().getCount() == list.getHeaderViewsCount() + 3 + list.getFooterViewsCount());
        // Scrolls 20 × 100 px down and then back up by the same amount; the list must end again at
        // position 0.
        for (int i = 0; i < 20; i++)
            list.scrollListBy(100);
        for (int i = 0; i < 20; i++)
            list.scrollListBy(-100);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void aRecordingTappedWhileLoadingOrStoppedWhenThePagePausedPlaysAtTheNextTap() throws Exception {
        ActivityController<FriendsPageActivity> screen = Robolectric.buildActivity(FriendsPageActivity.class,
                userIntent(FriendsPageActivity.class)).setup();
        FriendsPageActivity page = screen.get();
        later(250);
        ListView list = page.findViewById(R.id.friends_poemList);
        Host.waitFor(() -> list.getChildCount() > 2);
        // This player belongs to the page's adapter, not to GoodFriendFragment.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "adapter"), "mediaPlayer");
        // As on a device, a call the player's state does not allow puts it into its error state.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Tapped again while it loads, it loads again.
        list.getChildAt(1).findViewById(R.id.friend_img_hot_poems_group_play).performClick();
        list.getChildAt(1).findViewById(R.id.friend_img_hot_poems_group_play).performClick();
        Host.waitFor(player::isPlaying);
        // The pause stops playback, so the next tap must start it again.
        screen.pause().resume();
        list.getChildAt(1).findViewById(R.id.friend_img_hot_poems_group_play).performClick();
        Host.waitFor(player::isPlaying);
    }

    @Test
    public void closingThePageEndsTheProgressLoopAndReleasesThePlayer() throws Exception {
        ActivityController<FriendsPageActivity> screen = Robolectric.buildActivity(FriendsPageActivity.class,
                userIntent(FriendsPageActivity.class)).setup();
        Object adapter = ReflectionHelpers.getField(screen.get(), "adapter");
        // Runs the full pause, stop and destroy sequence; the adapter is read beforehand so its
        // handler, loop and player can be checked afterwards.
        screen.pause().stop().destroy();
        Host.assertLoopEndedAndPlayerReleased(ReflectionHelpers.getField(adapter, "refreshHandler"),
                ReflectionHelpers.getField(adapter, "progressRunnable"), ReflectionHelpers.getField(adapter, "mediaPlayer"));
    }

    @Test
    public void theirFollowsShowOnAFirstVisitAndIFollowAndUnfollowFromThem() throws Exception {
        // QING follows MU, so MU is the first row of QING's follow list.
        follow(QING, MU);
        FriendsFollowActivity screen = Robolectric.buildActivity(FriendsFollowActivity.class,
                userIntent(FriendsFollowActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.friends_follow_friends);
        Host.waitFor(() -> list.getChildCount() > 1);
        assertEquals("朗读者阿木", ((TextView) list.getChildAt(0)
                .findViewById(R.id.friends_follow_friend_name)).getText().toString());

        // The first tap follows MU directly. settle(100) lets the post that re-enables
        // ButterKnife's debounced clicks run; without it the second tap would be dropped.
        list.getChildAt(0).findViewById(R.id.friends_follow_friend_btn).performClick();
        Host.waitFor(() -> follows(ME, MU));
        Host.settle(100);
        // Tapping a user ME already follows opens a confirmation dialog, and only its confirm
        // button unfollows.
        list.getChildAt(0).findViewById(R.id.friends_follow_friend_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.friend_unfollow_confirm).performClick();
        Host.waitFor(() -> !follows(ME, MU));
    }

    @Test
    public void theirFollowersShowOnAFirstVisitAndIFollowFromThem() throws Exception {
        // MU follows QING, so MU is QING's follower; tapping the button follows MU without a
        // dialog.
        follow(MU, QING);
        FriendsFolloweeActivity screen = Robolectric.buildActivity(FriendsFolloweeActivity.class,
                userIntent(FriendsFolloweeActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.friends_followee_friends);
        Host.waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(0).findViewById(R.id.friends_follow_friend_btn).performClick();
        Host.waitFor(() -> follows(ME, MU));
    }

    @Test
    public void theirFollowersShowWhomIFollowOnAFirstVisit() throws Exception {
        // ME already follows MU. On the first visit MU's button must show follow_ok_attention, and
        // tapping it asks for confirmation before unfollowing.
        follow(ME, MU);
        follow(MU, QING);
        FriendsFolloweeActivity screen = Robolectric.buildActivity(FriendsFolloweeActivity.class,
                userIntent(FriendsFolloweeActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.friends_followee_friends);
        Host.waitFor(() -> list.getChildCount() > 1 && R.drawable.follow_ok_attention == shadowOf(((ImageView) list.getChildAt(0)
                .findViewById(R.id.friends_follow_friend_btn)).getDrawable()).getCreatedFromResId());
        list.getChildAt(0).findViewById(R.id.friends_follow_friend_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.friend_unfollow_confirm).performClick();
        Host.waitFor(() -> !follows(ME, MU));
    }

    /** My own page lists a recording not yet uploaded; the comment counts still go to their records. */
    @Test
    public void myOwnPageGivesEachRecordingItsOwnCommentCount() throws Exception {
        // Signed in as QING, so the page opened for QING is the user's own page.
        Host.signIn(QING, "朗读者小青");
        MyApplication.userId = QING;
        MyPageTest.localRecord(QING, 3, 1, "2031/05/06", "");
        MyPageTest.comment(MU, MyPageTest.MINE_OLD, "读得真好");
        FriendsPageActivity page = Robolectric.buildActivity(FriendsPageActivity.class,
                userIntent(FriendsPageActivity.class)).setup().get();
        // The list reference is taken before loading; the later waits depend on the page filling
        // this same list instance.
        List<HomePageRecord> records = ReflectionHelpers.getField(page, "records");
        later(250);
        Host.waitFor(() -> records.size() == 3 && records.stream().anyMatch(record -> record.commentCount != null));
        assertTrue(records.get(2).shareUrl.endsWith(MyPageTest.MINE_OLD));
        // The recording not yet uploaded has no count (null), the next has 0, and the last,
        // MINE_OLD, has the one comment MU left.
        assertEquals("[null, 0, 1]", records.stream().map(record -> record.commentCount).collect(Collectors.toList()).toString());
    }

    @Test
    public void withoutTheServerMyOwnPageShowsMyLocalRecordings() throws Exception {
        // Stops the server that setUp started, so the page must fall back to local data.
        Host.stopServer();
        Host.signIn(QING, "朗读者小青");
        MyApplication.userId = QING;
        MyPageTest.localRecord(QING, 3, 1, "2031/05/06", "");
        FriendsPageActivity page = Robolectric.buildActivity(FriendsPageActivity.class,
                userIntent(FriendsPageActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.friends_poemList);
        later(250);
        // The wrapped adapter, without header and footer views, must hold one row.
        Host.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
    }

    /** Offline, their follows and followers show the no-network notice, once after each resume. */
    @Test
    public void offlineTheirListsShowTheNoticeOnceAfterAResume() throws Exception {
        // One offline check per screen, each with the list id it shows.
        Host.assertNoticeShowsOnceAfterAResume(Map.of(FriendsFollowActivity.class, R.id.friends_follow_friends,
                FriendsFolloweeActivity.class, R.id.friends_followee_friends), FriendsPageTest::userIntent);
    }

    /**
     * My own lists say who follows back; another user's lists say whom of theirs I follow, and
     * whether that one also follows me.
     */
    @Test
    public void profilesAreStoredWithFollowMarks() throws Exception {
        // The follows are ME→QING, ME→MU, MU→ME, QING→MU and QING→someone. Stored marks for ME's
        // follows: QING is "follow" and MU, who follows back, is "follow_both"; ME's follower MU
        // is "followee_both". In QING's follows, MU is "follow_both" and someone is "none"; QING's
        // follower ME is "none".
        follow(ME, QING);
        follow(ME, MU);
        follow(MU, ME);
        follow(QING, MU);
        follow(QING, "someone");
        // Profiles are loaded one at a time, each time waiting until that user's relationship row
        // is stored.
        FindFriendControl.loadUserProfile(RuntimeEnvironment.getApplication(), ME, null);
        Host.waitFor(() -> !MyApplication.dbManager.queryConfig("relationship", ME).isEmpty());
        FindFriendControl.loadUserProfile(RuntimeEnvironment.getApplication(), QING, null);
        Host.waitFor(() -> !MyApplication.dbManager.queryConfig("relationship", QING).isEmpty());

        JSONObject mine = stored(ME);
        assertEquals("[follow, follow_both]", marks(mine.getJSONArray("follow_list")));
        assertEquals("[followee_both]", marks(mine.getJSONArray("followee_list")));
        JSONObject theirs = stored(QING);
        assertEquals("[follow_both, none]", marks(theirs.getJSONArray("follow_list")));
        assertEquals("[none]", marks(theirs.getJSONArray("followee_list")));
    }

    private static JSONObject stored(String uid) throws Exception {
        // Reads the "value" column of the user's relationship row and parses it as JSON.
        return new JSONObject(MyApplication.dbManager.queryConfig("relationship", uid).get("value").toString());
    }

    private static String marks(JSONArray list) throws Exception {
        // Joins the followStatus of each entry as "[a, b]", so a whole list can be compared with a
        // single string; an empty list gives "[]".
        StringBuilder marks = new StringBuilder("[");
        for (int i = 0; i < list.length(); i++)
            marks.append(i == 0 ? "" : ", ").append(list.getJSONObject(i).getString("followStatus"));
        return marks.append("]").toString();
    }

    @Test
    public void theKeyValueCacheKeepsOneValuePerKey() {
        // Two inserts and a replace on one key must leave only the last value, "c", and a replace
        // on a new key MU stores "d".
        assertTrue(MyApplication.dbManager.queryConfig("relationship", QING).isEmpty());
        MyApplication.dbManager.insertConfig("relationship", QING, "a");
        MyApplication.dbManager.insertConfig("relationship", QING, "b");
        MyApplication.dbManager.replaceConfig("relationship", QING, "c");
        MyApplication.dbManager.replaceConfig("relationship", MU, "d");
        assertEquals("c", MyApplication.dbManager.queryConfig("relationship", QING).get("value"));
        assertEquals("d", MyApplication.dbManager.queryConfig("relationship", MU).get("value"));
    }
}
