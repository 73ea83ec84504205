// Stand-in for the WeChat SDK (not served by any registry); made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    /** Reads WeChat's answer out of an intent the app was started with and hands it on. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
