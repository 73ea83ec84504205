// Stand-in for the Xiaomi game-center SDK (not served by any registry): an app-store service, not
// rebuilt; its start-up call only lets the app run.
package com.xiaomi.gamecenter.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiCommplatform {

    /** Start-up with the app's id, key and orientation. */
    public static void a(Context context, MiAppInfo appInfo) {
    }
}
