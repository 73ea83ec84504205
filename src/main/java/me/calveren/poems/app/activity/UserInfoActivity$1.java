package me.calveren.poems.app.activity;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.UsersAPI;

/**
 * Background thread that fetches the Weibo profile for an already saved token, so the request
 * stays off the main thread.
 */
class UserInfoActivity$1 extends Thread {
    //获取用户的微博唯一ID和accessToken
    UserInfoActivity$1(UserInfoActivity activity1, Oauth2AccessToken token1, long userId1) {
        activity = activity1;
        this.token = token1;
        this.userId = userId1;
    }
    final UserInfoActivity activity;
    final Oauth2AccessToken token;
    final long userId;
    @Override
    public void run() {
        // The app key must be the same one used for authorization and logout.
        UsersAPI usersAPI = new UsersAPI(activity, "YOUR_WEIBO_APP_KEY", token);
        usersAPI.show(userId, new UserInfoActivity$1$1(this));
    }
}
