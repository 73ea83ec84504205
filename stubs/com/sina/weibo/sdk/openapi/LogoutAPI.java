// Stand-in for the Sina Weibo SDK's logout API (not served by any registry); see AbsOpenAPI.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI extends AbsOpenAPI {

    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /** Revokes the token's authorization. */
    public void logout(RequestListener listener) {
        request("oauth2/revokeoauth2", listener);
    }
}
