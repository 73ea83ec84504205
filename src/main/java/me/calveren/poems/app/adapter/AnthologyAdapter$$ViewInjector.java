/*
 * Looks up the cover image and title text views in the given source view and stores them in the
 * AnthologyAdapter's fields; reset nulls both.
 */
package me.calveren.poems.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

/** Not intended for public use. */
public class AnthologyAdapter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, me.calveren.poems.app.adapter.AnthologyAdapter target, Object source) {
    // Both ids are required; a row layout without either one fails here.
    target.cover = (ImageView) finder.findRequiredView(source, R.id.anthology_cover, "field 'cover'");
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
  }

  public static void reset(me.calveren.poems.app.adapter.AnthologyAdapter target) {
    target.cover = null;
    target.title = null;
  }
}
