package me.calveren.poems.app;

import android.os.Handler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The user's records: msg 99 with the JSON array text, msg 1 when the request fails.
 */
class RecordStuffResponseHandler implements Callback<Response> {
    private final Handler handler;
    private final int what;

    RecordStuffResponseHandler(Handler handler) {
        this(handler, 99);
    }

    RecordStuffResponseHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void success(Response reply, Response response) {
        try {
            handler.obtainMessage(what, new String(((TypedByteArray) reply.getBody()).getBytes(), "UTF-8")).sendToTarget();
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
