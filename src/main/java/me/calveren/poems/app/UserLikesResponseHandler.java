package me.calveren.poems.app;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import me.calveren.poems.app.entity.UserCollectRecordInfo;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The records the user likes (oldest like first) become the stored collects; msg 2001 then, or
 * msg 2002 when the request fails.
 */
final class UserLikesResponseHandler extends AsyncHttpResponseHandler {
    private final Handler handler;

    UserLikesResponseHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONArray likes = new JSONArray(new String(responseBody, "UTF-8"));
            List<UserCollectRecordInfo> collects = new ArrayList<UserCollectRecordInfo>();
            for (int i = 0; i < likes.length(); i++) {
                JSONObject like = likes.getJSONObject(i);
                Date date = new Date(like.getLong("time"));
                collects.add(new UserCollectRecordInfo(like.getString("user_id"), like.getString("avatar"),
                        like.getString("username"), like.getString("subject"), like.getString("content_id"),
                        like.getString("author"), new SimpleDateFormat("M").format(date),
                        new SimpleDateFormat("dd").format(date), new SimpleDateFormat("HH:mm").format(date)));
            }
            MyApplication.dbManager.replaceUserCollects(collects);
            handler.obtainMessage(2001).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(2002).sendToTarget();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        handler.obtainMessage(2002).sendToTarget();
    }
}
