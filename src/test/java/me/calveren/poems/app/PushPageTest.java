/*
 * Checks the push flow: TestPush shows a pushed link, and either its button or the page's
 * JavaScript bridge starts TestGame, which hands over at once to TestHome on the pushed poem.
 * assertHomeShowsPoem completes the check by firing the page-finished callback by hand and
 * confirming that the loaded URL names the poem's subject. Host.reset alone prepares each test; no
 * server is started.
 */
package me.calveren.poems.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import me.calveren.poems.app.model.PostNotify;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push page (TestPush, as the push service opens it) and TestGame, which it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushPageTest {
    private static final String LINK = "http://poem.sample-api.example/push/spring.html";

    @Before
    public void setUp() {
        // No server here; the screens are checked only through their intents and loaded URLs.
        Host.reset();
    }

    private static void assertHomeShowsPoem(Intent intent, int index) throws Exception {
        TestHome home = Robolectric.buildActivity(TestHome.class, intent).setup().get();
        WebView page = home.findViewById(R.id.webview);
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand with the last
        // URL to let TestHome draw the poem.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The subject stored in MyApplication.poemArray at that index must appear in the URL
        // loaded after the page finished.
        String subject = MyApplication.poemArray.getJSONObject(index).getJSONObject("value").getString("subject");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains(subject));
    }

    private static TestPush openPush(String button) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestPush.class)
                .putExtra("Link", LINK).putExtra("Title", "春天的诗会")
                .putExtra("PoemId", "5").putExtra("Button", button);
        return Robolectric.buildActivity(TestPush.class, intent).setup().get();
    }

    @Test
    public void showsTheLinkAndItsButtonOpensThePushedPoem() throws Exception {
        TestPush push = openPush("true");
        assertEquals(LINK, shadowOf((WebView) push.findViewById(R.id.webpush)).getLastLoadedUrl());
        assertEquals("春天的诗会", ((TextView) push.findViewById(R.id.title)).getText().toString());
        TextView button = push.findViewById(R.id.comfirm_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("点我参加", button.getText().toString());

        button.performClick();
        Intent game = shadowOf(push).getNextStartedActivity();
        assertEquals(TestGame.class.getName(), game.getComponent().getClassName());
        assertEquals("5", game.getStringExtra("PoemId"));

        TestGame testGame = Robolectric.buildActivity(TestGame.class, game).setup().get();
        Intent homeIntent = shadowOf(testGame).getNextStartedActivity();
        assertEquals(TestHome.class.getName(), homeIntent.getComponent().getClassName());
        // PoemId "5" arrives as otherRecord 4, one less than the id; TestGame finishes itself as
        // soon as TestHome is started.
        assertEquals(4, homeIntent.getIntExtra("otherRecord", -1));
        assertTrue(homeIntent.getBooleanExtra("needBack", false));
        assertTrue(testGame.isFinishing());

        // The home screen draws poem 5 (index 4 of the poem list) once its page has loaded.
        assertHomeShowsPoem(homeIntent, 4);
    }

    @Test
    public void withoutTheButtonThePagesBridgeOpensTheGameAndCloseFinishes() {
        TestPush push = openPush("false");
        WebView web = push.findViewById(R.id.webpush);
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, push.findViewById(R.id.bottom_view).getVisibility());

        ((TestPush.JsInterface) shadowOf(web).getJavascriptInterface("bridge")).openGame();
        Intent game = shadowOf(push).getNextStartedActivity();
        assertEquals(TestGame.class.getName(), game.getComponent().getClassName());
        // This path gives TestGame the Link, whereas the button path gives it the PoemId.
        assertEquals(LINK, game.getStringExtra("Link"));

        push.findViewById(R.id.close_btn).performClick();
        assertTrue(push.isFinishing());
    }

    @Test
    public void aCommentPushOpensHomeOnTheRecordsPoem() throws Exception {
        PostNotify notice = new PostNotify();
        notice.setPoem_id("5");
        notice.setRecord_id("r1");
        // The push service opens the notice's activity with its fields (as the app sends them) as
        // extras.
        JsonObject sent = new Gson().toJsonTree(notice).getAsJsonObject();
        // The class name comes from the notice's own activity field, and each serialized field
        // becomes a string extra, so poem_id reaches TestHome as "5".
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), sent.get("activity").getAsString());
        for (Map.Entry<String, JsonElement> field : sent.entrySet())
            intent.putExtra(field.getKey(), field.getValue().getAsString());
        // poem_id 5 must show the poem at index 4, the same result as the button path.
        assertHomeShowsPoem(intent, 4);
    }
}
