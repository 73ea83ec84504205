/*
 * Copies two ImageViews from an inflated row into RelationshipListAdapter's package-visible
 * fields, and reset clears them again.
 */
package me.calveren.poems.app.adapter;

import android.widget.ImageView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class RelationshipListAdapter$$ViewInjector {
  /**
   * Binds userAvatar and star from the row just inflated in getView; findRequiredView requires
   * both ids in friend_list_item.
   */
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.adapter.RelationshipListAdapter target, Object source) {
    target.userAvatar = (ImageView) finder.findRequiredView(source, R.id.friend_list_avatar, "field 'userAvatar'");
    target.star = (ImageView) finder.findRequiredView(source, R.id.star, "field 'star'");
  }

  /**
   * Nulls both fields so the adapter holds no stale views. inject must run again before they are
   * used.
   */
  public static void reset(me.calveren.poems.app.adapter.RelationshipListAdapter target) {
    target.userAvatar = null;
    target.star = null;
  }
}
