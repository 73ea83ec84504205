// Stand-in for the Umeng push SDK (not served by any registry): a host service, so no device is
// registered and no message arrives; the calls only let the app's code run.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    /** Declared to throw as the caller expects (it sits in a try/catch); binds no alias here. */
    public void addAlias(String alias, String type) throws Exception {
    }
}
