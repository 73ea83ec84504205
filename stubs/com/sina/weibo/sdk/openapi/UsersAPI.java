// Stand-in for the Sina Weibo SDK's users API (not served by any registry); see AbsOpenAPI.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI extends AbsOpenAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /** users/show of the user with this uid. */
    public void show(long uid, RequestListener listener) {
        // uid goes unread, whereas the SDK sends it as a parameter.
        request("users/show", listener);
    }
}
