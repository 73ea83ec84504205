/*
 * Parses the server's JSON user config, reconciles it with the "userOrder" entry of the "poems"
 * preferences, and then sends the Handler one message naming the branch that ran. statusCode is
 * never read. A failed request, or any exception caught below, sends no message at all.
 */
package me.calveren.poems.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The user's poem order on the server. A stored order replaces the local one (msg 304); without
 * one, the local order is uploaded (msg 305), or a shuffled one is made and uploaded (msg 51).
 */
final class UserConfigResponseHandler extends AsyncHttpResponseHandler {
    private final Context context;
    private final String userId;
    private final Handler handler;

    UserConfigResponseHandler(Context context, String userId, Handler handler) {
        this.context = context;
        this.userId = userId;
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // A body that is not a JSON object throws here and ends in the catch, so no message is
            // sent.
            JSONObject result = new JSONObject(new String(responseBody, "UTF-8"));
            SharedPreferences prefs = context.getSharedPreferences("poems", Context.MODE_PRIVATE);
            // A null or missing "config", and a config without "orderStr", both end as "", because
            // optString returns "" for a missing key. A "config" that is not an object throws and
            // ends in the catch.
            String orderStr = result.isNull("config") ? "" : result.getJSONObject("config").optString("orderStr");
            if (!orderStr.equals("")) {
                // The server's order overwrites any local one. apply updates the in-memory
                // preferences at once, so the handler of 304 already reads the new value.
                prefs.edit().putString("userOrder", orderStr).apply();
                handler.obtainMessage(304).sendToTarget();
            } else if (!prefs.getString("userOrder", "").equals("")) {
                handler.obtainMessage(305).sendToTarget();
            } else {
                // shuffleOrder only fills the editor. The apply after it is what stores the new
                // order before message 51 is sent.
                SharedPreferences.Editor editor = prefs.edit();
                UserHelper.shuffleOrder(context, userId, editor);
                editor.apply();
                handler.obtainMessage(51).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
