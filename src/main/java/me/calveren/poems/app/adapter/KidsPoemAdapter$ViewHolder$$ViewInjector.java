/*
 * Binds the four views of one KidsPoemAdapter row into a KidsPoemAdapter.ViewHolder, and clears
 * them again. inject looks each id up in source through the ButterKnife finder and casts the view
 * to the field's type; reset nulls the same four fields.
 */
package me.calveren.poems.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class KidsPoemAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.adapter.KidsPoemAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so the row
    // layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.content_id, "field 'contentId'");
    target.contentId = (TextView) view;
    view = finder.findRequiredView(source, R.id.subject, "field 'subject'");
    target.subject = (TextView) view;
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    target.author = (TextView) view;
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.status = (ImageView) view;
  }

  public static void reset(me.calveren.poems.app.adapter.KidsPoemAdapter.ViewHolder target) {
    target.contentId = null;
    target.subject = null;
    target.author = null;
    target.status = null;
  }
}
