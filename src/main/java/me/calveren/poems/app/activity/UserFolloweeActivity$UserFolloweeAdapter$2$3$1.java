package me.calveren.poems.app.activity;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import me.calveren.poems.app.R;

import org.apache.http.Header;

/**
 * Handles the unfollow request. Success does nothing because the row was changed before sending.
 * On failure it shows a toast and restores the icon for the captured status, which is
 * "followee_both" here.
 */
class UserFolloweeActivity$UserFolloweeAdapter$2$3$1 extends AsyncHttpResponseHandler {
                      final UserFolloweeActivity$UserFolloweeAdapter$2$3 parent;

                      UserFolloweeActivity$UserFolloweeAdapter$2$3$1(UserFolloweeActivity$UserFolloweeAdapter$2$3 parent) {
                        this.parent = parent;
                      }

                      @Override
                      public void onSuccess(int i, Header[] headers, byte[] bytes) {

                      }

                      @Override
                      public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(parent.owner.adapter.activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                        if (parent.owner.followStatus.equals("followee")) {
                          parent.owner.statusIcon.setImageResource(R.drawable.followee_attention);
                        } else {
                          if (parent.owner.followStatus.equals("followee_both")) {
                            parent.owner.statusIcon.setImageResource(R.drawable.followee_hufen);
                          }
                        }
                      }
                    }
