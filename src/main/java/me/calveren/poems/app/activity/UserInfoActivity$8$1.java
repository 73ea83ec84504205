package me.calveren.poems.app.activity;

import android.view.MotionEvent;
import android.view.View;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.UserHelper;

/**
 * Save button listener, attached only while the edited name differs from the stored one.
 */
class UserInfoActivity$8$1 implements View.OnTouchListener {
    UserInfoActivity$8$1(UserInfoActivity$8 parent) {
        parentWatcher = parent;
    }
    final UserInfoActivity$8 parentWatcher;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                parentWatcher.activity.infoSave.setTextColor(parentWatcher.activity.getResources().getColor(R.color.recordcancel));
                break;
            case MotionEvent.ACTION_UP:
                parentWatcher.activity.infoSave.setTextColor(parentWatcher.activity.getResources().getColor(R.color.usertext));
                // An empty name is rejected with a toast before anything is sent.
                if (parentWatcher.activity.nameContent.getText().toString().equals("")) {
                    parentWatcher.activity.showToast(parentWatcher.activity.getString(R.string.info_name_empty_notice));
                } else {
                    parentWatcher.activity.inputMethodManager.hideSoftInputFromWindow(parentWatcher.activity.nameContent.getWindowToken(),
                            0);
                    // Sends the token, the new name and the stored avatar value from
                    // MyApplication.userAvatar; callback cases 40 and 41 report the outcome.
                    UserHelper.updateUserProfile(MyApplication.userToken,
                            parentWatcher.activity.nameContent.getText().toString(), MyApplication.userAvatar,
                            UserInfoActivity.callbackHandler);
                    parentWatcher.activity.resetOld.setText("");
                    parentWatcher.activity.resetNew.setText("");
                    parentWatcher.activity.resetNew2.setText("");
                }
                break;
            default:
                break;
        }
        return true;
    }
}
