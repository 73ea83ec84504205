package me.calveren.poems.app;

import android.os.Handler;

import org.json.JSONObject;

/**
 * Deletes the user's record on the server; msg 1 (arg1 = the row position) once done.
 */
final class DeleteRecordTask implements Runnable {
    private final String userId;
    private final String recordId;
    private final int position;
    private final Handler handler;

    DeleteRecordTask(String userId, String recordId, int position, Handler handler) {
        this.userId = userId;
        this.recordId = recordId;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            JSONObject data = new JSONObject();
            data.put("record_id", recordId);
            JSONObject result = new JSONObject(UserHelper.postAction(userId, "delete_record", data));
            if (result.optBoolean("ok"))
                handler.obtainMessage(1, position, 0).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
