/*
 * Click handler for a row's name text. Like the description and container handlers, it sends the
 * values captured at bind time to the adapter's openUserPage.
 */
package me.calveren.poems.app.adapter;

import android.view.View;

class NameClickListener implements View.OnClickListener {
    final FriendListAdapter adapter;

    final String userId;
    final String userName;
    final String avatarUrl;

    NameClickListener(FriendListAdapter adapter, String userId, String userName, String avatarUrl) {
        this.adapter = adapter;
        this.userId = userId;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void onClick(View v) {
        adapter.openUserPage(userId, userName, avatarUrl);
    }
}
