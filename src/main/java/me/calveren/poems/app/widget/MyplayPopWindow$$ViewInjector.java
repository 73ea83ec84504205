/*
 * Binds the ten annotated view fields of MyplayPopWindow to views found by id in a given source,
 * and clears them again. inject casts each found view to the field's type. reset sets every one of
 * those fields back to null so the window stops holding the views.
 */
package me.calveren.poems.app.widget;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class MyplayPopWindow$$ViewInjector {
  /**
   * Each lookup fails at once if the id is missing from the source. The quoted field name is what
   * the error message reports.
   */
  public static void inject(ButterKnife.Finder finder, MyplayPopWindow target, Object source) {
    target.popPic = (ImageView) finder.findRequiredView(source, R.id.pop_pic, "field 'popPic'");
    target.popstar = (ImageView) finder.findRequiredView(source, R.id.popstar, "field 'popstar'");
    target.popPicLay = (RelativeLayout) finder.findRequiredView(source, R.id.pop_pic_lay, "field 'popPicLay'");
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.share = (ImageView) finder.findRequiredView(source, R.id.share, "field 'share'");
    target.likePic = (ImageView) finder.findRequiredView(source, R.id.like_pic, "field 'likePic'");
    target.likeNum = (TextView) finder.findRequiredView(source, R.id.like_num, "field 'likeNum'");
    target.likeLay = (LinearLayout) finder.findRequiredView(source, R.id.like, "field 'likeLay'");
    target.commentNum = (TextView) finder.findRequiredView(source, R.id.comment_num, "field 'commentNum'");
    target.comment = (LinearLayout) finder.findRequiredView(source, R.id.comment, "field 'comment'");
  }

  /**
   * Clears the same ten fields that inject sets. After this, any use of them before the next
   * inject would hit null.
   */
  public static void reset(MyplayPopWindow target) {
    target.popPic = null;
    target.popstar = null;
    target.popPicLay = null;
    target.title = null;
    target.share = null;
    target.likePic = null;
    target.likeNum = null;
    target.likeLay = null;
    target.commentNum = null;
    target.comment = null;
  }
}
