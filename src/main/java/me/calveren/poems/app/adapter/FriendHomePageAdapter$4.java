package me.calveren.poems.app.adapter;

import android.app.Dialog;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import me.calveren.poems.app.UserHelper;

class FriendHomePageAdapter$4 implements View.OnClickListener {
    final FriendHomePageAdapter adapter;
    final Dialog dialog;
    final Boolean isPublic;
    final int position;
    final String recordId;

    FriendHomePageAdapter$4(FriendHomePageAdapter adapter, Boolean boolean1, String s, int i, Dialog dialog) {
        this.adapter = adapter;
        isPublic = boolean1;
        recordId = s;
        position = i;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // isPublic selects "show", otherwise "hide". The result arrives on refreshHandler as a
        // what 2 message carrying position.
        if (isPublic) {
            MobclickAgent.onEvent(adapter.context, "RECORD_TO_PUBLIC");
            UserHelper.hideRecord(adapter.userKey, recordId, "show", adapter.refreshHandler, position);
        } else {
            MobclickAgent.onEvent(adapter.context, "RECORD_TO_PRIVATE");
            UserHelper.hideRecord(adapter.userKey, recordId, "hide", adapter.refreshHandler, position);
        }

        dialog.dismiss();
    }
}
