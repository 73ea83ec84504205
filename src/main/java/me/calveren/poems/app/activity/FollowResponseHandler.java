/*
 * Receives the reply to a follow request from FollowButtonListener: success needs no action
 * because the row was already updated, and failure shows a retry toast over the activity.
 */
package me.calveren.poems.app.activity;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class FollowResponseHandler extends AsyncHttpResponseHandler {
	FollowButtonListener parent;

	FollowResponseHandler(FollowButtonListener f) {
		this.parent = f;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Toast.makeText(parent.adapter.activity, "操作失败，请重试",
				Toast.LENGTH_SHORT).show();
	}
}
