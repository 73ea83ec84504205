/*
 * Binds AnthologyFragment's view fields to views found by id in a source, and wires two of them to
 * its openSearch and buyPoem methods through debouncing click listeners. Each lookup is required,
 * so a missing id fails, with the quoted field description in the message. inject runs once the
 * layout exists, and reset clears the same five fields so the fragment stops holding the views.
 */
package me.calveren.poems.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;
import me.calveren.poems.app.widget.MySwipeRefresh;

public class AnthologyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AnthologyFragment target, Object source) {
    View view;
    target.anthologies = (ListView) finder.findRequiredView(source, R.id.home_anthology, "field 'anthologies'");
    target.poemList = (RelativeLayout) finder.findRequiredView(source, R.id.poem_list, "field 'poemList'");
    // One lookup fills both the field and the click binding, so the listener goes onto the same
    // view the field holds.
    view = finder.findRequiredView(source, R.id.home_anthology_find, "field 'anthologyFind' and method 'openSearch'");
    target.anthologyFind = (ImageView) view;
    // The debouncing listener ignores rapid repeat clicks and passes the rest to doClick.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openSearch();
        }
      });
    view = finder.findRequiredView(source, R.id.poems_purchase, "field 'poemsPurchase' and method 'buyPoem'");
    target.poemsPurchase = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.buyPoem();
        }
      });
    target.anthologyRefreshLayout = (MySwipeRefresh) finder.findRequiredView(source, R.id.anthology_refresh_layout, "field 'anthologyRefreshLayout'");
  }

  public static void reset(AnthologyFragment target) {
    target.anthologies = null;
    target.poemList = null;
    target.anthologyFind = null;
    target.poemsPurchase = null;
    target.anthologyRefreshLayout = null;
  }
}
