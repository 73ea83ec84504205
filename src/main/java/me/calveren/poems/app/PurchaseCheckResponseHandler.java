/*
 * Turns the reply of a purchase lookup into one Handler message. A trade_state of "0" becomes
 * "success" and any other value becomes "invalid". The type string picks the message shape:
 * "fromPurchase" sends what 1 with code as arg1, and any other type sends what 8 with only the
 * text. A network failure sends what 8 with "failed".
 */
package me.calveren.poems.app;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseCheckResponseHandler extends AsyncHttpResponseHandler {
    final String type;
    final Handler handler;
    final int code;


    PurchaseCheckResponseHandler(String type, Handler handler, int code) {
        this.type = type;
        this.handler = handler;
        this.code = code;
    }


    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        try {
            JSONObject jsonObject = new JSONObject(new String(bytes));
            if (type.equals("fromPurchase")) {
                if (jsonObject.getString("trade_state").equals("0"))
                    handler.obtainMessage(1, code, 0, "success").sendToTarget();
                else
                    handler.obtainMessage(1, code, 0, "invalid").sendToTarget();
            }
            else {
                if (jsonObject.getString("trade_state").equals("0"))
                    handler.obtainMessage(8, "success").sendToTarget();
                else
                    handler.obtainMessage(8, "invalid").sendToTarget();
            }
        } catch (JSONException e) {
            // A body that is not JSON, or has no trade_state, ends up here. It always reports what
            // 8 "failed", even when type is "fromPurchase", so such callers must also watch for 8.
            e.printStackTrace();
            handler.obtainMessage(8, "failed").sendToTarget();
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        handler.obtainMessage(8, "failed").sendToTarget();
    }
}
