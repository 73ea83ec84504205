/*
 * Tests HomeFragment inside TestHome: showing poems and swiping between them, the record gate and
 * the recorder, listening in the pop-up, and the play list. start builds the activity, lets the
 * first dated-poem request settle and reports the WebView page as loaded. After that the fragment
 * draws each poem as a javascript: URL, which shown and shows read. The recorder writes nothing
 * itself, so tests write its files in recordsDir: "poemId_number.amr" for a take and "poemId.tmp"
 * for sound recorded after a pause. Server state comes from action and upload, and local takes
 * from localTake. setUp resets Host, and the server runs only where a test starts it.
 */
package me.calveren.poems.app.fragment;

import static me.calveren.poems.app.Host.prefs;
import static me.calveren.poems.app.Host.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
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
import org.robolectric.shadows.ShadowToast;

import me.calveren.poems.app.Host;
import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.RecordInfo;
import me.calveren.poems.app.TestCover;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.TestShare;
import me.calveren.poems.app.TestUser;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.activity.PlayListActivity;
import me.calveren.poems.app.activity.UserCollectActivity;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.model.Poem;

/**
 * The poem of the day (HomeFragment in TestHome): reading and swiping, recording up to TestShare,
 * listening with the play pop-up, and the play list. The host's part: the WebView reports the page
 * loaded, and the recorder's file is written by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    static final String AMU = "7a2b9c4d1e0f3a5b6c8d9e0f1a2b3c4d";
    static final String QING = "5f1e3c0a9b2d4e6f8a7b6c5d4e3f2a10";
    /**
     * Record id of QING's reading of poem 102, which the server offers as that poem's default.
     */
    static final String QING_102 = "0a9b8c7d6e5f4a3b2c1d0e9f8a7b6c63.mp3";

    /**
     * Kept between helpers so tests can pause, resume or restart the home screen.
     */
    ActivityController<TestHome> controller;

    @Before
    public void setUp() {
        Host.reset();
        // SHARES is static, so it is cleared to make index 0 this test's share.
        UMSocialService.SHARES.clear();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    HomeFragment start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(TestHome.class, intent).setup();
        HomeFragment page = controller.get().homeFragment;
        WebView web = page.webview;
        // The page loads after the first answer about dated poems (a refused request, without
        // the server).
        Host.settle(300);
        // Robolectric loads no page, so the client is told by hand that the page has finished; the
        // poem is drawn only after this.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/www/page.html");
        Host.settle(100);
        return page;
    }

    static String shown(HomeFragment page) {
        // The last loaded URL is the javascript call that drew the current poem.
        return shadowOf(page.webview).getLastLoadedUrl();
    }

    static boolean shows(HomeFragment page, String direction, String title) {
        // The direction names the function and the title is its first quoted argument; "right" and
        // "村居", for example, must match a URL starting javascript:change_poem_right("村居".
        return shown(page).startsWith("javascript:change_poem_" + direction + "(\"" + title + "\"");
    }

    /** The title of the kids poem at this place of the bundled list. */
    static String kids(int index) {
        return MyApplication.subjects[index];
    }

    /** A quick horizontal swipe over the poem: to the next poem, or back. */
    static void swipe(HomeFragment page, boolean toNext) throws Exception {
        long now = SystemClock.uptimeMillis();
        // A 600-pixel horizontal move at y = 500 over 40 ms: 700 to 100 moves to the next poem,
        // and 100 to 700 moves back.
        float from = toNext ? 700 : 100, to = toNext ? 100 : 700;
        View web = page.webview;
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 500, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 500, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, to, 500, 0));
        Host.settle(50);
    }

    static Poem poem(int contentId, String title) {
        Poem poem = new Poem();
        poem.content_id = contentId;
        poem.subject = title;
        poem.author = "王之涣";
        poem.author_desc = "";
        poem.translator = "";
        poem.body = "<p>白日依山尽</p>";
        poem.anthology = "a-tang";
        poem.publish_time = 1795449600000L;
        return poem;
    }

    static Intent circle(int position, Poem... poems) {
        // The same pair of extras that the anthology screen passes: the poems to cycle through and
        // the index to open.
        return new Intent().putParcelableArrayListExtra("circlePoems", new ArrayList<>(Arrays.asList(poems)))
                .putExtra("position", position);
    }

    static String action(String uid, String action, String data) throws Exception {
        // The data argument is pasted in as raw JSON text, so callers must pass valid JSON.
        HttpURLConnection c = (HttpURLConnection) new URL("http://2000.service.example/actions").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"uid\":\"" + uid + "\",\"action\":\"" + action + "\",\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A recording of poem 102 put on the server the way the app uploads one. */
    static String upload(String uid) throws Exception {
        HttpPost file = new HttpPost("http://app-api.example/projects/poem/audio_upload.php");
        MultipartEntity body = new MultipartEntity();
        // The app's file name is poem 102, take 1. The server's converted_file_name then becomes
        // the record's server_record_id and is returned as the record id.
        body.addPart("file", new ByteArrayBody(new byte[]{1, 2, 3}, "102_1.amr"));
        file.setEntity(body);
        String name = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(file).getEntity()))
                .getString("converted_file_name");
        HttpPost record = new HttpPost("http://record-api.example/record");
        record.setEntity(new StringEntity("{\"content_id\":\"102\",\"user_id\":\"" + uid + "\",\"length\":\"27000\","
                + "\"platform\":\"android\",\"format\":\"mp3\",\"server_record_id\":\"" + name + "\"}", "UTF-8"));
        new DefaultHttpClient().execute(record);
        return name;
    }

    static File recordsDir() {
        return new File(Environment.getExternalStorageDirectory(), "Poems/records");
    }

    /** A take kept in the records table, with its sound file when it has a name. */
    static void localTake(String userId, int poemId, int number, String name, String sharedPath) throws Exception {
        // Takes are named "poemId_number.amr" under recordsDir, which is created first if missing;
        // the bytes are only the AMR header.
        File file = new File(recordsDir(), poemId + "_" + number + ".amr");
        recordsDir().mkdirs();
        Files.write(file.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        RecordInfo take = new RecordInfo(poemId, number, name, file.getPath(), "2026/12/0" + number, "00:05", sharedPath, "", "");
        take.userId = userId;
        MyApplication.dbManager.insertRecord(take);
    }

    static View popup(HomeFragment page, int id) {
        return page.popWindow.getContentView().findViewById(id);
    }

    static String popupText(HomeFragment page, int id) {
        return ((TextView) popup(page, id)).getText().toString();
    }

    static Intent next(HomeFragment page) {
        return shadowOf(page.getActivity()).getNextStartedActivity();
    }

    /** A tap on record, then the countdown until the recording controls show. */
    static void startTake(HomeFragment page) throws Exception {
        tap(page.homeRecord);
        // Each check advances the main looper by 500 ms so the countdown ticks; recordView3 shows
        // once the countdown ends.
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return page.recordView3.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void readsThePoemsInTheOrderAndSwipes() throws Exception {
        HomeFragment page = start(new Intent());
        // No server: the fetch of dated poems fails and the order of the kids poems is walked
        // from where it stood.
        int at = prefs().getInt("last_poem", -1);
        assertTrue(shows(page, "right", kids(at)));
        // Kids poems are drawn under the label 给孩子的诗.
        assertTrue(shown(page).contains(",'给孩子的诗' ,\"<p>"));
        swipe(page, true);
        assertTrue(shows(page, "right", kids(at + 1)));
        swipe(page, false);
        assertTrue(shows(page, "left", kids(at)));
    }

    @Test
    public void theOrderIsTheUsersStoredOneOrAShuffleForANewUser() throws Exception {
        Host.startServer();
        Host.signIn(AMU, "朗读者阿木");
        // The stored order is 7, 3, then 0 to 100 without them: 101 entries.
        StringBuilder stored = new StringBuilder("7,3,");
        for (int i = 0; i <= 100; i++) {
            stored.append(i == 7 || i == 3 ? "" : i + ",");
        }
        action(AMU, "set_user_config", "{\"type\":\"poems-for-kids:user-config\",\"tag\":\"order\","
                + "\"config\":{\"orderStr\":\"" + stored + "\"}}");
        // otherRecord 100 is last in the order, so the next swipes wrap round to 7, 3 and 0.
        HomeFragment page = start(new Intent().putExtra("otherRecord", 100));
        // Swipes wait until the "configUploaded" preference is set.
        Host.waitFor(() -> prefs().getBoolean("configUploaded", false));
        swipe(page, true);
        assertTrue(shows(page, "right", kids(7)));
        swipe(page, true);
        assertTrue(shows(page, "right", kids(3)));
        swipe(page, true);
        assertTrue(shows(page, "right", kids(0)));

        // A new user with cleared preferences gets a fresh order.
        prefs().edit().clear().putBoolean("newUser", true).commit();
        start(new Intent());
        String[] order = prefs().getString("userOrder", "").split(",");
        String[] sorted = order.clone();
        Arrays.sort(sorted, (a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
        assertEquals(101, order.length);
        assertEquals("0", sorted[0]);
        assertEquals("100", sorted[100]);
        // The new order holds 0 to 100 but not ascending, so it was shuffled.
        assertFalse(Arrays.equals(order, sorted));
    }

    @Test
    public void datedPoemsComeFromTheServerAndSwipingPastTheLastFetchesOlderOnes() throws Exception {
        Host.startServer();
        HomeFragment page = start(new Intent());
        Host.waitFor(() -> shows(page, "right", "村居"));
        // Day, slash and month are joined to read "14/12".
        assertEquals("14/12", page.poemDay.getText() + "" + page.slash.getText() + page.poemMonth.getText());
        // The three days before it hold no poem: the next request steps three days further back.
        swipe(page, true);
        Host.waitFor(() -> shows(page, "right", "梅花"));
        // The older fetch puts 107 and 106 at the front of page.poems.
        assertEquals(Arrays.asList(107, 106), Arrays.asList(page.poems.get(0).content_id, page.poems.get(1).content_id));
        swipe(page, false);
        assertTrue(shows(page, "left", "村居"));
        swipe(page, false);
        // Swiping back past the newest poem shows the come-back-tomorrow toast.
        assertEquals("明天再来，诗歌会在这里等你", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherScreensOpenAPoem() throws Exception {
        // needBack makes the menu button finish the screen.
        HomeFragment page = start(new Intent().putExtra("otherRecord", 4).putExtra("needBack", true));
        assertTrue(shows(page, "right", kids(4)));
        swipe(page, true);
        assertTrue(shows(page, "right", kids(5)));
        // With "last_poem" set to 0, the back swipe lands on kids(100), so the previous poem comes
        // from that preference and wraps below 0 to 100.
        prefs().edit().putInt("last_poem", 0).commit();
        swipe(page, false);
        assertTrue(shows(page, "left", kids(100)));
        tap(page.homeMenu);
        assertTrue(page.getActivity().isFinishing());

        // Position 1 opens 江雪, "nodate" hides the date, and the next poem wraps to position 0.
        page = start(circle(1, poem(102, "登鹳雀楼"), poem(104, "江雪")).putExtra("nodate", true));
        assertTrue(shows(page, "right", "江雪"));
        assertEquals(View.INVISIBLE, page.poemDate.getVisibility());
        swipe(page, true);
        assertTrue(shows(page, "right", "登鹳雀楼"));

        // "PushPoem" counts from one: "3" opens kids(2).
        page = start(new Intent().putExtra("PushPoem", "3"));
        assertTrue(shows(page, "right", kids(2)));
    }

    @Test
    public void recordingNeedsSigningInAndTheFirstTwentyPoemsOfTheOrderUnlessPurchased() throws Exception {
        // A reversed order, 100 down to 0. isShuffle and configUploaded are set so that this
        // stored order is used.
        StringBuilder reversed = new StringBuilder();
        for (int i = 100; i >= 0; i--) {
            reversed.append(i).append(',');
        }
        prefs().edit().putString("userOrder", reversed.toString()).putBoolean("isShuffle", true)
                .putBoolean("configUploaded", true).commit();
        HomeFragment page = start(circle(0, poem(102, "登鹳雀楼")));
        // Without sign-in, the record tap starts TestUser for a result and the record controls
        // stay hidden.
        tap(page.homeRecord);
        ShadowActivity.IntentForResult login = shadowOf(page.getActivity()).getNextStartedActivityForResult();
        assertEquals(TestUser.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(View.GONE, page.recordView2.getVisibility());
        // Signed in the way TestUser does it, which then answers 5.
        Host.signIn(AMU, "朗读者阿木");
        MyApplication.initialized = true;
        MyApplication.userId = AMU;
        // Result code 5 is what TestUser answers after a sign-in; it opens the gate.
        shadowOf(page.getActivity()).receiveResult(login.intent, 5, new Intent());
        assertTrue(page.canRecord);

        page = start(new Intent().putExtra("otherRecord", 100));
        // kids(100) is first in the reversed order, so it is within the free twenty.
        assertTrue(shows(page, "right", kids(100)));
        assertTrue(page.canRecord);
        // Signing in from a kids poem opens the gate there too.
        Host.reset();
        // Host.reset and "logined" = false sign the user out again.
        prefs().edit().putBoolean("logined", false).commit();
        page = start(new Intent().putExtra("otherRecord", 100));
        assertFalse(page.canRecord);
        tap(page.homeRecord);
        login = shadowOf(page.getActivity()).getNextStartedActivityForResult();
        Host.signIn(AMU, "朗读者阿木");
        shadowOf(page.getActivity()).receiveResult(login.intent, 5, new Intent());
        assertTrue(page.canRecord);
        // From kids(100), the back swipe lands on kids(0), which is last in the reversed order and
        // beyond the free twenty. A record tap then starts the purchase and shows the need-buy
        // toast.
        swipe(page, false);
        assertTrue(shows(page, "left", kids(0)));
        tap(page.homeRecord);
        assertEquals("poems.intent.PoemPurchase", next(page).getAction());
        assertEquals(page.getString(R.string.need_buy_record), ShadowToast.getTextOfLatestToast());

        // The purchase row the billing answer leaves (WXPayEntryActivity).
        MyApplication.dbManager.insertConfig("purchase", AMU, "paid");
        page = start(new Intent().putExtra("otherRecord", 0));
        // A purchase row for the user sets MyApplication.loginChecked when the page starts.
        assertTrue(MyApplication.loginChecked);
        tap(page.homeRecord);
        assertEquals(View.VISIBLE, page.recordView2.getVisibility());
        HomeFragment recorder = page;
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return recorder.recordView3.getVisibility() == View.VISIBLE;
        });
        // Cancel stops the take, brings the controls back, resets the timer and deletes 0_1.amr.
        recorder.recordCancel.performClick();
        assertFalse(recorder.recording);
        assertEquals(View.VISIBLE, recorder.homeBottom.getVisibility());
        assertEquals("00:00", recorder.recordTimer3.getText().toString());
        assertFalse(new File(recordsDir(), "0_1.amr").exists());
    }

    @Test
    public void aRecordingIsPausedResumedCompletedAndSharedFromTestShare() throws Exception {
        Host.startServer();
        Host.signIn(AMU, "朗读者阿木");
        HomeFragment page = start(new Intent().putExtra("otherRecord", 0));
        startTake(page);
        // The host's microphone: what the recorder wrote before the pause, and after it.
        Files.write(new File(recordsDir(), "0_1.amr").toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '-', 'W', 'B', '\n', 1, 2});
        page.recordControl.performClick();
        // Swiping while paused leaves the poem where it is.
        swipe(page, true);
        assertTrue(shows(page, "right", kids(0)));
        page.recordControl.performClick();
        // After the pause, new sound goes to "0.tmp". Completion appends it to the take without
        // its header line: 1, 2 then 3.
        Files.write(new File(recordsDir(), "0.tmp").toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '-', 'W', 'B', '\n', 3});
        page.recordComplete.performClick();
        assertArrayEquals(new byte[]{'#', '!', 'A', 'M', 'R', '-', 'W', 'B', '\n', 1, 2, 3},
                Files.readAllBytes(new File(recordsDir(), "0_1.amr").toPath()));

        // Completion opens TestShare for a saved take of poem 0.
        Intent share = next(page);
        assertEquals("shareSaved", share.getStringExtra("shareType"));
        assertEquals(0, share.getIntExtra("poemId", -1));
        TestShare screen = Robolectric.buildActivity(TestShare.class, share).setup().get();
        ((EditText) screen.findViewById(R.id.share_name)).setText("春天");
        screen.findViewById(R.id.share_send).performClick();
        Host.waitFor(() -> !UMSocialService.SHARES.isEmpty());

        RecordInfo row = MyApplication.dbManager.queryLastRecord(0, AMU);
        // The name is "作品" plus the take number plus the typed name: take 1 with 春天 gives 作品1春天.
        assertEquals("作品1春天", row.recordName);
        assertEquals("静夜思", row.subject);
        assertEquals("http://poem.sample-api.example/share/" + row.shareUrl, UMSocialService.SHARES.get(0).url);
        JSONObject onServer = new JSONArray(action(AMU, "get_records_by_uid", "{\"target_uid\":\"" + AMU + "\"}"))
                .getJSONObject(0).getJSONObject("value");
        assertEquals(row.shareUrl, onServer.getString("server_record_id"));
        // The server numbers kids poems from one, so poem 0 is stored as content_id 1.
        assertEquals(1, onServer.getInt("content_id"));
        assertEquals("作品1春天", onServer.getString("record_name"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheScreenPausesTheTakeWhichThenContinuesAndSavesWhole() throws Exception {
        Host.signIn(AMU, "朗读者阿木");
        HomeFragment page = start(new Intent().putExtra("otherRecord", 0));
        startTake(page);
        Files.write(new File(recordsDir(), "0_1.amr").toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '-', 'W', 'B', '\n', 1, 2});
        // Pausing the activity pauses the take, and recordControl then continues it into "0.tmp".
        controller.pause().resume();
        page.recordControl.performClick();
        Files.write(new File(recordsDir(), "0.tmp").toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '-', 'W', 'B', '\n', 3});
        page.recordComplete.performClick();
        assertArrayEquals(new byte[]{'#', '!', 'A', 'M', 'R', '-', 'W', 'B', '\n', 1, 2, 3},
                Files.readAllBytes(new File(recordsDir(), "0_1.amr").toPath()));
    }

    @Test
    public void aTakeEndsAtTenMinutesWithTheControlsBack() throws Exception {
        Host.signIn(AMU, "朗读者阿木");
        HomeFragment page = start(new Intent().putExtra("otherRecord", 0));
        startTake(page);
        Files.write(new File(recordsDir(), "0_1.amr").toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        // Advancing the clock past ten minutes ends the take. The timeout toast shows, the bars
        // return, and the keep-screen-on flag is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(1));
        assertEquals("录音超时, 请保存", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00", page.recordTimer3.getText().toString());
        assertEquals(View.VISIBLE, page.homeTop.getVisibility());
        assertEquals(View.VISIBLE, page.homeBottom.getVisibility());
        assertEquals(0, page.getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aTakeWithAPauseKeepsItsOwnNumberAndTheNextTakeTakesTheOneAfter() throws Exception {
        Host.signIn(AMU, "朗读者阿木");
        HomeFragment page = start(new Intent().putExtra("otherRecord", 0));
        // Take 2 is paused and resumed before it completes, and each take is saved from TestShare.
        for (int take = 1; take <= 2; take++) {
            startTake(page);
            Files.write(new File(recordsDir(), "0_" + take + ".amr").toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
            if (take == 2) {
                page.recordControl.performClick();
                page.recordControl.performClick();
                Files.write(new File(recordsDir(), "0.tmp").toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
            }
            page.recordComplete.performClick();
            Robolectric.buildActivity(TestShare.class, next(page)).setup().get().findViewById(R.id.share_save).performClick();
        }
        RecordInfo second = MyApplication.dbManager.queryLastRecord(0, AMU);
        // The paused take still keeps number 2.
        assertEquals(2, second.recordId);
        assertEquals("作品2", second.recordName);

        startTake(page);
        Files.write(new File(recordsDir(), "0_3.amr").toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        // Cancelling take 3 deletes only its own file and leaves take 2's saved file in place.
        page.recordCancel.performClick();
        assertFalse(new File(recordsDir(), "0_3.amr").exists());
        assertTrue(new File(second.recordPath).exists());
    }

    @Test
    public void aTakePausedBeforeTheMicrophoneWroteAnythingStillCompletes() throws Exception {
        Host.signIn(AMU, "朗读者阿木");
        HomeFragment page = start(new Intent().putExtra("otherRecord", 0));
        startTake(page);
        // An empty file: the pause comes before any sound was written.
        Files.write(new File(recordsDir(), "0_1.amr").toPath(), new byte[0]);
        page.recordControl.performClick();
        page.recordControl.performClick();
        Files.write(new File(recordsDir(), "0.tmp").toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '-', 'W', 'B', '\n', 3});
        page.recordComplete.performClick();
        assertEquals("shareSaved", next(page).getStringExtra("shareType"));
    }

    @Test
    public void listeningPlaysTheServersDefaultInThePopUp() throws Exception {
        Host.startServer();
        Host.signIn(AMU, "朗读者阿木");
        HomeFragment page = start(circle(0, poem(102, "登鹳雀楼")));
        tap(page.homeListen);
        // The default reading of poem 102 is QING's, shown in the pop-up's title.
        Host.waitFor(() -> page.playing && popupText(page, R.id.title).equals("朗读者小青"));
        assertTrue(page.popWindow.isShowing());

        popup(page, R.id.like).performClick();
        // A like raises the count to 1, and the server then lists the record among AMU's likes.
        Host.waitFor(() -> popupText(page, R.id.like_num).equals("1"));
        Host.waitFor(() -> action(AMU, "get_user_likes", "{}").contains(QING_102));
        popup(page, R.id.share).performClick();
        Intent share = next(page);
        assertEquals("shareHotRecord", share.getStringExtra("shareType"));
        assertEquals("http://poem.sample-api.example/share/" + QING_102, share.getStringExtra("linkUrl"));
        Robolectric.buildActivity(TestShare.class, share).setup().get().findViewById(R.id.share_send).performClick();
        assertEquals("http://poem.sample-api.example/share/" + QING_102, UMSocialService.SHARES.get(0).url);
        popup(page, R.id.comment).performClick();
        // Comment opens a screen that is handed the record as "record_info".
        HomePageRecord record = next(page).getParcelableExtra("record_info");
        assertEquals("102", record.poemId);
        assertEquals(QING_102, record.recordId);
        // The reader's picture opens FriendsPageActivity for that reader.
        popup(page, R.id.pop_pic).performClick();
        Intent reader = next(page);
        assertEquals(FriendsPageActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(QING, reader.getStringExtra("user_id"));

        // A second tap stops playback and closes the pop-up.
        tap(page.homeListen);
        assertFalse(page.playing);
        assertFalse(page.popWindow.isShowing());
    }

    @Test
    public void listeningPrefersAFavouriteToTheDefaultAndOnesOwnToBoth() throws Exception {
        Host.startServer();
        Host.signIn(AMU, "朗读者阿木");
        // A second reading of 102 by QING, liked by AMU; QING also likes the default reading.
        String favourite = upload(QING);
        action(AMU, "like_record", "{\"record_id\":\"" + favourite + "\",\"type\":\"like\"}");
        action(QING, "like_record", "{\"record_id\":\"" + QING_102 + "\",\"type\":\"like\"}");
        // The favourites come with the collection page.
        Robolectric.buildActivity(UserCollectActivity.class).setup();
        Host.waitFor(() -> MyApplication.titleList.contains("102"));
        HomeFragment page = start(circle(0, poem(102, "登鹳雀楼")));
        tap(page.homeListen);
        Host.waitFor(() -> page.playing);
        popup(page, R.id.share).performClick();
        // The favourite is played, not the default.
        assertTrue(next(page).getStringExtra("linkUrl").endsWith(favourite));

        // With an own take of 102, that take plays. Its empty shared path means it was never
        // uploaded, so share shows a toast instead.
        localTake(AMU, 102, 1, "作品1", "");
        HomeFragment own = start(circle(0, poem(102, "登鹳雀楼")));
        tap(own.homeListen);
        Host.waitFor(() -> own.playing);
        popup(own, R.id.share).performClick();
        assertEquals("还没上传哦 快去主页上传吧", ShadowToast.getTextOfLatestToast());
    }

    static List<String> rows(PlayListActivity playList) {
        ListView list = playList.findViewById(R.id.play_user_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.header_text);
            // Section headers are shown in brackets; other rows are "name|reader".
            rows.add(header != null ? "[" + header.getText() + "]"
                    : ((TextView) row.findViewById(R.id.testText)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.user_name)).getText());
        }
        return rows;
    }

    PlayListActivity openPlayList(HomeFragment page, ShadowActivity.IntentForResult[] request) throws Exception {
        tap(page.homePlayList);
        request[0] = shadowOf(page.getActivity()).getNextStartedActivityForResult();
        // The home screen is paused and stopped as if left for the play list.
        controller.pause().stop();
        PlayListActivity playList = Robolectric.buildActivity(PlayListActivity.class, request[0].intent).setup().get();
        // The list is read once the loading view is gone.
        Host.waitFor(() -> playList.findViewById(R.id.loading_lay).getVisibility() == View.GONE);
        return playList;
    }

    @Test
    public void thePlayListMergesLocalAndServerRecordingsAndPlaysTheOneChosen() throws Exception {
        Host.startServer();
        Host.signIn(QING, "朗读者小青");
        action(QING, "follow_friend", "{\"target_uid\":\"" + AMU + "\",\"type\":\"follow\"}");
        // AMU's server reading of 102 appears under the friends' recordings.
        upload(AMU);
        localTake(QING, 4, 1, "作品1", "");
        localTake(AMU, 102, 1, "作品1", "");
        // This take names QING_102 as its shared copy.
        localTake(QING, 102, 1, "作品1登楼", QING_102);
        localTake(QING, 102, 2, "作品2", "");
        HomeFragment page = start(circle(0, poem(102, "登鹳雀楼")));
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        PlayListActivity playList = openPlayList(page, request);
        Host.waitFor(() -> rows(playList).contains("作品1|朗读者阿木"));
        // The uploaded take stands for its server copy; the others of the poem are added.
        assertEquals(Arrays.asList("[我自己的录音]", "作品2|朗读者小青", "作品1登楼|", "[推荐的录音]",
                "默认作品— 登楼|朗读者小青", "默认作品— |朗读者阿木", "[好友的录音]", "作品1|朗读者阿木"), rows(playList));

        ((ListView) playList.findViewById(R.id.play_user_list)).performItemClick(null, 7, 0);
        assertTrue(playList.isFinishing());
        // The result is delivered between restart and resume, as when returning to a stopped
        // screen; the chosen reading then plays.
        controller.restart();
        shadowOf(controller.get()).receiveResult(request[0].intent, shadowOf(playList).getResultCode(),
                shadowOf(playList).getResultIntent());
        controller.resume();
        Host.waitFor(() -> page.playing && popupText(page, R.id.title).equals("朗读者阿木"));
        assertTrue(page.popWindow.isShowing());
    }

    @Test
    public void aTapOnThePlayListsLoadErrorLoadsItAgain() throws Exception {
        // The server is not running yet, so the first load shows the error view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListActivity.class)
                .putExtra("user_id", QING).putExtra("content_id", 102);
        PlayListActivity playList = Robolectric.buildActivity(PlayListActivity.class, intent).setup().get();
        View error = playList.findViewById(R.id.no_netwrok), loading = playList.findViewById(R.id.loading_lay);
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);

        Host.startServer();
        upload(QING);
        // A tap hides the error, shows loading and fetches again.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        Host.waitFor(() -> rows(playList).contains("作品1|朗读者小青") && loading.getVisibility() == View.GONE);

        Host.stopServer();
        // With the server down again, the retry returns to the error view.
        error.performClick();
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aKidsPoemsDefaultIsTheExampleTheServersConfigNames() throws Exception {
        Host.startServer();
        // These preferences let TestCover run without its guides; it fetches the "example_records"
        // config.
        prefs().edit().putBoolean("hasLaunched", true).putBoolean("FindFriendGuide", true).commit();
        Robolectric.buildActivity(TestCover.class).setup();
        Host.waitFor(() -> !MyApplication.dbManager.queryConfig("example_records", "example_records").isEmpty());
        Host.signIn(AMU, "朗读者阿木");
        HomeFragment page = start(new Intent().putExtra("otherRecord", 0));
        tap(page.homeListen);
        Host.waitFor(() -> page.playing && popupText(page, R.id.title).equals("朗读者小青"));
        popup(page, R.id.comment).performClick();
        HomePageRecord record = next(page).getParcelableExtra("record_info");
        // The example for kids(0) is stored as poem "1", using the server's one-based numbering.
        assertEquals("1", record.poemId);
        assertEquals(kids(0), record.title);

        PlayListActivity playList = openPlayList(page, new ShadowActivity.IntentForResult[1]);
        Host.waitFor(() -> rows(playList).contains("[好友的录音]"));
        // Without own or friends' takes, only the configured example appears, under the
        // recommended section.
        assertEquals(Arrays.asList("[我自己的录音]", "[推荐的录音]", "默认作品— 朗读者小青|朗读者小青", "[好友的录音]"),
                rows(playList));
    }
}

