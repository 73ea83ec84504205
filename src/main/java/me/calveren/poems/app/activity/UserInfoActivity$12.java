package me.calveren.poems.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Handles the avatar picker choice; request codes 0 and 1 must match requestPick and
 * requestCapture in the activity.
 */
class UserInfoActivity$12 implements DialogInterface.OnClickListener {
    UserInfoActivity$12(UserInfoActivity activity0) {
        activity = activity0;
    }
    final UserInfoActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, 0);
                break;
            case 1:
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera only gets an output file when storage is mounted; onActivityResult
                // reads the same file name under the same check.
                if(Environment.getExternalStorageState().equals("mounted")) {
                    intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "faceImage.jpg")));
                }

                activity.startActivityForResult(intent, 1);
        }

    }
}
