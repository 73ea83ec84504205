package me.calveren.poems.app;

import android.os.Handler;

/**
 * The friends' records of one poem: msg 3 with the JSON array text, msg 1 when the request fails.
 */
final class FriendRecByPoemHandler extends RecordStuffResponseHandler {

    FriendRecByPoemHandler(Handler handler) {
        super(handler, 3);
    }
}
