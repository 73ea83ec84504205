package me.calveren.poems.app.adapter;

import android.app.Dialog;
import android.view.View;

class FriendHomePageAdapter$6 implements View.OnClickListener {
    final FriendHomePageAdapter adapter;
    final Dialog dialog;

    FriendHomePageAdapter$6(FriendHomePageAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Closes only the confirmation. The option dialog underneath remains shown.
        dialog.dismiss();
    }
}
