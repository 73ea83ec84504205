/*
 * Binds PostActivity's four view fields from its inflated layout and routes clicks on the cancel
 * and post views to the activity's handlers. inject must run after the content view is set,
 * because every lookup is required and fails when its id is absent. reset clears the same four
 * fields.
 */
package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.calveren.poems.app.R;

public class PostActivity$$ViewInjector {
 public static void inject(ButterKnife.Finder finder, final PostActivity target, Object source) {
    View view;
    // The description string is the text ButterKnife puts in the error it throws when this view
    // cannot be found.
    view = finder.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onCancelClicked'");
    target.cancel = (TextView) view;
    view.setOnClickListener(new CancelClickListener(target));
    view = finder.findRequiredView(source, R.id.post, "field 'post' and method 'onPostClicked'");
    target.post = (TextView) view;
    view.setOnClickListener(new PostClickListener(target));
    view = finder.findRequiredView(source, R.id.contentTxt, "field 'contentTxt'");
    target.contentTxt = (EditText) view;
    view = finder.findRequiredView(source, R.id.hole_lay, "field 'lay'");
    target.lay = (RelativeLayout) view;
  }

  public static void reset(PostActivity target) {
    target.cancel = null;
    target.post = null;
    target.contentTxt = null;
    target.lay = null;
  }

  /**
   * Keeps the activity it was built with and, for each click the debouncing base class lets
   * through, calls onCancelClicked on it; PostClickListener does the same for onPostClicked.
   */
  static final class CancelClickListener extends DebouncingOnClickListener {
    final PostActivity activity;

    CancelClickListener(PostActivity activity) {
      super();
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      activity.onCancelClicked();
    }
  }

  static final class PostClickListener extends DebouncingOnClickListener {
    final PostActivity activity;

    PostClickListener(PostActivity activity) {
      super();
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      activity.onPostClicked();
    }
  }
}
