/*
 * Binds the header views of FriendsPageActivity. inject looks up each required view by id in
 * source through the ButterKnife finder, casts it where needed and stores it in the matching field
 * of target. reset sets the same nine fields back to null.
 */
package me.calveren.poems.app.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class FriendsPageActivity$$ViewInjector {
  /**
   * Every lookup is required, so an id missing from source makes ButterKnife throw instead of
   * leaving a null field. The activity passes its inflated list header as source, so all nine ids
   * must exist in that header layout.
   */
  public static void inject(ButterKnife.Finder finder, final FriendsPageActivity target, Object source) {
    target.followNum = (TextView) finder.findRequiredView(source, R.id.friends_follow_num, "field 'followNum'");
    target.followeeNum = (TextView) finder.findRequiredView(source, R.id.friends_followee_num, "field 'followeeNum'");
    target.personName = (TextView) finder.findRequiredView(source, R.id.friends_person_username, "field 'personName'");
    target.nolay = (RelativeLayout) finder.findRequiredView(source, R.id.friends_no_record_lay, "field 'nolay'");
    target.noTxt = (TextView) finder.findRequiredView(source, R.id.friends_no_record_word, "field 'noTxt'");
    target.star = (ImageView) finder.findRequiredView(source, R.id.friends_star, "field 'star'");
    target.noNetLay = (RelativeLayout) finder.findRequiredView(source, R.id.friends_no_netwrok, "field 'noNetLay'");
    target.homeTop = finder.findRequiredView(source, R.id.friends_home_top, "field 'homeTop'");
    target.moveLay = finder.findRequiredView(source, R.id.friends_person_pic_frame, "field 'moveLay'");
  }

  /**
   * Drops the view references so target no longer holds the views. Any later use of these fields
   * sees null until inject runs again.
   */
  public static void reset(FriendsPageActivity target) {
    target.followNum = null;
    target.followeeNum = null;
    target.personName = null;
    target.nolay = null;
    target.noTxt = null;
    target.star = null;
    target.noNetLay = null;
    target.homeTop = null;
    target.moveLay = null;
  }
}
