// Stand-in for the Sina Weibo SDK's friendships API (not served by any registry); see AbsOpenAPI.
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;

public class FriendshipsAPI extends AbsOpenAPI {

    public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /** friendships/friends: one page (count users, page from 1) of the users uid follows. */
    public void a(long uid, int count, int page, RequestListener listener) {
        // uid, count and page go unread, whereas the SDK sends them.
        request("friendships/friends", listener);
    }
}
