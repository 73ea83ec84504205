/*
 * Click handler for a row's whole follow-item container. It keeps the user id, name and avatar URL
 * fixed at bind time and hands them to the adapter's openUserPage on each click.
 */
package me.calveren.poems.app.adapter;

import android.view.View;

class FollowItemClickListener implements View.OnClickListener {
    final FriendListAdapter adapter;

    final String userId;
    final String userName;
    final String avatarUrl;

    FollowItemClickListener(FriendListAdapter adapter, String userId, String userName, String avatarUrl) {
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
