/*
 * Binds FindFriendListActivity's return image: inject stores the required view in findFriendReturn
 * and routes its clicks, debounced, to onReturnClicked. reset clears the field again.
 */
package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.calveren.poems.app.R;

public class FindFriendListActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final FindFriendListActivity target, Object source) {
    View view;
    // findRequiredView fails with this description if the layout lacks the view.
    view = finder.findRequiredView(source, R.id.find_friend_return, "field 'findFriendReturn' and method 'onReturnClicked'");
    target.findFriendReturn = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onReturnClicked();
        }
      });
  }

  public static void reset(FindFriendListActivity target) {
    target.findFriendReturn = null;
  }
}
