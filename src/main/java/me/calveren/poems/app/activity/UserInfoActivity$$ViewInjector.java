/*
 * Binds a UserInfoActivity to its view hierarchy. inject looks up each required view by resource
 * id through the Finder, casts it to the field's type and assigns it, then routes clicks on
 * square_back to the activity's closeThis. reset is the counterpart and sets all nineteen assigned
 * view fields back to null. inject must run once the layout is in source, because every lookup
 * here is required.
 */
package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.calveren.poems.app.R;

public class UserInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.activity.UserInfoActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted description in its message when the id is absent from
    // source, so a layout missing any of these views stops injection instead of leaving a null
    // field behind.
    target.userInfo = (LinearLayout) finder.findRequiredView(source, R.id.user_info, "field 'userInfo'");
    target.infoPhone = (TextView) finder.findRequiredView(source, R.id.info_phone, "field 'infoPhone'");
    target.infoName = (LinearLayout) finder.findRequiredView(source, R.id.info_name, "field 'infoName'");
    target.nameContent = (EditText) finder.findRequiredView(source, R.id.name_ctn, "field 'nameContent'");
    target.infoAvatar = (LinearLayout) finder.findRequiredView(source, R.id.info_avatar, "field 'infoAvatar'");
    target.infoSave = (TextView) finder.findRequiredView(source, R.id.info_save, "field 'infoSave'");
    target.infoSinaBtn = (ImageView) finder.findRequiredView(source, R.id.info_sina_btn, "field 'infoSinaBtn'");
    target.infoSinaName = (TextView) finder.findRequiredView(source, R.id.info_sina_name, "field 'infoSinaName'");
    target.avatarButton = (ImageView) finder.findRequiredView(source, R.id.avatar_btn, "field 'avatarButton'");
    target.infoLogout = (TextView) finder.findRequiredView(source, R.id.info_logout, "field 'infoLogout'");
    target.pwdReset = (LinearLayout) finder.findRequiredView(source, R.id.info_pwdreset, "field 'pwdReset'");
    target.resetButton = (ImageView) finder.findRequiredView(source, R.id.reset_btn, "field 'resetButton'");
    target.resetReturn = (TextView) finder.findRequiredView(source, R.id.reset_return, "field 'resetReturn'");
    target.resetLayout = (LinearLayout) finder.findRequiredView(source, R.id.pwd_reset, "field 'resetLayout'");
    target.resetComfirm = (TextView) finder.findRequiredView(source, R.id.reset_comfirm, "field 'resetComfirm'");
    target.resetOld = (EditText) finder.findRequiredView(source, R.id.old_pass, "field 'resetOld'");
    target.resetNew = (EditText) finder.findRequiredView(source, R.id.new_pass, "field 'resetNew'");
    target.resetNew2 = (EditText) finder.findRequiredView(source, R.id.new_pass2, "field 'resetNew2'");
    // This one view serves both a field and a click method, which is why its description names
    // both. The same view object is cast for the field and then given the listener.
    view = finder.findRequiredView(source, R.id.square_back, "field 'back' and method 'closeThis'");
    target.back = (ImageView) view;
    view.setOnClickListener(new BackClickListener(target));
  }

  /**
   * Nulls exactly the fields inject assigned, back included. Afterwards the activity's listeners,
   * which read these fields, would find nulls.
   */
  public static void reset(me.calveren.poems.app.activity.UserInfoActivity target) {
    target.userInfo = null;
    target.infoPhone = null;
    target.infoName = null;
    target.nameContent = null;
    target.infoAvatar = null;
    target.infoSave = null;
    target.infoSinaBtn = null;
    target.infoSinaName = null;
    target.avatarButton = null;
    target.infoLogout = null;
    target.pwdReset = null;
    target.resetButton = null;
    target.resetReturn = null;
    target.resetLayout = null;
    target.resetComfirm = null;
    target.resetOld = null;
    target.resetNew = null;
    target.resetNew2 = null;
    target.back = null;
  }

  /**
   * DebouncingOnClickListener funnels the click into doClick and drops quick repeated clicks, so a
   * double tap on back calls closeThis once. The target is held for the listener's lifetime.
   */
  static final class BackClickListener extends DebouncingOnClickListener {
    BackClickListener(UserInfoActivity target) {
      super();
      this.target = target;
    }

    final UserInfoActivity target;

    @Override
    public void doClick(
      View view) {
      target.closeThis();
    }
  }
}
