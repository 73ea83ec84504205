/*
 * Binds AboutActivity's layout to its fields and click handlers. inject looks up each id in source
 * through the finder, casts the view to the field's type and assigns it, and reset clears the same
 * fields. The quoted text names the field or method and appears in the error raised when a
 * required view is missing.
 */
package me.calveren.poems.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.activity.AboutActivity target, Object source) {
    View view;
    target.mark = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_mark, "field 'mark'");
    target.feedBack = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_feed_back, "field 'feedBack'");
    target.aboutMusic = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_feed_music, "field 'aboutMusic'");
    target.beidao = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_feed_beidao, "field 'beidao'");
    target.aboutMe = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_about_me, "field 'aboutMe'");
    // back_homepage serves both a field and a handler; its debounced listener calls
    // backToHomepage.
    view = finder.findRequiredView(source, R.id.back_homepage, "field 'backHomePage' and method 'backToHomepage'");
    target.backHomePage = (android.widget.ImageView) view;
    view.setOnClickListener(new BackHomepageClickListener(target));
    target.barText = (android.widget.TextView) finder.findRequiredView(source, R.id.bar_text, "field 'barText'");
    // lay_about binds only a handler, so no field is set and reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.lay_about, "method 'stop'");
    view.setOnClickListener(new StopClickListener(target));
  }

  public static void reset(me.calveren.poems.app.activity.AboutActivity target) {
    target.mark = null;
    target.feedBack = null;
    target.aboutMusic = null;
    target.beidao = null;
    target.aboutMe = null;
    target.backHomePage = null;
    target.barText = null;
  }
}
