/*
 * Asks for confirmation in an AlertDialog whose message names the reported user and poem; only the
 * positive button builds the action JSON and passes it, with the caller's handler and REPORT_SENT,
 * to FindListHelper.postActionWithHandler, while cancelling closes the dialog and sends nothing.
 */
package me.calveren.poems.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.util.HashMap;

import me.calveren.poems.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the user to confirm a report of a hot recording, then posts it to the actions endpoint
 * (action "report_record", data = the report's fields under their keys: formName, formId, toName,
 * toId, poemTitle, recordId, linkURL). When the server has answered, the caller's handler gets
 * message 304 with the reply text.
 */
public class ReportDialog {

    public static final int REPORT_SENT = 304;

    /**
     * reportInfo's toName and poemTitle fill the message; a missing key is formatted as null.
     */
    public static void show(final Context context, final HashMap<String, String> reportInfo, final Handler handler) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.report_title)
                .setMessage(context.getString(R.string.report_message, reportInfo.get("toName"), reportInfo.get("poemTitle")))
                .setPositiveButton(R.string.report_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReport(context, reportInfo, handler);
                    }
                })
                .setNegativeButton(R.string.report_cancel, null)
                .show();
    }

    static void sendReport(Context context, HashMap<String, String> reportInfo, Handler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", reportInfo.get("formId"));
            json.put("action", "report_record");
            // The whole map is copied under its own keys, so any extra entry is sent too; a null
            // formId leaves uid out, because put with a null value removes the key.
            json.put("data", new JSONObject(reportInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FindListHelper.postActionWithHandler(context, json.toString(), handler, REPORT_SENT);
    }
}
