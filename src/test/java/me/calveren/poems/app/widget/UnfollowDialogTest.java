/*
 * Checks under Robolectric that tapping the confirm view of an UnfollowDialog runs the listener it
 * was built with and then dismisses the dialog.
 */
package me.calveren.poems.app.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.calveren.poems.app.Host;
import me.calveren.poems.app.R;

/** The dialog that asks before a friend is unfollowed. */
@RunWith(RobolectricTestRunner.class)
public class UnfollowDialogTest {

    @Test
    public void aTapOnConfirmUnfollowsAndCloses() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the call, because a local captured by a
        // lambda must be effectively final.
        boolean[] confirmed = {false};
        new UnfollowDialog(screen, "朗读者小青", view -> confirmed[0] = true).show();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.friend_unfollow_confirm);
        Host.tap(confirm);
        assertTrue(confirmed[0]);
        // The dialog is looked up again after the tap so that the check reads its state at that
        // point.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
