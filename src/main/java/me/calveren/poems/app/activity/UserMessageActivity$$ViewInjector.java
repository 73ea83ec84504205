/*
 * Binds the two views of UserMessageActivity by resource id and clears them again: inject looks
 * each view up through the finder, and reset sets both fields back to null.
 */
package me.calveren.poems.app.activity;

import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

/**
 * 类说明：简单而实用  将视图绑定到字段和方法依赖注入框架
 */
public class UserMessageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.activity.UserMessageActivity target, Object source) {
    target.userMessageBack = (ImageView) finder.findRequiredView(source, R.id.user_message_back, "field 'userMessageBack'");
    target.messageListView = (ListView) finder.findRequiredView(source, R.id.user_message_info, "field 'messageListView'");
  }

  /**
   * Call only after inject; afterwards both fields stay null until inject runs again.
   */
  public static void reset(me.calveren.poems.app.activity.UserMessageActivity target) {
    target.userMessageBack = null;
    target.messageListView = null;
  }
}
