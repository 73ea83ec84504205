/*
 * Binds five views of one inflated play-list row straight into fields of the PlayListAdapter
 * itself (date, duration, user name, avatar and star), and reset nulls them. The avatar comes from
 * the person_user_pic id but lands in the logo field.
 */
package me.calveren.poems.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class PlayListAdapter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.adapter.PlayListAdapter target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if an id is missing, so every row layout
    // passed in must hold all five.
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = (TextView) view;
    view = finder.findRequiredView(source, R.id.duration, "field 'duration'");
    target.duration = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) view;
    view = finder.findRequiredView(source, R.id.person_user_pic, "field 'logo'");
    target.logo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.star, "field 'star'");
    target.star = (ImageView) view;
  }

  public static void reset(me.calveren.poems.app.adapter.PlayListAdapter target) {
    target.date = null;
    target.duration = null;
    target.userName = null;
    target.logo = null;
    target.star = null;
  }
}
