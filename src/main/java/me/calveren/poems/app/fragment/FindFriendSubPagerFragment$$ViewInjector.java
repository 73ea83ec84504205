/*
 * Binds FindFriendSubPagerFragment's list, auth button and two container views by resource id, and
 * wires the button's click to doSinaAuth. findRequiredView makes every id mandatory. reset nulls
 * the four fields but leaves the click listener on the button view.
 */
package me.calveren.poems.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.calveren.poems.app.R;

public class FindFriendSubPagerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.fragment.FindFriendSubPagerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.follow_list, "field 'friendList'");
    target.friendList = (ListView) view;
    view = finder.findRequiredView(source, R.id.do_sina_auth, "field 'sinaAuthBtn' and method 'doSinaAuth'");
    target.sinaAuthBtn = (ImageView) view;
    // A DebouncingOnClickListener drops rapid repeat clicks, so one burst of taps starts only one
    // authorization.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.doSinaAuth();
        }
      });
    view = finder.findRequiredView(source, R.id.find_friend_sina_unauth_view, "field 'unSinaAuthView'");
    target.unSinaAuthView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.find_friend_all_list_view, "field 'allListView'");
    target.allListView = (LinearLayout) view;
  }

  public static void reset(me.calveren.poems.app.fragment.FindFriendSubPagerFragment target) {
    target.friendList = null;
    target.sinaAuthBtn = null;
    target.unSinaAuthView = null;
    target.allListView = null;
  }
}
