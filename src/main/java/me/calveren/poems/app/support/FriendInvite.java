/*
 * Builds one ACTION_SENDTO intent aimed at the number and starts it from the given context.
 */
package me.calveren.poems.app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import me.calveren.poems.app.R;

/**
 * Invites a phone contact: hands an SMS with the invite text to the phone's SMS app, which sends it.
 */
public class FriendInvite {

    public static void sendInviteSms(Context context, String phone) {
        // The smsto: scheme limits the handlers to messaging apps. The number is appended to the
        // URI as given.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        // sms_body is the extra that messaging apps read as the message text.
        intent.putExtra("sms_body", context.getString(R.string.find_friend_weibo_invite_content));
        context.startActivity(intent);
    }
}
