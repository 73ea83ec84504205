// Stand-in for the WeChat SDK (not served by any registry): a request to WeChat, such as PayReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
