/*
 * In inject, binds UserRelationshipPagerFragment's relationshipList field to the required ListView
 * with id relationship_list; reset sets the field back to null.
 */
package me.calveren.poems.app.fragment;

import android.widget.ListView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class UserRelationshipPagerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.fragment.UserRelationshipPagerFragment target, Object source) {

    target.relationshipList = (ListView) finder.findRequiredView(source, R.id.relationship_list, "field 'relationshipList'");
  }

  public static void reset(me.calveren.poems.app.fragment.UserRelationshipPagerFragment target) {

    target.relationshipList = null;
  }
}
