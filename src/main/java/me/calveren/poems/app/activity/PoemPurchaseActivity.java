/*
 * Builds a WeChat PayReq that carries the caller's "userid" extra, sends it through a WXAPI
 * created for that appId, and finishes at once without setting any layout.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Handles the action poems.intent.PoemPurchase (the buy buttons and HomeFragment's record gate,
 * with the extra "userid"): hands the payment for every poem to WeChat Pay and closes. WeChat's
 * answer comes back to wxapi.WXPayEntryActivity, which records a paid purchase.
 */
public class PoemPurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        // extData is the only field that ties the request to the user. A missing extra leaves it
        // null.
        req.extData = getIntent().getStringExtra("userid");
        WXAPIFactory.createWXAPI(this, req.appId).sendReq(req);
        // Finishing right after sendReq keeps this screen off the back stack while WeChat is
        // shown.
        finish();
    }
}
