package me.calveren.poems.app.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the avatar picker; it only closes the dialog.
 */
class UserInfoActivity$11 implements DialogInterface.OnClickListener {
    UserInfoActivity$11(UserInfoActivity activity0) {
        activity = activity0;
    }

    final UserInfoActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
