// Stand-in for the WeChat SDK (not served by any registry). WeChat Pay is a billing service and is
// not rebuilt: a pay request (sendReq) is answered in the app's WXPayEntryActivity, and every intent
// handed to handleIntent is answered as an unpaid pay result
// (ERR_USER_CANCEL). Only a test's own call to setAnswersPaid(true) makes it answer ERR_OK.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static boolean answersPaid;

    /** For tests only: true makes later pay results ERR_OK; false (the default) answers unpaid. */
    public static void setAnswersPaid(boolean paid) {
        answersPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return 5;
                    }
                };
                resp.errCode = answersPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }


            /** WeChat Pay takes the request and answers by starting the app's wxapi.WXPayEntryActivity. */
            @Override
            public boolean sendReq(BaseReq req) {
                // req is never read, so its fields change nothing, and appId is ignored too.
                // WeChat answers with an intent that carries its result, but this intent names
                // only the screen.
                Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(answer);
                return true;
            }
        };
    }
}
