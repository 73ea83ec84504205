package me.calveren.poems.app.adapter;

import android.view.View;

class FriendHomePageAdapter$5 implements View.OnClickListener {
    final FriendHomePageAdapter adapter;
    final int position;
    final String recordId;

    FriendHomePageAdapter$5(FriendHomePageAdapter adapter, String s, int i) {
        this.adapter = adapter;
        recordId = s;
        position = i;
    }

    @Override
    public void onClick(View view) {
        // Opens a confirmation first. The option dialog stays open until the delete is confirmed.
        adapter.showDeleteDialog(recordId, position);


    }



}
