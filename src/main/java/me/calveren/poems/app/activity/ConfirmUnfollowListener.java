/*
 * Confirms an unfollow from the dialog opened by FollowButtonListener: it rewrites the tapped
 * row's status, icon and list, sends the unfollow through the activity, then closes the dialog.
 */
package me.calveren.poems.app.activity;

import android.app.Dialog;
import android.view.View;

import me.calveren.poems.app.R;

class ConfirmUnfollowListener implements View.OnClickListener {
	FollowButtonListener parent;
	Dialog dialog;

	ConfirmUnfollowListener(FollowButtonListener fb, Dialog d) {
		this.parent = fb;
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		parent.adapter.activity.visibleItems
				.get(parent.position).put(
				"followStatus", "none");
		// follow becomes none and follow_both becomes followee; any other status keeps the none
		// written just above.
		if (parent.followStatus.equals("follow")) {
			parent.adapter.activity.visibleItems
					.get(parent.position).put(
					"followStatus", "none");
		} else if (parent.followStatus.equals("follow_both")) {
			parent.adapter.activity.visibleItems
					.get(parent.position).put(
					"followStatus", "followee");
		}
		parent.followButton
				.setImageResource(R.drawable.follow_attention_gray);
		parent.adapter.activity.adapter.notifyDataSetChanged();
		// false asks onChangeFollow for an unfollow, and UnfollowResponseHandler shows a toast if
		// the request fails.
		parent.adapter.activity.followActionListener.onChangeFollow(
				parent.adapter.activity.userId,
				parent.item.get("user_id").toString(),
				false, new UnfollowResponseHandler(this));
		dialog.dismiss();
	}
}
