package me.calveren.poems.app.activity;

import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.UserHelper;

/**
 * Confirm button on the reset panel; it validates the input and then starts the password change.
 */
class UserInfoActivity$6 implements View.OnTouchListener {
    UserInfoActivity$6(UserInfoActivity activity0) {
        activity = activity0;
    }
    final UserInfoActivity activity;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.resetComfirm.setTextColor(activity.getResources().getColor(R.color.clickcolor));
                break;
            case MotionEvent.ACTION_UP:
                activity.resetComfirm.setTextColor(activity.getResources().getColor(R.color.usertext));
                // All three fields must be filled and the two new entries must match; the old
                // password is not checked here.
                if (activity.resetOld.getText().toString().equals("") || activity.resetNew.getText().toString().equals("")
                        || activity.resetNew2.getText().toString().equals("")) {
                    activity.showToast(activity.getString(R.string.pass_miss));
                } else if (!activity.resetNew.getText().toString().equals(activity.resetNew2.getText().toString())) {
                    activity.showToast(activity.getString(R.string.pass_notmatch));
                } else {
                    activity.inputMethodManager.hideSoftInputFromWindow(activity.resetOld.getWindowToken(), 0);
                    activity.inputMethodManager.hideSoftInputFromWindow(activity.resetNew.getWindowToken(), 0);
                    activity.inputMethodManager.hideSoftInputFromWindow(activity.resetNew2.getWindowToken(), 0);
                    // changePassword gets the user token, the old password and the new password;
                    // results come back through callbackHandler.
                    UserHelper.changePassword(MyApplication.userToken, activity.resetOld.getText().toString(),
                            activity.resetNew.getText().toString(), UserInfoActivity.callbackHandler);
                    // The dialog is dismissed by callback cases 10 and 11; it is cancelable so a
                    // stalled request cannot lock the screen.
                    activity.progressDialog = ProgressDialog.show(activity,
                            "提示", "正在修改密码，请耐心等待。。。");
                    activity.progressDialog.setCancelable(true);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
