/*
 * Parses the UTF-8 JSON body and forwards its integer "count" field to the Handler. A missing or
 * non-numeric count, an unreadable body or a failed request sends nothing.
 */
package me.calveren.poems.app;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The number of records the user likes: msg 1005 with it as a String.
 */
final class UserLikeCountHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    UserLikeCountHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject result = new JSONObject(new String(responseBody, "UTF-8"));
            // getInt also accepts a double, which it truncates, or a numeric string. For example,
            // 4.0 and "4" both send "4".
            handler.obtainMessage(1005, String.valueOf(result.getInt("count"))).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
