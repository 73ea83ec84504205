// Stand-in for the WeChat SDK (not served by any registry); made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Reads WeChat's answer out of an intent the app was started with and hands it on. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** Hands a request (a payment) to WeChat, which answers in the app's wxapi screen. */
    boolean sendReq(BaseReq req);
}
