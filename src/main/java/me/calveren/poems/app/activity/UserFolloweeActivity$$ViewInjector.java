/*
 * Connects the two views of UserFolloweeActivity to its fields. inject finds the list and the back
 * button by id in source through the finder and casts each one onto the target. reset sets both
 * fields back to null. The third argument to findRequiredView names the field, for ButterKnife's
 * message when an id is not found.
 */
package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class UserFolloweeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.activity.UserFolloweeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_followee_friends, "field 'userFolloweeListView'");
    target.userFolloweeListView = (ListView)  view;
    view = finder.findRequiredView(source, R.id.user_followee_back, "field 'userFolloweeBack'");
    target.userFolloweeBack = (ImageView)  view;
  }

  public static void reset(me.calveren.poems.app.activity.UserFolloweeActivity target) {
    target.userFolloweeListView = null;
    target.userFolloweeBack = null;
  }
}
