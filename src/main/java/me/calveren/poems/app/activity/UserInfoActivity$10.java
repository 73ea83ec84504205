package me.calveren.poems.app.activity;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

/**
 * Avatar row touch: darkens the avatar on press and opens the picker on release.
 */
class UserInfoActivity$10 implements View.OnTouchListener {
    UserInfoActivity$10(UserInfoActivity activity0) {
        activity = activity0;
    }

    final UserInfoActivity activity;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // 0 and 1 are the ACTION_DOWN and ACTION_UP values.
            case 0:
                activity.avatarButton.setColorFilter(new ColorMatrixColorFilter(activity.colorMatrix));
                break;
            case 1:
                activity.avatarButton.clearColorFilter();
                activity.showAvatarPicker();
        }

        return true;
    }
}
