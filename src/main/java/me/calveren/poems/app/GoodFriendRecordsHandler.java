package me.calveren.poems.app;

import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.calveren.poems.app.entity.GoodFriendRecordInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The friends' records replace the stored ones; msg 2 then (the list is reloaded from the
 * database), or msg 0 (only the refresh ends) when the request fails.
 */
final class GoodFriendRecordsHandler implements Callback<JsonObject> {
    private final Handler handler;

    GoodFriendRecordsHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void success(JsonObject reply, Response response) {
        try {
            if (reply.getAsJsonObject("head").get("code").getAsInt() != 200) {
                handler.obtainMessage(0).sendToTarget();
                return;
            }
            List<GoodFriendRecordInfo> records = new ArrayList<GoodFriendRecordInfo>();
            for (JsonElement element : reply.getAsJsonArray("data")) {
                JsonObject record = element.getAsJsonObject();
                GoodFriendRecordInfo info = new GoodFriendRecordInfo();
                info.setRecordId(record.get("record_id").getAsString());
                info.setPoemId(record.get("server_record_id").getAsString());
                info.setRecordPath(record.get("record_name").getAsString());
                info.setCreateTime(record.get("time").getAsLong());
                info.getUser().setUser_id(record.get("user_id").getAsString());
                info.getUser().setUsername(record.get("username").getAsString());
                info.getUser().setAvatar(record.get("avatar").getAsString());
                info.getContent().setContentId(record.get("content_id").getAsString());
                info.getContent().setPoemName(record.get("subject").getAsString());
                info.getContent().setPoet(record.get("author").getAsString());
                info.setViewCount(record.get("comment_count").getAsInt());
                info.setReplyCount(record.get("isLiked").getAsBoolean() ? 1 : 0);
                info.setLevel(record.get("like_count").getAsInt());
                records.add(info);
            }
            MyApplication.dbManager.replaceGoodFriendRecords(records);
            handler.obtainMessage(2).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(0).sendToTarget();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        handler.obtainMessage(0).sendToTarget();
    }
}
