/*
 * Binds the title text view and the back image view of FriendsFolloweeActivity from a layout
 * source into its fields, and reset sets both fields back to null. The string given to
 * findRequiredView names the field in the error raised when the view id is absent.
 */
package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class FriendsFolloweeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.activity.FriendsFolloweeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friends_followee_title, "field 'friendsFolloweeTitle'");
    target.friendsFolloweeTitle = (TextView)view;
    view = finder.findRequiredView(source, R.id.friends_followee_back, "field 'friendfolloweeBack'");
    target.friendfolloweeBack = (ImageView)view;
  }

  public static void reset(me.calveren.poems.app.activity.FriendsFolloweeActivity target) {
    target.friendsFolloweeTitle = null;
    target.friendfolloweeBack = null;
  }
}
