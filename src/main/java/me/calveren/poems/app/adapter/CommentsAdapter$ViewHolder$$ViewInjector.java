/*
 * Binds the seven row views of a comment item into a CommentsAdapter.ViewHolder by id, and reset
 * sets each of them back to null.
 */
package me.calveren.poems.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

/** Not intended for public use. */
public class CommentsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, me.calveren.poems.app.adapter.CommentsAdapter.ViewHolder target, Object source) {
    // Every lookup is required: the item layout must contain all seven ids, or binding fails at
    // the first one missing.
    target.userPic = (ImageView) finder.findRequiredView(source, R.id.user_pic, "field 'userPic'");
    target.star = (ImageView) finder.findRequiredView(source, R.id.star, "field 'star'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.senderName = (TextView) finder.findRequiredView(source, R.id.sender_name, "field 'senderName'");
    // receivName and reply are bound like the rest even though the adapter hides them for comments
    // with no receiver.
    target.receivName = (TextView) finder.findRequiredView(source, R.id.receiv_name, "field 'receivName'");
    target.content = (TextView) finder.findRequiredView(source, R.id.content, "field 'content'");
    target.reply = (TextView) finder.findRequiredView(source, R.id.reply, "field 'reply'");
  }

  public static void reset(me.calveren.poems.app.adapter.CommentsAdapter.ViewHolder target) {
    target.userPic = null;
    target.star = null;
    target.time = null;
    target.senderName = null;
    target.receivName = null;
    target.content = null;
    target.reply = null;
  }
}
