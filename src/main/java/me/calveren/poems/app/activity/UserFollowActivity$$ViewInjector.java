/*
 * Binds the title text and back button of UserFollowActivity to their fields by id when
 * ButterKnife.inject runs; findRequiredView fails with the given field description when a view is
 * missing, and reset sets both fields back to null.
 */
package me.calveren.poems.app.activity;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class UserFollowActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, UserFollowActivity target, Object source)
  {
    target.userFollowTitle = ((TextView)finder.findRequiredView(source, R.id.user_follow_title, "field 'userFollowTitle'"));
    target.userFollowBack = ((ImageView)finder.findRequiredView(source, R.id.user_follow_back, "field 'userFollowBack'"));
  }

  public static void reset(UserFollowActivity target)
  {
    target.userFollowTitle = null;
    target.userFollowBack = null;
  }
}
