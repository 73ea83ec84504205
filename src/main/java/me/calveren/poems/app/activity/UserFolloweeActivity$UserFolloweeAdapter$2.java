package me.calveren.poems.app.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import me.calveren.poems.app.R;

/**
 * Follow-button click for one row. Without a network it only shows a toast. A "followee" row
 * switches to "followee_both" at once and sends the request. A "followee_both" row asks for
 * confirmation first. Other statuses do nothing.
 */
class UserFolloweeActivity$UserFolloweeAdapter$2 implements View.OnClickListener {
          final UserFolloweeActivity.UserFolloweeAdapter adapter;
          final String followStatus;
          /**
           * Indexes displayedItems as it was when the row was drawn.
           */
          final int position;
          final ImageView statusIcon;
          final Map user;

          UserFolloweeActivity$UserFolloweeAdapter$2(UserFolloweeActivity.UserFolloweeAdapter adapter, String followStatus, int position, ImageView statusIcon, Map user) {
            this.adapter = adapter;
            this.followStatus = followStatus;
            this.position = position;
            this.statusIcon = statusIcon;
            this.user = user;
          }

          @Override
          public void onClick(View view) {
            if (adapter.activity.isNetworkAvailable()) {
              // A one-element array, so the dialog's confirm handler can change the flag it passes
              // on.
              final boolean[] follow = {true};
              if (followStatus.equals("followee")) {
                if (followStatus.equals("followee")) {
                  // The map and icon change before the request is sent. The response handler puts
                  // back only the icon on failure.
                  adapter.activity.displayedItems.get(position).put("followStatus", "followee_both");
                  statusIcon.setImageResource(R.drawable.followee_hufen);
                  follow[0] = true;
                } else {
                  if (followStatus.equals("followee_both")){
                    adapter.activity.displayedItems.get(position).put("followStatus", "followee");
                    statusIcon.setImageResource(R.drawable.followee_attention);
                    follow[0] = false;
                  }
                }
                adapter.activity.followChangeListener.onChangeFollow(adapter.activity.userId,
                    user.get("user_id").toString(), follow[0], new UserFolloweeActivity$UserFolloweeAdapter$2$1(this));
              } else {
                if (followStatus.equals("followee_both")){
                  final Dialog unFollowDialog = new Dialog(adapter.activity, R.style.MyDialog);
                  unFollowDialog.setContentView(R.layout.friend_unfollow_dialog);
                  TextView unFollowCancel = (TextView) unFollowDialog.findViewById(R.id.friend_unfollow_cancel);
                  TextView unFollowConfirm = (TextView) unFollowDialog.findViewById(R.id.friend_unfollow_confirm);
                  TextView unFollowTitle = (TextView) unFollowDialog.findViewById(R.id.friend_unfollow_title);
                  // The title is friend_unfollow_title formatted with the followee's username.
                  unFollowTitle.setText(String.format(adapter.activity.getString(R.string.friend_unfollow_title), user.get("username").toString()));
                  // Cancel only dismisses the dialog. Confirm updates the row and sends the
                  // request.
                  unFollowCancel.setOnClickListener(new UserFolloweeActivity$UserFolloweeAdapter$2$2(this, unFollowDialog));
                  unFollowConfirm.setOnClickListener(new UserFolloweeActivity$UserFolloweeAdapter$2$3(this, follow, unFollowDialog));
                  unFollowDialog.show();
                }
              }

            } else {
              Toast.makeText(adapter.activity, "网络链接异常..", Toast.LENGTH_SHORT).show();
            }
          }
        }
