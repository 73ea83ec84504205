/*
 * Robolectric tests that reach the settings screen the way a user does, from my page, and then
 * check what its rows start. They cover the store rating intent, a feedback mail with a device
 * file attached, the HTML pages shown in a tagged dialog that must survive recreation, and the
 * cover music page, whose player must toggle and be released on back. setUp calls Host.reset so
 * each test starts from the same host state, and every test goes through openSettings.
 */
package me.calveren.poems.app;

import static me.calveren.poems.app.Host.tap;
import static me.calveren.poems.app.MyPageTest.next;
import static me.calveren.poems.app.MyPageTest.openMyPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import me.calveren.poems.app.activity.AboutActivity;
import me.calveren.poems.app.activity.CoverMusicActivity;

/** Settings (AboutActivity), opened from my page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    private static AboutActivity openSettings() {
        TestHome home = openMyPage();
        home.findViewById(R.id.home_user_setting).performClick();
        // setup() runs the activity through create, start and resume, so its views and click
        // listeners exist before the tests click.
        return Robolectric.buildActivity(AboutActivity.class, next(home, AboutActivity.class)).setup().get();
    }

    @Test
    public void rateOpensTheMarketAndFeedbackMailsTheDeviceFile() throws Exception {
        AboutActivity about = openSettings();
        about.findViewById(R.id.ll_mark).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call gets the
        // feedback intent rather than this one again.
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=me.calveren.poems.app", rate.getDataString());

        about.findViewById(R.id.ll_feed_back).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // Feedback starts a chooser; the real mail intent is wrapped in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@company.example", mail.getDataString());
        File file = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The attachment is read back from disk, and it must hold exactly four lines.
        assertEquals(4, Files.readAllLines(file.toPath()).size());
    }

    @Test
    public void theAboutPagesShowTheirHtmlInADialog() throws Exception {
        AboutActivity about = openSettings();
        about.findViewById(R.id.ll_feed_beidao).performClick();
        // Idling the main looper lets the pending fragment transaction run, so the dialog can be
        // found by its tag afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("ok");
        WebView page = dialog.getDialog().findViewById(R.id.about_dialog_view);
        assertEquals("file:///android_asset/www/about/app.htm", shadowOf(page).getLastLoadedUrl());
        assertEquals(about.getString(R.string.mail),
                ((TextView) dialog.getDialog().findViewById(R.id.about_dialog_bar_text)).getText().toString());
        dialog.getDialog().findViewById(R.id.about_dialog_back_homepage).performClick();
        // The back click and this idle let the first dialog go before the second is opened under
        // the same "ok" tag.
        shadowOf(Looper.getMainLooper()).idle();

        about.findViewById(R.id.ll_about_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("ok");
        page = dialog.getDialog().findViewById(R.id.about_dialog_view);
        assertEquals("file:///android_asset/www/about/about.htm", shadowOf(page).getLastLoadedUrl());
        // The page must also exist as a non-empty asset, not only be requested.
        assertTrue(about.getAssets().open("www/about/about.htm").available() > 0);

        // Rebuilt with the dialog showing (as on a rotation), the dialog shows the same page.
        ActivityController<AboutActivity> again = Robolectric.buildActivity(AboutActivity.class, about.getIntent()).setup();
        again.get().findViewById(R.id.ll_about_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one from saved state, so the lookup
        // below finds the fragment the system restored; its title and page show that it remembered
        // which row opened it.
        again.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) again.get().getSupportFragmentManager().findFragmentByTag("ok");
        assertEquals(about.getString(R.string.about),
                ((TextView) dialog.getDialog().findViewById(R.id.about_dialog_bar_text)).getText().toString());
        page = dialog.getDialog().findViewById(R.id.about_dialog_view);
        assertEquals("file:///android_asset/www/about/about.htm", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theCoverMusicPagePlaysTheCoverSong() {
        AboutActivity about = openSettings();
        about.findViewById(R.id.ll_feed_music).performClick();
        CoverMusicActivity music = Robolectric.buildActivity(CoverMusicActivity.class,
                next(about, CoverMusicActivity.class)).setup().get();
        tap(music.findViewById(R.id.cover_flower2));
        // Taps on the same flower toggle play and pause of the activity's player.
        assertTrue(music.player.isPlaying());
        tap(music.findViewById(R.id.cover_flower2));
        assertFalse(music.player.isPlaying());
        tap(music.findViewById(R.id.cover_skip2));
        // Skipping must lead back to the settings screen.
        next(music, AboutActivity.class);
    }

    @Test
    public void leavingTheCoverMusicPageWithBackStopsTheSong() {
        AboutActivity about = openSettings();
        about.findViewById(R.id.ll_feed_music).performClick();
        ActivityController<CoverMusicActivity> controller = Robolectric.buildActivity(CoverMusicActivity.class,
                next(about, CoverMusicActivity.class)).setup();
        tap(controller.get().findViewById(R.id.cover_flower2));
        controller.get().onBackPressed();
        // Driving the rest of the lifecycle after back lets the release happen; END is the
        // MediaPlayer state after release, so a player left playing or only stopped fails here.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(controller.get().player).getState());
    }
}
