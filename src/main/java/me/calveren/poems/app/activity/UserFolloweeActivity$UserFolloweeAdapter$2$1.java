package me.calveren.poems.app.activity;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import me.calveren.poems.app.R;

import org.apache.http.Header;

/**
 * Handles the request sent from a "followee" row. On success it only redraws. On failure it shows
 * a toast and restores the icon for the status the row had when drawn.
 */
class UserFolloweeActivity$UserFolloweeAdapter$2$1 extends AsyncHttpResponseHandler {
      final UserFolloweeActivity$UserFolloweeAdapter$2 owner;

      UserFolloweeActivity$UserFolloweeAdapter$2$1(UserFolloweeActivity$UserFolloweeAdapter$2 owner) {
        this.owner = owner;
      }

      @Override
      public void onSuccess(int i, Header[] headers, byte[] bytes) {
        owner.adapter.activity.adapter.notifyDataSetChanged();
      }

      @Override
      public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        Toast.makeText(owner.adapter.activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
        if (owner.followStatus.equals("followee")) {
          owner.statusIcon.setImageResource(R.drawable.followee_attention);
        } else {
          if (owner.followStatus.equals("followee_both")){
            owner.statusIcon.setImageResource(R.drawable.followee_hufen);
          }
        }
      }
    }
