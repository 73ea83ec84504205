package me.calveren.poems.app;

import android.os.Handler;

import org.json.JSONObject;

/**
 * Likes ("like") or unlikes (any other type) a record; msg 303 then carries the record's like
 * count in arg1 and 1 in arg2 when the user now likes it, else 0.
 */
final class LikeRecordTask implements Runnable {
    private final String userId;
    private final String recordId;
    private final String type;
    private final Handler handler;

    LikeRecordTask(String userId, String recordId, String type, Handler handler) {
        this.userId = userId;
        this.recordId = recordId;
        this.type = type;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            JSONObject data = new JSONObject();
            data.put("record_id", recordId);
            data.put("type", type);
            JSONObject result = new JSONObject(UserHelper.postAction(userId, "like_record", data));
            if (result.optBoolean("ok"))
                handler.obtainMessage(303, result.getInt("like_count"), result.getBoolean("isLiked") ? 1 : 0).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
