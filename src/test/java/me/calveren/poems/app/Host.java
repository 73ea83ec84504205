/*
 * Static helpers the Robolectric tests share: resetting app-wide statics, signing in through the
 * app's prefs, starting and stopping the local server, and driving the main looper while app
 * threads work. waitFor and settle alternate idle() on the main looper with real sleeps;
 * background threads post their results in between, and the next idle runs them. startServer calls
 * reset first, so a test that starts the server needs no separate reset. The two assert helpers
 * check what a screen leaves behind after a resume or a close.
 */
package me.calveren.poems.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import server.StandInServer;

/**
 * The host's part in the tests: the backend (the stand-in server, fresh for each test), sound
 * (Robolectric's media player gets a length for every source) and time (the app's threads run
 * while the main looper is idled).
 */
public final class Host {
    /**
     * Only static members; no instances.
     */
    private Host() {
    }

    /** A fresh app state: MyApplication's statics outlive a test, so they are set back. */
    public static void reset() {
        // Every data source gets a 3000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MyApplication.userId = "none";
        MyApplication.userName = "";
        MyApplication.userToken = "";
        MyApplication.userAvatar = "0";
        MyApplication.initialized = false;
        MyApplication.loginChecked = false;
        MyApplication.titleList.clear();
        MyApplication.favoriteRows.clear();
        // ButterKnife's click debounce is static too: a click whose re-enabling post never ran
        // would block every debounced view of the next test.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** The app's own preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("poems", Context.MODE_PRIVATE);
    }

    /** Signed in the way TestUser leaves the prefs. */
    public static void signIn(String userId, String name) {
        // commit, not apply, so the values are written before the next activity is built.
        prefs().edit().putBoolean("logined", true).putString("user_id", userId).putString("user_name", name).commit();
    }

    public static void startServer() throws Exception {
        reset();
        StandInServer.start();
    }

    public static void stopServer() {
        StandInServer.stop();
    }

    /** A finger's tap on the view: down and up at one point inside it. */
    public static void tap(View view) {
        // Down and up share one timestamp and the point (1, 1) in the view's coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A pull on the layout: its refresh listener runs, as at the end of the gesture. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        // Calls the private listener directly, skipping the gesture and spinner, so whether
        // isRefreshing turns on and off is left entirely to the app.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 tries with 50 ms sleeps is about ten seconds. The condition is checked after each
        // idle, so one that is already true returns without sleeping.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not get there in time");
    }

    /** Lets the app's threads and its main looper run for a while. */
    public static void settle(long millis) throws InterruptedException {
        // For example, settle(200) idles at 0, 50, 100 and 150 with a sleep after each, then once
        // more: five idles over about 200 ms of real time.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Offline, each screen (started with its intent) shows the no-network notice as the one header
     * of its list, with no footer, still once after a pause and resume, and no thread fails.
     */
    public static void assertNoticeShowsOnceAfterAResume(Map<Class<? extends Activity>, Integer> lists,
            Function<Class<? extends Activity>, Intent> intents) throws Exception {
        List<Throwable> failures = new ArrayList<>();
        // Failures on app threads are collected instead of lost; the previous handler is put back
        // in the finally block even when an assertion fails.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            for (Map.Entry<Class<? extends Activity>, Integer> screen : lists.entrySet()) {
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity(screen.getKey(), intents.apply(screen.getKey())).setup();
                ListView list = controller.get().findViewById(screen.getValue());
                waitFor(() -> list.getHeaderViewsCount() == 1);
                controller.pause().resume();
                settle(200);
                assertEquals(1, list.getHeaderViewsCount());
                assertEquals(0, list.getFooterViewsCount());
            }
            // An empty list means no thread threw while any screen was open.
            assertEquals("[]", failures.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** A screen's self-reposting progress loop is off its handler and its player is released. */
    public static void assertLoopEndedAndPlayerReleased(Handler handler, Runnable loop, MediaPlayer player) {
        // The loop must have no pending post on the handler, and the player must be in END, the
        // state release() leaves it in.
        assertFalse(handler.hasCallbacks(loop));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
