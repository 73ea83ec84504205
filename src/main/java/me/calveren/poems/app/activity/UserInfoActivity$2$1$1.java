package me.calveren.poems.app.activity;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.UsersAPI;

/**
 * Fetches the new Weibo profile off the main thread once authorization succeeds.
 */
class UserInfoActivity$2$1$1 extends Thread {
    //获取用户的微博唯一ID和accessToken
    UserInfoActivity$2$1$1(UserInfoActivity$2$1 parent, Oauth2AccessToken token1, long userId1) {
        parentListener = parent;
        this.token = token1;
        this.userId = userId1;
    }
    final UserInfoActivity$2$1 parentListener;
    final Oauth2AccessToken token;
    final long userId;
    @Override
    public void run() {
        // Reaches the activity through the auth listener and the click listener.
        UsersAPI usersAPI = new UsersAPI(parentListener.parentListener.activity, "YOUR_WEIBO_APP_KEY", token);
        usersAPI.show(userId, new UserInfoActivity$2$1$1$1(this));
    }
}
