/*
 * Robolectric tests of the launch flow and the home screen. They cover the first-run skip that
 * leads to WelcomeActivity, a later launch that loads the server's splash and then opens TestHome
 * on HomeFragment, and the stored splash showing with no server. They also cover TestHome's menu,
 * back button and result code 4. setUp resets Host before each test, and tearDown stops the server
 * even in tests that never start it.
 */
package me.calveren.poems.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.calveren.poems.app.fragment.HomeFragment;
import me.calveren.poems.app.fragment.SquareMainFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /**
     * These two flags put TestCover on the returning path; commit writes synchronously, so it must
     * run before the activity is built.
     */
    private static void launchedBefore() {
        Host.prefs().edit().putBoolean("hasLaunched", true).putBoolean("FindFriendGuide", true).commit();
    }

    @Test
    public void firstRunSkipOpensTheWalkthrough() {
        TestCover cover = Robolectric.buildActivity(TestCover.class).setup().get();
        Host.tap(cover.skipButton);
        Intent next = shadowOf(cover).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunShowsTheServersSplashThenHomeOnThePoemOfTheDay() throws Exception {
        Host.startServer();
        launchedBefore();
        TestCover cover = Robolectric.buildActivity(TestCover.class).setup().get();
        Host.waitFor(() -> cover.findViewById(R.id.splashSkip).getVisibility() == View.VISIBLE);
        // The splash that is shown has to be the one stored from the server's reply, not only any
        // splash.
        assertEquals("http://media.sample-api.example/images/splash.png",
                MyApplication.dbManager.querySplash().get("imageUrl"));
        // A one-element array lets the polling lambda keep the intent it found.
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(cover).getNextStartedActivity()) != null);
        assertEquals(TestHome.class.getName(), next[0].getComponent().getClassName());
        TestHome home = Robolectric.buildActivity(TestHome.class, next[0]).setup().get();
        assertTrue(home.currentFragment instanceof HomeFragment);
    }

    @Test
    public void withoutTheServerTheStoredSplashStillShows() throws Exception {
        launchedBefore();
        // The shown window runs from 2020 to 2099, so the stored splash is current whenever the
        // test runs, with no server to refresh it.
        MyApplication.dbManager.replaceSplash("2020-01-01 00:00:00", "2099-01-01 00:00:00",
                "http://media.sample-api.example/images/splash.png", "", 3000, 3, 0, "", "");
        TestCover cover = Robolectric.buildActivity(TestCover.class).setup().get();
        Host.waitFor(() -> cover.findViewById(R.id.splashSkip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theMenuOpensAPageBackReturnsAndResultFourOpensThePoem() throws Exception {
        TestHome home = Robolectric.buildActivity(TestHome.class).setup().get();
        // Page action 3 opens the menu panel; the panel must be visible before a menu entry can be
        // clicked.
        home.onPageAction(3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_menu_panel).getVisibility());
        home.findViewById(R.id.menu_square).performClick();
        Host.settle(100);
        assertTrue(home.currentFragment instanceof SquareMainFragment);
        assertTrue(home.findViewById(R.id.menu_square).isSelected());
        // Back from a menu page returns to HomeFragment rather than leaving the activity.
        home.onBackPressed();
        assertTrue(home.currentFragment instanceof HomeFragment);

        // Result code 4 carrying index 7 ends with 7 stored as otherRecord on the home intent
        // while HomeFragment stays the current fragment.
        home.onActivityResult(0, 4, new Intent().putExtra("index", 7).putExtra("handlnum", 79));
        assertEquals(7, home.getIntent().getIntExtra("otherRecord", -1));
        assertTrue(home.currentFragment instanceof HomeFragment);
    }
}
