package me.calveren.poems.app;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * The hot records: msg 2 with a JSONArray, msg 1 when the request fails.
 */
final class HotRecordListHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    HotRecordListHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            handler.obtainMessage(2, new JSONArray(new String(responseBody, "UTF-8"))).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        handler.obtainMessage(1).sendToTarget();
    }
}
