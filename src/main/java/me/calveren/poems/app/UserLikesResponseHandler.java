/*
 * Parses a JSON array of like objects and builds three views of it in one pass: the shared
 * MyApplication lists and a list of UserCollectRecordInfo that replaces the stored collects
 * through dbManager. The shared lists are cleared only after the body parses as an array. A key
 * missing part-way leaves them holding only the entries read so far, leaves the stored collects as
 * they were, and sends 2002.
 */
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
import java.util.HashMap;
import java.util.List;

/**
 * The records the user likes (oldest like first) become the stored collects and the favourites the
 * poem of the day plays (MyApplication.titleList: their content ids; favoriteRows: content_id, time,
 * server_record_id); msg 2001 then, or msg 2002 when the request fails.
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
            // This runs after the array has parsed, so an unreadable body leaves the previous
            // lists in place.
            MyApplication.titleList.clear();
            MyApplication.favoriteRows.clear();
            for (int i = 0; i < likes.length(); i++) {
                JSONObject like = likes.getJSONObject(i);
                // Each like must carry content_id, time, record_id, user_id, avatar, username,
                // subject and author. getString or getLong throws on a missing key and sends 2002.
                MyApplication.titleList.add(like.getString("content_id"));
                HashMap<String, Object> favorite = new HashMap<String, Object>();
                favorite.put("content_id", like.getString("content_id"));
                favorite.put("time", like.getLong("time"));
                favorite.put("server_record_id", like.getString("record_id"));
                MyApplication.favoriteRows.add(favorite);
                // time is taken as epoch milliseconds and split, in the device's default zone and
                // locale, into an unpadded month, a two-digit day and a 24-hour time. For example,
                // 09:05 on 3 July gives "7", "03" and "09:05".
                Date date = new Date(like.getLong("time"));
                collects.add(new UserCollectRecordInfo(like.getString("user_id"), like.getString("avatar"),
                        like.getString("username"), like.getString("subject"), like.getString("content_id"),
                        like.getString("author"), new SimpleDateFormat("M").format(date),
                        new SimpleDateFormat("dd").format(date), new SimpleDateFormat("HH:mm").format(date)));
            }
            // Reached only after every entry has parsed, so the stored collects are never replaced
            // with a partial list.
            MyApplication.dbManager.replaceUserCollects(collects);
            handler.obtainMessage(2001).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(2002).sendToTarget();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A network or HTTP failure sends the same 2002 as a parse error, but leaves the shared
        // lists untouched.
        handler.obtainMessage(2002).sendToTarget();
    }
}
