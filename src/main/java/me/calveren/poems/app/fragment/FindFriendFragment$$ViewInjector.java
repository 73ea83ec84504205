/*
 * Binds FindFriendFragment's close button by id, failing if the layout lacks it, and sends its
 * debounced clicks to closeThis.
 */
package me.calveren.poems.app.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class FindFriendFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FindFriendFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.find_friend_close, "field 'findFriendClose' and method 'closeThis'");
    target.findFriendClose = (ImageView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.closeThis();
        }
      });
  }

  /**
   * Clears the one field that inject set, so the fragment stops holding the button.
   */
  public static void reset(FindFriendFragment target) {
    target.findFriendClose = null;
  }
}
