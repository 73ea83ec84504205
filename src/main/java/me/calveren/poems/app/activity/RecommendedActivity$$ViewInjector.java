/*
 * Binds RecommendedActivity's return button and list view from its layout and sends debounced
 * return-button clicks to onReturnClicked. inject needs both ids present in the inflated layout,
 * and reset nulls both fields.
 */
package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.calveren.poems.app.R;

public class RecommendedActivity$$ViewInjector {
 public static void inject(ButterKnife.Finder finder, final RecommendedActivity target, Object source) {
    View view;
    // The description string is the text of the error thrown when this view is missing.
    view = finder.findRequiredView(source, R.id.recommended_view_return, "field 'recommendedReturn' and method 'onReturnClicked'");
    target.recommendedReturn = (ImageView) view;
    view.setOnClickListener(new ReturnClickListener(target));
    view = finder.findRequiredView(source, R.id.recommended_all_list, "field 'recommendedList'");
    target.recommendedList = (ListView) view;
  }

  public static void reset(RecommendedActivity target) {
    target.recommendedReturn = null;
    target.recommendedList = null;
  }

  /**
   * Keeps the activity it was built with and calls its onReturnClicked for each click that gets
   * past the debounce.
   */
  static final class ReturnClickListener extends DebouncingOnClickListener {
    final RecommendedActivity activity;

    ReturnClickListener(RecommendedActivity activity) {
      super();
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      activity.onReturnClicked();
    }
  }
}
