/*
 * Closes the unfollow dialog that FollowButtonListener built, leaving the row's follow status and
 * icon unchanged.
 */
package me.calveren.poems.app.activity;

import android.app.Dialog;
import android.view.View;

/**
*dialog中的取消按钮，关闭对话框
*/
class CancelDialogListener implements View.OnClickListener {
	FollowButtonListener parent;
	Dialog dialog;

	CancelDialogListener(FollowButtonListener fb, Dialog d) {
		this.parent = fb;
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
