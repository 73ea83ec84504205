/*
 * Walks the app's launch screens in a Robolectric runtime with native graphics, saving a picture
 * and the texts of each one. start runs the same TestCover launch twice with the server up. Each
 * pass goes through follow's loop: build the activity the current intent names, settle, draw and
 * print it, then wait for the activity it starts, acting as the user only when nothing starts by
 * itself. The screens counter is shared by both passes, so file names keep counting instead of
 * being overwritten. The server is stopped in finally, so a failing pass still stops it.
 */
package me.calveren.poems.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app as its users meet it. Starts the stand-in server, launches
 * TestCover and follows each activity it starts until TestHome shows, first as a new user (who
 * taps skip and the walkthrough page), then as a returning one. Each screen is written to
 * target/start-N.png and its texts are printed. Not part of the test run (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Pre-incremented in show, so the first picture is target/start-1.png, and it keeps counting
     * across both passes.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Host.startServer();
        try {
            follow(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), TestCover.class));
            // The identical intent is followed again in the same runtime, so whatever the first
            // pass stored decides the path this pass takes.
            follow(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), TestCover.class));
        } finally {
            Host.stopServer();
        }
    }

    private void follow(Intent intent) throws Exception {
        while (true) {
            // The class comes from the started intent's component name, and that same intent is
            // passed in, so the next screen gets the extras its predecessor set.
            Activity activity = Robolectric.buildActivity(intent.getComponent() == null ? null
                    : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().visible().get();
            Host.settle(1000);
            show(activity);
            // Reaching TestHome is the loop's only normal exit; the other is the AssertionError
            // below.
            if (activity instanceof TestHome) {
                return;
            }
            // The screen first gets 4000 ms to move on by itself, as a timed splash would; only if
            // it does not is the user simulated, followed by a further 5000 ms wait.
            Intent next = waitForNext(activity, 4000);
            if (next == null) {
                actAsUser(activity);
                next = waitForNext(activity, 5000);
            }
            if (next == null) {
                // Failing here keeps a screen that waits forever from hanging the run.
                throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
            }
            intent = next;
        }
    }

    /** What a user does on a screen that waits for them. */
    private void actAsUser(Activity activity) {
        // skip is only dereferenced after the TestCover check short-circuits, so a screen without
        // this id never reaches getVisibility.
        View skip = activity.findViewById(R.id.cover_skip);
        // A hidden skip button means nothing is tapped, and the second wait in follow decides
        // whether the screen moves on.
        if (activity instanceof TestCover && skip.getVisibility() == View.VISIBLE) {
            System.out.println("[user taps skip]");
            Host.tap(skip);
        } else if (activity instanceof WelcomeActivity) {
            System.out.println("[user taps the walkthrough page]");
            ((ViewPager) activity.findViewById(R.id.viewPage)).getChildAt(0).performClick();
        }
    }

    private Intent waitForNext(Activity activity, long millis) throws InterruptedException {
        // Polls in 100 ms steps, so a 4000 ms limit means at most 40 checks; Host.settle runs
        // between checks and the first started intent found is returned.
        for (long waited = 0; waited < millis; waited += 100) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Host.settle(100);
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view as laid out after visible(), so the picture matches
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/start-" + (++screens) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so texts inside gone containers are
        // not printed; empty texts are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
