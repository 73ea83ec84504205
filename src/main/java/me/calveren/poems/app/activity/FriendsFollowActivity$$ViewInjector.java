/*
 * Binds the title TextView and back ImageView of a FriendsFollowActivity to their layout views
 * through the Finder, passing each field's name for the error raised when a required view is
 * absent; reset sets both references back to null.
 */
package me.calveren.poems.app.activity;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class FriendsFollowActivity$$ViewInjector
{
    public static void inject ( ButterKnife.Finder finder, FriendsFollowActivity target, Object source )
    {
        target.friendsFollowTitle = ((TextView)finder.findRequiredView (source, R.id.friends_follow_title, "field \'friendsFollowTitle\'"));
        target.friendfollowBack = ((ImageView)finder.findRequiredView (source, R.id.friends_follow_back, "field \'friendfollowBack\'"));
    }

    public static void reset ( FriendsFollowActivity target )
    {
        target.friendsFollowTitle = null;
        target.friendfollowBack = null;
    }
}
