/*
 * Binds FindFriendMainFragment's five view fields from a source by resource id and clears them
 * again. Each lookup goes through findRequiredView, so a layout lacking any of these ids fails at
 * injection. reset nulls the same five fields so the fragment stops holding views it no longer
 * shows.
 */
package me.calveren.poems.app.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class FindFriendMainFragment$$ViewInjector {
  /**
   * The third argument of each findRequiredView call names the field in the message used when the
   * id is absent. Each result is cast to the field's widget type, so a layout using a different
   * widget class for an id fails with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.fragment.FindFriendMainFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.find_friend_weibo, "field 'findFriendWeibo'");
    target.findFriendWeibo = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.find_friend_contact, "field 'findFriendContact'");
    target.findFriendContact = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.find_recommended_more, "field 'findRecommendedMore'");
    target.findRecommendedMore = (TextView) view;
    view = finder.findRequiredView(source, R.id.find_recommended_list, "field 'findRecommendedList'");
    target.findRecommendedList = (ListView) view;
    view = finder.findRequiredView(source, R.id.no_netwrok, "field 'noNetLay'");
    target.noNetLay = (RelativeLayout) view;
  }

  public static void reset(me.calveren.poems.app.fragment.FindFriendMainFragment target) {
    target.findFriendWeibo = null;
    target.findFriendContact = null;
    target.findRecommendedMore = null;
    target.findRecommendedList = null;
    target.noNetLay = null;
  }
}
