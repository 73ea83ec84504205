package me.calveren.poems.app.activity;

import android.text.TextUtils;
import android.view.View;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.User;

/**
 * Receives the Weibo profile fetched at screen start, caches name and avatar fields, and shows the
 * linked state.
 */
class UserInfoActivity$1$1 implements RequestListener {
    UserInfoActivity$1$1(UserInfoActivity$1 parent) { parentTask = parent;}
    final UserInfoActivity$1 parentTask;

    @Override
    public void onComplete(String response) {
        // An empty response or an unparseable user leaves the cache and the UI untouched.
        if (!TextUtils.isEmpty(response)) {

            // 调用 User#parse 将JSON串解析成User对象
            User user = User.parse(response);
            if (user != null) {
                // Stores field c under weibo_name and field j under weibo_avatar; onCreate checks
                // both keys to decide whether to refetch.
                parentTask.activity.preferencesEditor.putString("weibo_name", user.c).apply();
                parentTask.activity.preferencesEditor.putString("weibo_avatar", user.j).apply();
                parentTask.activity.infoSinaName.setText("@" + parentTask.activity.preferences.getString("weibo_name", ""));
                parentTask.activity.infoSinaName.setVisibility(View.VISIBLE);
                parentTask.activity.infoSinaBtn.setVisibility(View.GONE);
                parentTask.activity.infoSinaBtn.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        e.printStackTrace();
    }
}
