/*
 * Opens the user page for a tapped avatar. It reads that row's data from the adapter by position
 * at click time, rather than keeping values captured when the row was bound.
 */
package me.calveren.poems.app.adapter;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {
    final FriendListAdapter adapter;
    final int position;

    AvatarClickListener(FriendListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The item getters are reused: date holds the user id, author holds the name and subject
        // holds the avatar URL.
        final String userId = adapter.items.get(position).getDate();
        final String userName = adapter.items.get(position).getAuthor();
        final String avatarUrl = adapter.items.get(position).getSubject();

        adapter.openUserPage(userId, userName, avatarUrl);
    }
}
