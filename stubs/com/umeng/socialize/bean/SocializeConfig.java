// Stand-in for the Umeng social SDK's share settings (not served by any registry).
package com.umeng.socialize.bean;

public class SocializeConfig {

    /** Would turn off the share service's toasts; this stand-in shows none anyway. */
    public void closeToast() {
    }
}
