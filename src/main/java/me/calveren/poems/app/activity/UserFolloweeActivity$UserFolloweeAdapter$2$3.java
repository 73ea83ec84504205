package me.calveren.poems.app.activity;

import android.app.Dialog;
import android.view.View;

import me.calveren.poems.app.R;

/**
 * Confirm button of the unfollow dialog. confirmed is the click handler's one-element flag, so
 * clearing it here changes the value passed to onChangeFollow.
 */
class UserFolloweeActivity$UserFolloweeAdapter$2$3 implements View.OnClickListener {
                  final UserFolloweeActivity$UserFolloweeAdapter$2 owner;
                  final boolean[] confirmed;
                  final Dialog dialog;

                  UserFolloweeActivity$UserFolloweeAdapter$2$3(UserFolloweeActivity$UserFolloweeAdapter$2 owner, boolean[] confirmed, Dialog dialog) {
                    this.owner = owner;
                    this.confirmed = confirmed;
                    this.dialog = dialog;
                  }

                  @Override
                  public void onClick(View view) {
                    // The row's map and icon switch to "followee" before the request. A failed
                    // request only resets the icon.
                    if (owner.followStatus.equals("followee_both")) {
                      owner.adapter.activity.displayedItems.get(owner.position).put("followStatus", "followee");
                      owner.statusIcon.setImageResource(R.drawable.followee_attention);
                      confirmed[0] = false;
                    }
                    owner.adapter.activity.followChangeListener.onChangeFollow(owner.adapter.activity.userId,
                        owner.user.get("user_id").toString(), confirmed[0], new UserFolloweeActivity$UserFolloweeAdapter$2$3$1(this));
                    dialog.dismiss();
                  }
                }
