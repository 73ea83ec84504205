package me.calveren.poems.app;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * A page of the friends' recent records: msg 1 with the JSON array text, or msg 2 when the page
 * is empty.
 */
final class FriendRecentRecordHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    FriendRecentRecordHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String records = new String(responseBody, "UTF-8");
            if (new JSONArray(records).length() != 0)
                handler.obtainMessage(1, records).sendToTarget();
            else
                handler.obtainMessage(2).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
