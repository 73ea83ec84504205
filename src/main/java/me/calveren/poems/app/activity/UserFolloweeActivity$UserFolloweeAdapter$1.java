package me.calveren.poems.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Map;

import me.calveren.poems.app.TestHome;

/**
 * Avatar click. The signed-in user's own row opens TestHome on the user menu and closes this
 * screen. Any other row opens FriendsPageActivity with that user's name, picture and id.
 */
class UserFolloweeActivity$UserFolloweeAdapter$1 implements View.OnClickListener {
    final UserFolloweeActivity.UserFolloweeAdapter adapter;
    final Map user;
    final String followStatus;

    UserFolloweeActivity$UserFolloweeAdapter$1(UserFolloweeActivity.UserFolloweeAdapter adapter, Map user, String followStatus) {
      this.adapter = adapter;
      this.user = user;
      this.followStatus = followStatus;
    }

    @Override
    public void onClick(View view) {
      SharedPreferences sharedPref = adapter.activity.getSharedPreferences("poems", 0);
      // Compares against the id stored in "poems", not the userId being viewed, so the signed-in
      // user's own row is recognised even in someone else's list.
      if (sharedPref.getString("user_id", "").equals(user.get("user_id").toString())) {
        Intent intent = new Intent(adapter.activity, TestHome.class);
        intent.putExtra("homeFragmentFlag", "home_menu_user");
        adapter.activity.startActivityForResult(intent, 0);
        adapter.activity.finish();
      } else {
        Intent intent = new Intent(adapter.activity, FriendsPageActivity.class);
        intent.putExtra("user_name", user.get("username").toString());
        intent.putExtra("user_pic", user.get("avatar").toString());
        intent.putExtra("user_id", user.get("user_id").toString());
        // follow_status is false for "followee" and true for "followee_both". Any other status
        // leaves the extra unset.
        if (followStatus.equals("followee")) {
          intent.putExtra("follow_status", false);
        } else {
          if (followStatus.equals("followee_both")) {
            intent.putExtra("follow_status", true);
          }
        }
        adapter.activity.startActivityForResult(intent, 0);
      }

    }
  }
