/*
 * Receives the reply to an unfollow confirmed in the dialog. Success needs no action, and failure
 * shows a retry toast, reaching the activity through the confirm listener and its
 * FollowButtonListener.
 */
package me.calveren.poems.app.activity;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class UnfollowResponseHandler extends AsyncHttpResponseHandler {
	ConfirmUnfollowListener parent;

	UnfollowResponseHandler(ConfirmUnfollowListener c) {
		this.parent = c;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Toast.makeText(parent.parent.adapter.activity, "操作失败，请重试",
				Toast.LENGTH_SHORT).show();
	}
}
