// Stand-in for the WeChat SDK (not served by any registry): an answer from WeChat, with the error
// codes the app switches on.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** The kind of answer; 5 is a WeChat Pay result. */
    public abstract int getType();
}
