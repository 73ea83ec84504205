package me.calveren.poems.app;

import android.os.Handler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The friends' records of one poem: msg 3 with the JSON array text, msg 1 when the request fails.
 */
final class FriendRecByPoemHandler implements Callback<Response> {
    private final Handler handler;

    FriendRecByPoemHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void success(Response reply, Response response) {
        try {
            handler.obtainMessage(3, new String(((TypedByteArray) reply.getBody()).getBytes(), "UTF-8")).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        handler.obtainMessage(1).sendToTarget();
    }
}
