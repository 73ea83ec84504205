package me.calveren.poems.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;

/**
 * Turns the save button on or off as the name is edited.
 */
class UserInfoActivity$8 implements TextWatcher {
    UserInfoActivity$8(UserInfoActivity activity0) {
        activity = activity0;
    }
    final UserInfoActivity activity;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An unchanged name turns save off by dropping its listener, so pressing it does nothing.
        if (activity.nameContent.getText().toString().equals(MyApplication.userName)) {
            activity.infoSave.setTextColor(activity.getResources().getColor(R.color.clickcolor));
            activity.infoSave.setOnTouchListener(null);
        } else if (activity.nameContent.getText().toString().length() >= 16) {
            activity.showToast("不能超过16个字");
        } else {
            activity.infoSave.setTextColor(activity.getResources().getColor(R.color.usertext));
            // A new listener is installed on every qualifying change, replacing the previous one.
            activity.infoSave.setOnTouchListener(new UserInfoActivity$8$1(this));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
