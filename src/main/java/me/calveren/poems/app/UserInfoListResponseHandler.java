/*
 * Decodes the response body as UTF-8 and forwards it, unparsed, to the Handler. A failed request
 * sends nothing.
 */
package me.calveren.poems.app;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * The users' names and avatars: msg 4 with the JSON array text.
 */
final class UserInfoListResponseHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    UserInfoListResponseHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // The catch only guards the decoding. A body that is not a JSON array is still
            // forwarded as it is.
            handler.obtainMessage(4, new String(responseBody, "UTF-8")).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No message on failure, so the receiver keeps whatever list it had.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
