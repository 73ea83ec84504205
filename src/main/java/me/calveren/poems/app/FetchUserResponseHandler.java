package me.calveren.poems.app;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The user record by id: msg 0 with the user (a JSONObject), msg 1 with "failed".
 */
final class FetchUserResponseHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    FetchUserResponseHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject result = new JSONObject(new String(responseBody, "UTF-8"));
            handler.obtainMessage(0, result.getJSONObject("user")).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(1, "failed").sendToTarget();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        handler.obtainMessage(1, "failed").sendToTarget();
    }
}
