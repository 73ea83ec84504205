// Stand-in for the Xiaomi game-center SDK (not served by any registry): the app's id, key and
// orientation, under the short names the app calls.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {

    private String appId;
    private String appKey;
    private ScreenOrientation orientation;

    /** Sets the app id. */
    public void a(String appId) {
        this.appId = appId;
    }

    /** Sets the app key. */
    public void b(String appKey) {
        this.appKey = appKey;
    }

    /** Sets the screen orientation. */
    public void a(ScreenOrientation orientation) {
        this.orientation = orientation;
    }
}
