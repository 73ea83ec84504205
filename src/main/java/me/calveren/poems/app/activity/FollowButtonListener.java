/*
 * Handles a tap on a row's follow button, using the adapter, status, row map, position and icon
 * captured when the row was bound. When the row is already followed, it opens a confirmation
 * dialog whose cancel and confirm listeners read these fields back. When it is not, the row map's
 * status and the icon change at once, the list refreshes, and a follow request goes out through
 * the activity's followActionListener with a FollowResponseHandler. Without a network, a toast is
 * shown instead.
 */
package me.calveren.poems.app.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import me.calveren.poems.app.R;

class FollowButtonListener implements View.OnClickListener {
	UserFollowActivity.UserFollowAdapter adapter;
	/**
	 * Status at bind time; the dialog's listeners read it back through this object.
	 */
	String followStatus;
	Map<String, String> item;
	int position;
	ImageView followButton;

	FollowButtonListener(UserFollowActivity.UserFollowAdapter u,
			String followStatus, Map<String, String> item, int position,
			ImageView followButton) {
		this.adapter = u;
		this.followStatus = followStatus;
		this.item = item;
		this.position = position;
		this.followButton = followButton;
	}

	@Override
	public void onClick(View v) {
		// 更新关注状态
		if (adapter.activity.isNetworkAvailable()) {
			// Already followed statuses need confirmation first; both dialog listeners get this
			// listener and the dialog.
			if (followStatus.equals("follow")||followStatus.equals("follow_both")) {
				Dialog d = new Dialog(adapter.activity, R.style.MyDialog);
				d.setContentView(R.layout.friend_unfollow_dialog);

				TextView cancelText = (TextView) d
						.findViewById(R.id.friend_unfollow_cancel);
				TextView confirmText = (TextView) d
						.findViewById(R.id.friend_unfollow_confirm);
				TextView dialogTitle = (TextView) d
						.findViewById(R.id.friend_unfollow_title);
				// The title string is a format that receives the row's username.
				dialogTitle.setText(String.format(
						adapter.activity.getString(R.string.friend_unfollow_title),
						item.get("username").toString()));
				cancelText.setOnClickListener(new CancelDialogListener(this, d));
				confirmText.setOnClickListener(new ConfirmUnfollowListener(
						this, d));
				d.show();
			} else {
				adapter.activity.visibleItems.get(position)
						.put("followStatus", "follow");
				// followee becomes follow_both with the followee_hufen icon; any other status
				// becomes follow.
				if (followStatus.equals("followee")) {
					adapter.activity.visibleItems
							.get(position).put(
							"followStatus",
							"follow_both");
					followButton.setImageResource(R.drawable.followee_hufen);
				} else {
					adapter.activity.visibleItems
							.get(position).put(
							"followStatus", "follow");
					followButton
							.setImageResource(R.drawable.follow_attention_gray);
				}

				adapter.activity.adapter.notifyDataSetChanged();
				// true asks for a follow. The row is updated before the reply arrives.
				adapter.activity.followActionListener.onChangeFollow(
						adapter.activity.userId,
						item.get("user_id").toString(), true,
						new FollowResponseHandler(this));
			}
		} else {
			Toast.makeText(adapter.activity, "网络链接异常..", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
