/*
 * Binds UserCollectActivity's back icon and list view by resource id from the given source, with
 * ButterKnife throwing if either view is missing; reset clears both fields again.
 */
package me.calveren.poems.app.activity;

import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class UserCollectActivity$$ViewInjector {

  public static void inject (ButterKnife.Finder finder, UserCollectActivity target, Object source ) {
    target.userCollectBack = (ImageView) finder.findRequiredView(source, R.id.user_collect_back, "field 'userCollectBack'");
    target.collectListView = (ListView) finder.findRequiredView(source, R.id.user_collect_info, "field 'collectListView'");
  }
  public static void reset (UserCollectActivity target) {
    target.userCollectBack = null;
    target.collectListView = null;
  }
}
