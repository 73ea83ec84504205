package me.calveren.poems.app;

import android.os.Handler;

import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Login reply: msg 0 with the user (a JSONObject) when the server answers "success", otherwise
 * msg 1 with "invalid"; msg 1 with "failed" when the request fails.
 */
final class LoginResponseHandler implements Callback<Object> {
    private final Handler handler;

    LoginResponseHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void success(Object reply, Response response) {
        try {
            JSONObject result = new JSONObject(new Gson().toJson(reply));
            if (result.optString("message").equals("success") && !result.isNull("user"))
                handler.obtainMessage(0, result.getJSONObject("user")).sendToTarget();
            else
                handler.obtainMessage(1, "invalid").sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(1, "failed").sendToTarget();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        handler.obtainMessage(1, "failed").sendToTarget();
    }
}
