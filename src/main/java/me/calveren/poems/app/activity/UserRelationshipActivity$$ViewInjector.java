/*
 * Binds the return image view into UserRelationshipActivity by its id and sends its clicks to
 * returnThis; reset clears the field again.
 */
package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.calveren.poems.app.R;

/** Not intended for public use. */
public class UserRelationshipActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.activity.UserRelationshipActivity target, Object source) {
    View view;
    // findRequiredView fails with the given description if the layout lacks this id, so the
    // activity's layout must contain it.
    view = finder.findRequiredView(source, R.id.user_relationship_return, "field 'relationshipReturn' and method 'returnThis'");
    target.relationshipReturn = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.returnThis();
        }
      });
  }

  public static void reset(me.calveren.poems.app.activity.UserRelationshipActivity target) {
    target.relationshipReturn = null;
  }
}
