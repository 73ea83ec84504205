// Stand-in for the Sina Weibo SDK's statuses API (not served by any registry); see AbsOpenAPI.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI extends AbsOpenAPI {

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /** statuses/update: posts the text at the given latitude and longitude. */
    public void a(String content, String lat, String lon, RequestListener listener) {
        // content, lat and lon go unread, whereas the SDK sends them.
        request("statuses/update", listener);
    }
}
