package me.calveren.poems.app.adapter;

import android.view.View;

import me.calveren.poems.app.entity.HomePageRecord;

class FriendHomePageAdapter$2 implements View.OnClickListener {
    final FriendHomePageAdapter adapter;
    final int position;

    FriendHomePageAdapter$2(FriendHomePageAdapter adapter, int i) {
        this.adapter = adapter;
        position = i;
    }

    @Override
    public void onClick(View v) {
        // The row index is captured at bind time and resolved against the current list when
        // clicked.
        String recordId = ((HomePageRecord) adapter.homePageRecords.get(position)).poemId;
        adapter.openPoem(recordId);
    }
}
