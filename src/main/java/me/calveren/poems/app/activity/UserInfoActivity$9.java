package me.calveren.poems.app.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibo.sdk.openapi.LogoutAPI;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.support.sina.AccessTokenKeeper;

/**
 * Logout: clears the local login state, revokes Weibo authorization and returns to TestHome.
 */
class UserInfoActivity$9 implements View.OnTouchListener {
    UserInfoActivity$9(UserInfoActivity activity0) {
        activity = activity0;
    }
    final UserInfoActivity activity;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.infoLogout.setTextColor(activity.getResources().getColor(R.color.clickcolor));
                break;
            case MotionEvent.ACTION_UP:
                activity.infoLogout.setTextColor(activity.getResources().getColor(R.color.defaultcolor));
                activity.preferencesEditor.remove("user_name");
                activity.preferencesEditor.remove("mobile_number");
                // Here avatar is set to "0" rather than removed; case 33 of the callback handler
                // also treats "0" specially.
                activity.preferencesEditor.putString("avatar", "0");
                activity.preferencesEditor.remove("user_id");
                activity.preferencesEditor.putBoolean("logined", false);
                activity.preferencesEditor.apply();
                MyApplication.initialized = false;

                // 注销微博授权
                LogoutAPI logoutAPI = new LogoutAPI(activity, "YOUR_WEIBO_APP_KEY", AccessTokenKeeper.readAccessToken(activity));
                logoutAPI.logout(new UserInfoActivity$9$1(this));

                MyApplication.userId = "none";

                // Navigation does not wait for the Weibo logout to finish.
                activity.startActivity(new Intent(activity, TestHome.class));
                activity.finish();
                break;
            default:
                break;
        }
        return true;
    }
}
