// Stand-in for the Sina Weibo SDK's open-API base (not served by any registry). The Weibo service
// is not rebuilt: a call without a session-valid token reports that, and any other call reports
// that the service is not reachable. Answers come on the caller's thread.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public abstract class AbsOpenAPI {

    protected final Oauth2AccessToken accessToken;

    /**
     * context and appKey are dropped, whereas the SDK's base class keeps them.
     */
    public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    protected void request(String api, RequestListener listener) {
        if (accessToken == null || !accessToken.isSessionValid()) {
            listener.onWeiboException(new WeiboException(api + ": no valid Weibo session"));
        } else {
            listener.onWeiboException(new WeiboException(api + ": the Weibo service is not available"));
        }
    }
}
