package me.calveren.poems.app.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import me.calveren.poems.app.R;

/**
 * Name row: highlights the name on press and shows the soft keyboard on release.
 */
class UserInfoActivity$7 implements View.OnTouchListener {
    UserInfoActivity$7(UserInfoActivity activity0) {
        activity = activity0;
    }
    final UserInfoActivity activity;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.nameContent.setTextColor(activity.getResources().getColor(R.color.clickcolor));
                break;
            case MotionEvent.ACTION_UP:
                activity.nameContent.setTextColor(activity.getResources().getColor(R.color.defaultcolor));

                // findFocus only looks up the focused view; it does not move focus.
                activity.nameContent.findFocus();
                InputMethodManager imm = (InputMethodManager)activity.nameContent.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(activity.nameContent, 0);
                break;
            default:
                break;
        }
        return true;
    }
}
