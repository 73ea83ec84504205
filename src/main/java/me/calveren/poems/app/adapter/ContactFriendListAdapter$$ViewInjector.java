/*
 * Binds the adapter's userAvatar field to the avatar view found by id through ButterKnife, and
 * reset sets the field back to null.
 */
package me.calveren.poems.app.adapter;

import android.widget.ImageView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class ContactFriendListAdapter$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, ContactFriendListAdapter target, Object source)
    {
        target.userAvatar = (ImageView) finder.findRequiredView(source, R.id.friend_list_avatar, "field 'userAvatar'");
    }

    public static void reset(ContactFriendListAdapter target)
    {
        target.userAvatar = null;
    }
}
