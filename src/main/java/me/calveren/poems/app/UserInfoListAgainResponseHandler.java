/*
 * Decodes the response body as UTF-8 and forwards the text, unparsed, to the Handler. It does the
 * same as UserInfoListResponseHandler but sends code 306 instead of 4, so the receiver can tell
 * the two requests apart.
 */
package me.calveren.poems.app;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * The users' names and avatars for the player: msg 306 with the JSON array text.
 */
final class UserInfoListAgainResponseHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    UserInfoListAgainResponseHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            handler.obtainMessage(306, new String(responseBody, "UTF-8")).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request sends no message, so the receiver cannot tell it apart from a request still
     * in flight.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
