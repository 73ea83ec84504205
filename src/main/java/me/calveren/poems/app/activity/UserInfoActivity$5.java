package me.calveren.poems.app.activity;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reset row: on release it clears the fields, hides the info panel and fades in the reset panel.
 */
class UserInfoActivity$5 implements View.OnTouchListener {
    UserInfoActivity$5(UserInfoActivity activity0) {
        activity = activity0;
    }
    final UserInfoActivity activity;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.resetButton.setColorFilter(new ColorMatrixColorFilter(activity.colorMatrix));
                break;
            case MotionEvent.ACTION_UP:
                activity.resetButton.clearColorFilter();
                activity.resetOld.setText("");
                activity.resetNew.setText("");
                activity.resetNew2.setText("");
                activity.infoSave.setVisibility(View.INVISIBLE);
                activity.userInfo.setVisibility(View.INVISIBLE);
                activity.resetLayout.startAnimation(activity.fadeInAnimation);
                activity.resetLayout.setVisibility(View.VISIBLE);
                // Sets state to 2 so a back press closes the panel instead of the screen.
                activity.state = 2;
                break;
            default:
                break;
        }
        return true;
    }
}
