/*
 * Drives the screens for finding friends: the recommended readers on the home screen's find-friend
 * page, the FindFriendActivity entry, and FindFriendListActivity, whose pager holds a Weibo tab at
 * position 0 and a contacts tab at position 1. A signed-in user, the reader QING and the follows
 * check are taken from FriendsFeedTest. The phone's contacts come from PhoneBook, a
 * ContentProvider registered under the contacts authority, so the contacts tab reads its two rows,
 * uploads them to be matched, and offers a follow for the registered reader and an SMS invite for
 * the stranger. Two tests rebuild the list screen to check that the tabs and a late activity
 * result still reach the right fragment.
 */
package me.calveren.poems.app;

import static me.calveren.poems.app.FriendsFeedTest.ME;
import static me.calveren.poems.app.FriendsFeedTest.QING;
import static me.calveren.poems.app.FriendsFeedTest.follows;
import static me.calveren.poems.app.FriendsFeedTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import me.calveren.poems.app.activity.FindFriendActivity;
import me.calveren.poems.app.activity.FindFriendListActivity;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.activity.RecommendedActivity;
import me.calveren.poems.app.fragment.HomeFragment;

/** Finding friends: the recommended readers, phone contacts and Weibo friends. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

    /** The host's phone book: one number of a registered reader, one of a stranger. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true makes the provider usable as soon as it is registered.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Values are added by position, four per row, so they line up only with the four
            // columns the app asks for; a projection of another size makes MatrixCursor.addRow
            // throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"小青妈妈", "100-0000-0001", 2, null});
            // This number is written with spaces; the SMS invite test expects it as plain digits,
            // so the app strips them.
            cursor.addRow(new Object[]{"外婆", "138 0000 0000", 2, null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    static String started(Activity activity) {
        // Consumes the next started activity, so two calls read two different starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The tab's list (the pager keeps both tabs) or its whole view. */
    static View tab(FindFriendListActivity screen, int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // is how a tab is found without keeping a reference to it.
        Fragment tab = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.find_friend_pager + ":" + page);
        // Null until the pager has created that tab, so callers wait for a non-null view.
        return tab == null ? null : tab.getView();
    }

    @Test
    public void findFriendsPageListsTheRecommendedReadersAndOpensEachTab() throws Exception {
        signIn();
        // Opening home on the square page first and waiting for star_list in the local database
        // gives the find-friend page its recommended readers to show.
        Robolectric.buildActivity(TestHome.class,
                new Intent().putExtra("homeFragmentFlag", TestHome.MENU_SQUARE)).setup();
        Host.waitFor(() -> !MyApplication.dbManager.queryConfig("star_list", "star_list").isEmpty());
        TestHome home = Robolectric.buildActivity(TestHome.class,
                new Intent().putExtra("homeFragmentFlag", TestHome.MENU_FINDFRIEND)).setup().get();
        ListView recommended = home.findViewById(R.id.find_recommended_list);
        Host.waitFor(() -> recommended.getChildCount() == 1);
        assertEquals("朗读者小青", ((TextView) recommended.getChildAt(0)
                .findViewById(R.id.friend_list_name)).getText().toString());

        home.findViewById(R.id.find_recommended_more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(RecommendedActivity.class.getName(), more.getComponent().getClassName());
        home.findViewById(R.id.find_friend_contact).performClick();
        Intent contacts = shadowOf(home).getNextStartedActivity();
        // The contacts entry opens the list screen on page 1 and the Weibo entry on page 0.
        assertEquals(1, contacts.getIntExtra("page", -1));
        home.findViewById(R.id.find_friend_weibo).performClick();
        assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("page", -1));

        RecommendedActivity all = Robolectric.buildActivity(RecommendedActivity.class, more).setup().get();
        ListView list = all.findViewById(R.id.recommended_all_list);
        Host.waitFor(() -> list.getChildCount() == 1);
        // A tap on the row, not on its follow button, opens that reader's page with their user_id.
        list.getChildAt(0).findViewById(R.id.user_follow_items).performClick();
        Intent page = shadowOf(all).getNextStartedActivity();
        assertEquals(FriendsPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(QING, page.getStringExtra("user_id"));
    }

    @Test
    public void theFeedsFindFriendsScreenAndTheMenusPageOpenTheLists() throws Exception {
        FindFriendActivity screen = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        screen.findViewById(R.id.find_friend_contact).performClick();
        // Signed out, the contacts entry sends the user to sign in first.
        assertEquals(TestUser.class.getName(), started(screen));
        signIn();
        screen.findViewById(R.id.find_friend_contact).performClick();
        Intent contacts = shadowOf(screen).getNextStartedActivity();
        assertEquals(FindFriendListActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals(1, contacts.getIntExtra("page", -1));

        TestHome home = Robolectric.buildActivity(TestHome.class,
                new Intent().putExtra("findfriend", true)).setup().get();
        Host.waitFor(() -> home.findViewById(R.id.find_friend_weibo) != null);
        home.findViewById(R.id.find_friend_weibo).performClick();
        assertEquals(FindFriendListActivity.class.getName(), started(home));
        home.findViewById(R.id.find_friend_close).performClick();
        Host.waitFor(() -> home.currentFragment instanceof HomeFragment);
    }

    @Test
    public void phoneContactsAreUploadedMatchedFollowedAndInvitedBySms() throws Exception {
        signIn();
        // The provider is registered before the screen is built, so the first contacts query
        // already reaches it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        ActivityController<FindFriendListActivity> controller = Robolectric.buildActivity(FindFriendListActivity.class,
                new Intent().putExtra("page", 1)).setup();
        FindFriendListActivity screen = controller.get();
        Host.waitFor(() -> tab(screen, 1) != null);
        ListView list = tab(screen, 1).findViewById(R.id.follow_list);
        Host.waitFor(() -> list.getChildCount() == 2);
        View reader = list.getChildAt(0);
        assertEquals("朗读者小青", ((TextView) reader.findViewById(R.id.friend_list_name)).getText().toString());
        reader.findViewById(R.id.friend_list_follow_btn).performClick();
        // Following the matched reader goes to the server, which is checked through follows.
        Host.waitFor(() -> follows(ME, QING));

        View stranger = list.getChildAt(1);
        assertEquals("外婆", ((TextView) stranger.findViewById(R.id.friend_list_name)).getText().toString());
        stranger.findViewById(R.id.friend_list_follow_btn).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // An unmatched contact gets an SMS invite to their number with spaces removed.
        assertEquals("smsto:13800000000", sms.getDataString());
        assertEquals(screen.getString(R.string.find_friend_weibo_invite_content), sms.getStringExtra("sms_body"));

        // Rebuilt (as on a rotation), the contacts tab is still the contacts tab.
        FindFriendListActivity rebuilt = controller.recreate().get();
        Host.waitFor(() -> tab(rebuilt, 1) != null
                && ((ListView) tab(rebuilt, 1).findViewById(R.id.follow_list)).getChildCount() == 2);
    }

    @Test
    public void weiboTabSignedOutOffersItsSignInAndAWeiboInviteFails() throws Exception {
        signIn();
        FindFriendListActivity screen = Robolectric.buildActivity(FindFriendListActivity.class,
                new Intent().putExtra("page", 0)).setup().get();
        Host.waitFor(() -> tab(screen, 0) != null);
        View weibo = tab(screen, 0);
        // Without a Weibo sign-in the tab shows its sign-in view and hides the friend list.
        assertEquals(View.VISIBLE, weibo.findViewById(R.id.find_friend_sina_unauth_view).getVisibility());
        assertEquals(View.GONE, weibo.findViewById(R.id.find_friend_all_list_view).getVisibility());
        weibo.findViewById(R.id.do_sina_auth).performClick();
        // Under test the Weibo sign-in does not complete, so after settling the sign-in view is
        // still shown.
        Host.settle(100);
        assertEquals(View.VISIBLE, weibo.findViewById(R.id.find_friend_sina_unauth_view).getVisibility());

        screen.inviteWeiboFriend("朗读者小青");
        // Inviting a Weibo friend fails without a Weibo sign-in and reports it with a toast.
        assertEquals("邀请失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResultAfterTheScreenIsRecreatedReachesTheWeiboTab() throws Exception {
        signIn();
        ActivityController<FindFriendListActivity> controller = Robolectric.buildActivity(FindFriendListActivity.class,
                new Intent().putExtra("page", 0)).setup();
        Host.waitFor(() -> tab(controller.get(), 0) != null);
        controller.recreate();
        FindFriendListActivity screen = controller.get();
        Host.waitFor(() -> tab(screen, 0) != null);
        // A result arriving after the rebuild is passed to the restored Weibo tab and leaves its
        // sign-in view showing.
        shadowOf(screen).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, tab(screen, 0).findViewById(R.id.find_friend_sina_unauth_view).getVisibility());
    }
}
