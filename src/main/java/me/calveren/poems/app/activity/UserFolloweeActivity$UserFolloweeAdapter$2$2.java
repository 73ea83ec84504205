package me.calveren.poems.app.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the unfollow dialog. It closes the dialog without touching the row and without
 * sending a request.
 */
class UserFolloweeActivity$UserFolloweeAdapter$2$2 implements View.OnClickListener {
                  final UserFolloweeActivity$UserFolloweeAdapter$2 owner;
                  final Dialog dialog;

                  UserFolloweeActivity$UserFolloweeAdapter$2$2(UserFolloweeActivity$UserFolloweeAdapter$2 owner, Dialog dialog) {
                    this.owner = owner;
                    this.dialog = dialog;
                  }

                  @Override
                  public void onClick(View view) {
                    dialog.dismiss();
                  }
                }
