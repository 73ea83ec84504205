package me.calveren.poems.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.calveren.poems.app.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void hostPlaysSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void firstRunSkipOpensTheWalkthrough() {
        TestCover cover = Robolectric.buildActivity(TestCover.class).setup().get();
        long now = SystemClock.uptimeMillis();
        cover.skipButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        cover.skipButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent next = shadowOf(cover).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunOpensHomeOnThePoemOfTheDay() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("poems", Context.MODE_PRIVATE).edit()
                .putBoolean("hasLaunched", true).putBoolean("FindFriendGuide", true).commit();
        TestCover cover = Robolectric.buildActivity(TestCover.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(cover).getNextStartedActivity();
        }
        assertEquals(TestHome.class.getName(), next.getComponent().getClassName());
        TestHome home = Robolectric.buildActivity(TestHome.class, next).setup().get();
        assertTrue(home.currentFragment instanceof HomeFragment);
    }
}
