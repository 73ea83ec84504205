/*
 * Binds the adapter's userAvatar and star fields to views found by id in the given source, and
 * reset sets both fields back to null.
 */
package me.calveren.poems.app.adapter;

import android.widget.ImageView;

import butterknife.ButterKnife;

public class FriendListAdapter$$ViewInjector {
  /**
   * getView calls this for each newly inflated row, so the two fields always point at the most
   * recently bound row.
   */
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.adapter.FriendListAdapter target, Object source) {
    target.userAvatar = (ImageView) finder.findRequiredView(source, me.calveren.poems.app.R.id.friend_list_avatar, "field 'userAvatar'");
    target.star = (ImageView) finder.findRequiredView(source, me.calveren.poems.app.R.id.star, "field 'star'");
  }

  public static void reset(me.calveren.poems.app.adapter.FriendListAdapter target) {
    target.userAvatar = null;
    target.star = null;
  }
}
