// Stand-in for the Sina Weibo SDK (not served by any registry): the app key, redirect and scope a
// sign-in would use. Nothing signs in here (see SsoHandler).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * All four arguments are dropped unread, whereas the SDK's AuthInfo keeps them.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
