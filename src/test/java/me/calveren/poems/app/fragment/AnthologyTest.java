/*
 * Robolectric tests for the anthology page of TestHome, run against the local server that Host
 * starts before each test and stops after it. Anthologies are fetched, stored in
 * MyApplication.dbManager and opened as AnthologyActivity with extras that depend on their kind.
 * Their poems are listed with lock marks, the search dialog matches poems and keeps a history, and
 * a purchase runs from PoemPurchaseActivity to WXPayEntryActivity. The helpers are chained:
 * openAnthologies waits for the home data, openAnthology taps a row and builds the activity it
 * started, poems unwraps the list adapter, and title and mark read single rows. Tests read the
 * static fields of MyApplication to check what the screens stored.
 */
package me.calveren.poems.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import me.calveren.poems.app.Host;
import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.activity.AnthologyActivity;
import me.calveren.poems.app.activity.PoemPurchaseActivity;
import me.calveren.poems.app.model.Anthology;
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.wxapi.WXPayEntryActivity;

/** Anthologies, search and the purchase, from TestHome's "home_menu_anthology" page. */
@RunWith(RobolectricTestRunner.class)
public class AnthologyTest {
    /**
     * User id given to Host.signIn, and expected back as the purchase intent's "userid" extra and
     * as the purchase row's "option".
     */
    private static final String QING = "5f1e3c0a9b2d4e6f8a7b6c5d4e3f2a10";

    @Before
    public void setUp() throws Exception {
        // Tests that need the server down stop it themselves after this.
        Host.startServer();
    }

    @After
    public void tearDown() {
        // Cleared before each test ends, so a paid answer set by one test cannot make the next
        // test's purchase succeed.
        WXAPIFactory.setAnswersPaid(false);
        Host.stopServer();
    }

    private static void signIn() {
        Host.signIn(QING, "朗读者小青");
    }

    /** TestHome opens on the poem of the day (which fills MyApplication.poemRows); the menu then opens the anthologies. */
    private static TestHome openAnthologies() throws Exception {
        // setup() runs create, start and resume, so the fragment's loads begin here.
        TestHome home = Robolectric.buildActivity(TestHome.class, new Intent()).setup().get();
        // The menu is tapped only after all 101 rows are in MyApplication.poemRows.
        Host.waitFor(() -> MyApplication.poemRows != null && MyApplication.poemRows.size() == 101);
        home.findViewById(R.id.menu_anthology).performClick();
        // Four rows are the margin row plus the three anthologies the server returns.
        Host.waitFor(() -> ((ListView) home.findViewById(R.id.home_anthology)).getCount() == 4);
        return home;
    }

    /** Taps the anthology in the given list row (row 0 is the margin) and opens the screen it starts. */
    private static AnthologyActivity openAnthology(TestHome home, int row) throws Exception {
        ListView list = home.findViewById(R.id.home_anthology);
        list.performItemClick(list.getChildAt(row), row, 0);
        // Robolectric only records a started intent, so the next one is taken from the shadow and
        // built into a real AnthologyActivity.
        AnthologyActivity screen = Robolectric.buildActivity(AnthologyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Gives the screen's asynchronous poem load time to post before the adapter is read.
        Host.settle(300);
        return screen;
    }

    private static ListAdapter poems(AnthologyActivity screen) {
        ListView list = screen.findViewById(R.id.anthology_list);
        // The list has header and footer views, so the wrapped adapter's positions count poems
        // only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String title(ListAdapter poems, int position, int id) {
        // Passing a null convertView inflates a fresh row on every call, so a row's text never
        // comes from a recycled view.
        return ((TextView) poems.getView(position, null, null).findViewById(id)).getText().toString();
    }

    private static int mark(ListAdapter poems, int position) {
        ImageView status = poems.getView(position, null, null).findViewById(R.id.status);
        // Returns 0 when the status icon is hidden, otherwise the drawable resource the icon was
        // made from, so a test can compare it with R.drawable.anthology_lock.
        return status.getVisibility() != View.VISIBLE ? 0 : shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anthologiesComeFromTheServerAreStoredAndOpenByTheirKind() throws Exception {
        TestHome home = openAnthologies();
        // The three fetched anthologies are written to the local database.
        assertEquals(3, MyApplication.dbManager.queryAnthologies().size());
        ListView list = home.findViewById(R.id.home_anthology);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Row 0 is the margin row and starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        String[] kinds = new String[4];
        for (int row = 1; row < 4; row++) {
            list.performItemClick(list.getChildAt(row), row, 0);
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(AnthologyActivity.class.getName(), open.getComponent().getClassName());
            // The "noDate" extra is tested for presence, not for its value; without it, isKidsPoem
            // picks "kids" over "dated". Row 1, for example, gives "a-tang noDate".
            kinds[row] = ((Anthology) open.getParcelableExtra("anthology"))._id
                    + (open.hasExtra("noDate") ? " noDate" : open.getBooleanExtra("isKidsPoem", false) ? " kids" : " dated");
        }
        // Slot 0 stays null because the margin row is skipped.
        assertEquals(Arrays.asList(null, "a-tang noDate", "a-kids kids", "a-song dated"), Arrays.asList(kinds));

        SwipeRefreshLayout refresh = home.findViewById(R.id.anthology_refresh_layout);
        // A refresh with the server up replaces the rows rather than appending to them, so the
        // count stays at four.
        Host.pullToRefresh(refresh);
        Host.waitFor(() -> !refresh.isRefreshing());
        assertEquals(4, list.getCount());

        // With the server down, a refresh keeps the stored anthologies instead of clearing the
        // list.
        Host.stopServer();
        Host.pullToRefresh(refresh);
        Host.waitFor(() -> !refresh.isRefreshing());
        assertEquals(4, list.getCount());
    }

    @Test
    public void withTheServerDownTheFirstLoadShowsTheNoticeAndARefreshLaterTheAnthologies() throws Exception {
        Host.stopServer();
        // homeFragmentFlag opens the anthology page directly, without the wait for the poem of the
        // day.
        TestHome home = Robolectric.buildActivity(TestHome.class,
                new Intent().putExtra("homeFragmentFlag", TestHome.MENU_ANTHOLOGY)).setup().get();
        ListView list = home.findViewById(R.id.home_anthology);
        // The only row is the network notice.
        Host.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        assertEquals("网络连接不可用，连上网络后下拉刷新", ((TextView) list.getChildAt(0)).getText().toString());

        Host.startServer();
        SwipeRefreshLayout refresh = home.findViewById(R.id.anthology_refresh_layout);
        Host.pullToRefresh(refresh);
        // Once the server is back, a pull replaces the notice with the margin row and the three
        // anthologies.
        Host.waitFor(() -> !refresh.isRefreshing() && list.getCount() == 4);
    }

    @Test
    public void theKidsAnthologyListsThe101PoemsWithLockMarksAndOpensOne() throws Exception {
        signIn();
        TestHome home = openAnthologies();
        AnthologyActivity kids = openAnthology(home, 2);
        ListAdapter poems = poems(kids);
        assertEquals(101, poems.getCount());
        assertEquals("共101首", ((TextView) kids.findViewById(R.id.poem_num)).getText().toString());
        // The signed-in user sees the purchase button on the kids anthology.
        assertEquals(View.VISIBLE, kids.findViewById(R.id.poems_purchase).getVisibility());
        assertEquals("静夜思", title(poems, 0, R.id.subject));
        assertEquals(0, mark(poems, 19));
        // Positions 0 to 19 carry no mark and position 20 is locked: only the first twenty poems
        // are open.
        assertEquals(R.drawable.anthology_lock, mark(poems, 20));
        MyApplication.initialized = false;
        // With MyApplication.initialized cleared, even position 0 shows the lock, so the mark also
        // depends on that flag.
        assertEquals(R.drawable.anthology_lock, mark(poems, 0));

        ListView list = kids.findViewById(R.id.anthology_list);
        list.performItemClick(list.getChildAt(3), 3, 0);
        Intent open = shadowOf(kids).getNextStartedActivity();
        assertEquals(TestHome.class.getName(), open.getComponent().getClassName());
        // List row 3 hands on 2 as otherRecord: the row index less the one header row.
        assertEquals(2, open.getIntExtra("otherRecord", -1));
        assertTrue(open.getBooleanExtra("needBack", false));
        kids.findViewById(R.id.anthology_back).performClick();
        assertTrue(kids.isFinishing());
    }

    @Test
    public void datedAndUndatedAnthologiesListTheServersPoemsNewestFirst() throws Exception {
        TestHome home = openAnthologies();
        AnthologyActivity dated = openAnthology(home, 3);
        // The dated anthology's poems arrive from the server after the screen opens.
        Host.waitFor(() -> poems(dated).getCount() == 3);
        assertEquals("村居", title(poems(dated), 0, R.id.title));
        // Newest first: 村居 is at position 0 and 小池 at position 2.
        assertEquals("小池", title(poems(dated), 2, R.id.title));
        assertEquals(3, MyApplication.dbManager.queryPoemsByColumn("anthology", "a-song").size());
        ListView list = dated.findViewById(R.id.anthology_list);
        // List row 2 becomes position 1 within the three circlePoems.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent open = shadowOf(dated).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position", -1));
        assertEquals(3, open.getParcelableArrayListExtra("circlePoems").size());
        // The poem screen's extra is the lower-case "nodate", not the "noDate" that the anthology
        // intent carries.
        assertFalse(open.hasExtra("nodate"));

        AnthologyActivity undated = openAnthology(home, 1);
        Host.waitFor(() -> poems(undated).getCount() == 3);
        // Rows of the undated anthology show the content id rather than a date; the first row is
        // 104.
        assertEquals("104", title(poems(undated), 0, R.id.content_id));
        list = undated.findViewById(R.id.anthology_list);
        list.performItemClick(list.getChildAt(1), 1, 0);
        open = shadowOf(undated).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("nodate", false));
        assertEquals(0, open.getIntExtra("position", -1));
    }

    @Test
    public void searchMatchesTitlesAndAuthorsKeepsTenWordsAndOpensThePoem() throws Exception {
        TestHome home = openAnthologies();
        AnthologyActivity dated = openAnthology(home, 3);
        Host.waitFor(() -> poems(dated).getCount() == 3);
        // The find button opens a SearchDialogFragment under the tag "ok".
        home.findViewById(R.id.home_anthology_find).performClick();
        Host.settle(100);
        SearchDialogFragment search = (SearchDialogFragment) home.getSupportFragmentManager().findFragmentByTag("ok");
        search.searchInput.setText(" ");
        // Blank input leaves only the history footer.
        assertEquals(1, search.resultList.getFooterViewsCount());
        search.searchInput.setText("王维");
        // "王维" matches nine poems across titles and authors.
        assertEquals(9, search.resultList.getAdapter().getCount());
        // Eleven searches, 词0 to 词10, overflow the ten kept words and drop 词0; searching 词3 again
        // moves it to the front instead of adding a second copy.
        for (int i = 0; i < 11; i++) {
            search.searchInput.setText("词" + i);
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        search.searchInput.setText("词3");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String history = Host.prefs().getString("searchHisData", "");
        // Words are stored in one preference joined by "kids-android", which is replaced by commas
        // here for comparison.
        assertEquals("词3,词10,词9,词8,词7,词6,词5,词4,词2,词1", history.replace("kids-android", ","));

        search.searchInput.setText("小池");
        ListAdapter results = search.resultList.getAdapter();
        assertEquals(2, results.getCount());
        assertEquals("kids", ((TextView) results.getView(0, null, null).findViewById(R.id.search_index_kids_flag)).getText());
        // The list itself is passed as the parent. Tapping result 1 reopens the poem in the home
        // screen through its own intent, at content 105 and without "nodate".
        search.resultList.performItemClick(results.getView(1, null, search.resultList), 1, 0);
        Host.settle(300);
        List<Poem> shown = home.getIntent().getParcelableArrayListExtra("circlePoems");
        assertEquals(105, shown.get(home.getIntent().getIntExtra("position", -1)).content_id);
        assertFalse(home.getIntent().getBooleanExtra("nodate", true));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
    }

    /** The record gate on a poem beyond the first twenty of the order, as the poem page draws it. */
    private static boolean canRecordPoem100() throws Exception {
        // otherRecord 99 opens the kids poem at index 99. onPageFinished is called by hand because
        // Robolectric loads no page, and canRecord is read by reflection.
        TestHome home = Robolectric.buildActivity(TestHome.class, new Intent().putExtra("otherRecord", 99)).setup().get();
        WebView page = home.findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/www/page.html");
        return ReflectionHelpers.getField(home.homeFragment, "canRecord");
    }

    @Test
    public void theBillingStandInRefusesAndNothingUnlocks() throws Exception {
        signIn();
        TestHome home = openAnthologies();
        home.findViewById(R.id.poems_purchase).performClick();
        Intent buy = shadowOf(home).getNextStartedActivity();
        assertEquals("poems.intent.PoemPurchase", buy.getAction());
        assertEquals(QING, buy.getStringExtra("userid"));
        // The intent is sent by action, so the test resolves it through the package manager to
        // prove it reaches PoemPurchaseActivity.
        assertEquals(PoemPurchaseActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(buy, 0).activityInfo.name);
        // The class is set explicitly so that Robolectric can build the resolved activity.
        buy.setClass(home, PoemPurchaseActivity.class);
        PoemPurchaseActivity purchase = Robolectric.buildActivity(PoemPurchaseActivity.class, buy).setup().get();
        // The purchase screen starts the pay result screen and finishes at once.
        Intent answer = shadowOf(purchase).getNextStartedActivity();
        assertTrue(purchase.isFinishing());
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // An unpaid answer shows the cancel toast. It stores no purchase row, keeps the record
        // gate closed and leaves loginChecked false.
        assertEquals("您已取消购买", ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        assertTrue(MyApplication.dbManager.queryConfigByType("purchase").isEmpty());
        assertFalse(canRecordPoem100());
        assertFalse(MyApplication.loginChecked);
    }

    @Test
    public void aPaidPurchaseIsRecordedAndOpensEveryPoem() throws Exception {
        signIn();
        AnthologyActivity kids = openAnthology(openAnthologies(), 2);
        kids.findViewById(R.id.poems_purchase).performClick();
        Intent buy = shadowOf(kids).getNextStartedActivity();
        buy.setClass(kids, PoemPurchaseActivity.class);
        PoemPurchaseActivity purchase = Robolectric.buildActivity(PoemPurchaseActivity.class, buy).setup().get();
        // Set after the purchase screen is built and before the result screen is built; the result
        // screen then reports the purchase as paid.
        WXAPIFactory.setAnswersPaid(true);
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(purchase).getNextStartedActivity()).setup().get();
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // The purchase row's "option" holds the buyer's user id.
        assertEquals(QING, MyApplication.dbManager.queryConfigByType("purchase").get("option"));
        // After a paid answer, the result screen returns to TestHome.
        assertEquals(TestHome.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        assertTrue(canRecordPoem100());
        assertTrue(MyApplication.loginChecked);
        AnthologyActivity again = openAnthology(openAnthologies(), 2);
        // Once the purchase is stored, the purchase button is gone and position 20 loses its lock.
        assertEquals(View.GONE, again.findViewById(R.id.poems_purchase).getVisibility());
        assertEquals(0, mark(poems(again), 20));
    }
}
