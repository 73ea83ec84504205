package me.calveren.poems.app.activity;

import android.text.TextUtils;
import android.view.View;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.User;

/**
 * Receives the profile fetched right after a fresh authorization and caches it the same way as the
 * startup fetch.
 */
class UserInfoActivity$2$1$1$1 implements RequestListener {
    UserInfoActivity$2$1$1$1(UserInfoActivity$2$1$1 parent) { parentThread = parent;}
    final UserInfoActivity$2$1$1 parentThread;

    @Override
    public void onComplete(String response) {
        // Empty or unparseable responses leave the Sina button visible.
        if (!TextUtils.isEmpty(response)) {
            User user = User.parse(response);
            if(user != null) {
                // Field c goes to weibo_name and field j to weibo_avatar, the keys onCreate reads.
                parentThread.parentListener.parentListener.activity.preferencesEditor.putString("weibo_name", user.c).apply();
                parentThread.parentListener.parentListener.activity.preferencesEditor.putString("weibo_avatar", user.j).apply();
                parentThread.parentListener.parentListener.activity.infoSinaName.setText("@" + parentThread.parentListener.parentListener.activity.preferences.getString("weibo_name", ""));
                parentThread.parentListener.parentListener.activity.infoSinaName.setVisibility(View.VISIBLE);
                parentThread.parentListener.parentListener.activity.infoSinaBtn.setVisibility(View.GONE);
                parentThread.parentListener.parentListener.activity.infoSinaBtn.setOnClickListener(null);
            }
        }

    }

    @Override
    public void onWeiboException(WeiboException e) {

    }
}
