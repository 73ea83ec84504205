package me.calveren.poems.app.activity;

import android.view.MotionEvent;
import android.view.View;

import me.calveren.poems.app.R;

/**
 * Return button on the reset panel; releasing it must undo the same things as onBackPressed in
 * state 2.
 */
class UserInfoActivity$4 implements View.OnTouchListener {
    UserInfoActivity$4(UserInfoActivity activity0) {
        activity = activity0;
    }
    final UserInfoActivity activity;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.resetReturn.setTextColor(activity.getResources().getColor(R.color.clickcolor));
                break;
            case MotionEvent.ACTION_UP:
                activity.resetReturn.setTextColor(activity.getResources().getColor(R.color.usertext));
                // Hides the keyboard for all three fields, because any one of them may hold focus.
                activity.resetLayout.setVisibility(View.INVISIBLE);
                activity.inputMethodManager.hideSoftInputFromWindow(activity.resetOld.getWindowToken(), 0);
                activity.inputMethodManager.hideSoftInputFromWindow(activity.resetNew.getWindowToken(), 0);
                activity.inputMethodManager.hideSoftInputFromWindow(activity.resetNew2.getWindowToken(), 0);
                activity.infoSave.setVisibility(View.VISIBLE);
                activity.userInfo.setVisibility(View.VISIBLE);
                activity.resetOld.setText("");
                activity.resetNew.setText("");
                activity.resetNew2.setText("");
                activity.state = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
