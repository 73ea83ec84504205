// Stand-in for the WeChat SDK (not served by any registry): a request from WeChat. None comes here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
