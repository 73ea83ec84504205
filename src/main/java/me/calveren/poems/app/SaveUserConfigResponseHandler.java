package me.calveren.poems.app;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Once the server has stored the poem order, "configUploaded" is set so it is not asked for
 * again.
 */
final class SaveUserConfigResponseHandler extends AsyncHttpResponseHandler {
    private final Context context;

    SaveUserConfigResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            if (new JSONObject(new String(responseBody, "UTF-8")).optBoolean("ok"))
                context.getSharedPreferences("poems", Context.MODE_PRIVATE).edit()
                        .putBoolean("configUploaded", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
