// Stand-in for the WeChat SDK (not served by any registry): a WeChat Pay request, with the fields the
// app's purchase screen fills.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The SDK's PayReq also carries prepay id, nonce and sign fields.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String extData;
}
