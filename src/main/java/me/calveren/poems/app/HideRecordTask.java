package me.calveren.poems.app;

import android.os.Handler;

import org.json.JSONObject;

/**
 * Shows ("show") or hides ("hide") the user's record; msg 2 then carries 0 in arg1 when it is now
 * hidden, else 1, and the row position in arg2.
 */
final class HideRecordTask implements Runnable {
    private final String userId;
    private final String recordId;
    private final String type;
    private final int position;
    private final Handler handler;

    HideRecordTask(String userId, String recordId, String type, int position, Handler handler) {
        this.userId = userId;
        this.recordId = recordId;
        this.type = type;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            JSONObject data = new JSONObject();
            data.put("record_id", recordId);
            data.put("type", type);
            JSONObject result = new JSONObject(UserHelper.postAction(userId, "hide_record", data));
            if (result.optBoolean("ok"))
                handler.obtainMessage(2, result.getBoolean("hide") ? 0 : 1, position).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
