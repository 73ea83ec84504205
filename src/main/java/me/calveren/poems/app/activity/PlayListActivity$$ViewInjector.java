/*
 * Binds the four annotated views of PlayListActivity and wires the two clickable ones to the
 * activity's handlers. inject looks up each view by id, casts it to the field's type and stores
 * it, and reset clears the same fields again.
 */
package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.calveren.poems.app.R;

public class PlayListActivity$$ViewInjector {
  /**
   * findRequiredView throws when an id is absent, and the description string names the field and
   * method so the error says which binding failed. DebouncingOnClickListener ignores rapid repeat
   * clicks, so each tap calls closeThis or retryGetData only once.
   */
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.activity.PlayListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.person_back, "field 'back' and method 'closeThis'");
    target.back = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.closeThis();
        }
      });
    view = finder.findRequiredView(source, R.id.no_netwrok, "field 'layError' and method 'retryGetData'");
    target.layError = (RelativeLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.retryGetData();
        }
      });
    view = finder.findRequiredView(source, R.id.loading_lay, "field 'layLoading'");
    target.layLoading = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.loading_pic, "field 'loadingPic'");
    target.loadingPic = (ImageView) view;
  }

  /**
   * Only the fields are cleared; the click listeners set by inject stay attached to their views.
   */
  public static void reset(me.calveren.poems.app.activity.PlayListActivity target) {
    target.back = null;
    target.layError = null;
    target.layLoading = null;
    target.loadingPic = null;
  }
}
