// Stand-in for the Umeng social SDK's share service (not served by any registry): a host service
// that reaches no social network. It holds the settings the app reaches through getConfig(), and
// share(...) only records what would have been shared, in SHARES.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }

    /** One share handed to the service: its text and link. */
    public static class Share {
        public final String text;
        public final String url;

        Share(String text, String url) {
            this.text = text;
            this.url = url;
        }
    }

    /** Every share of this process, oldest first. */
    public static final List<Share> SHARES = Collections.synchronizedList(new ArrayList<Share>());

    /** Shares text with a link; the stand-in only records it. */
    public void share(Context context, String text, String url) {
        SHARES.add(new Share(text, url));
    }
}
