package me.calveren.poems.app;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks for one record's like count and whether the user likes it; msg 303 carries the count in
 * arg1 and 1 in arg2 when liked, else 0.
 */
final class RecordLikeInfoTask implements Runnable {
    private final String userId;
    private final String recordId;
    private final Handler handler;

    RecordLikeInfoTask(String userId, String recordId, Handler handler) {
        this.userId = userId;
        this.recordId = recordId;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            JSONObject data = new JSONObject();
            data.put("record_id_list", new JSONArray().put(recordId));
            JSONArray infos = new JSONArray(UserHelper.postAction(userId, "get_record_info_list", data));
            int likeCount = 0;
            boolean liked = false;
            if (infos.length() != 0) {
                likeCount = infos.getJSONObject(0).getInt("value");
                liked = infos.getJSONObject(0).getBoolean("isLiked");
            }
            handler.obtainMessage(303, likeCount, liked ? 1 : 0).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
