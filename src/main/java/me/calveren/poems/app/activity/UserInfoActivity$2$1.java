package me.calveren.poems.app.activity;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import me.calveren.poems.app.support.sina.AccessTokenKeeper;

/**
 * Weibo authorization result for the link button.
 */
class UserInfoActivity$2$1 implements WeiboAuthListener {
    UserInfoActivity$2$1(UserInfoActivity$2 parent) {
        parentListener = parent;
    }
    final UserInfoActivity$2 parentListener;

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken accessToken1 = Oauth2AccessToken.parseAccessToken(values);
        // Only a valid token is saved; the uid is stored as weibo_id and then used to fetch the
        // profile.
        if(accessToken1.isSessionValid()) {
            AccessTokenKeeper.writeAccessToken(parentListener.activity, accessToken1);
            parentListener.activity.preferencesEditor.putString("weibo_id", accessToken1.getUid()).apply();
            // Throws NumberFormatException if the uid is not numeric.
            long uid = Long.parseLong(accessToken1.getUid());
            UserInfoActivity$2$1$1 thread = new UserInfoActivity$2$1$1(this, accessToken1, uid);
            thread.start();
        } else {
            values.getString("code");
        }

    }

    @Override
    public void onWeiboException(WeiboException e) {
    }

    @Override
    public void onCancel() {
    }
}
