package me.calveren.poems.app.activity;

import android.view.View;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Link button: starts Weibo authorization.
 */
class UserInfoActivity$2 implements View.OnClickListener {
    UserInfoActivity$2(UserInfoActivity activity0) {
        activity = activity0;
    }

    final UserInfoActivity activity;

    @Override
    public void onClick(View view) {
        // The redirect must match what the app key is registered with, or authorization fails.
        activity.authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback", "");
        // Kept on the activity because onActivityResult must forward the SSO result to this
        // handler.
        activity.ssoHandler = new SsoHandler(activity, activity.authInfo);
        activity.ssoHandler.authorize(new UserInfoActivity$2$1(this));
    }
}
