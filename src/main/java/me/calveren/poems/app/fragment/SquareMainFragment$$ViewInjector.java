/*
 * Binds SquareMainFragment's views. inject finds the required view with id square_back, stores it
 * in the back field and makes a click on it call closeThis through a debouncing listener; reset
 * sets the field back to null.
 */
package me.calveren.poems.app.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.calveren.poems.app.R;

public class SquareMainFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.fragment.SquareMainFragment target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.square_back, "field 'back' and method 'closeThis'");
    target.back = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {

          target.closeThis();
        }
      });
  }

  public static void reset(me.calveren.poems.app.fragment.SquareMainFragment target) {

    target.back = null;
  }
}
