package me.calveren.poems.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import me.calveren.poems.app.utils.HttpUtils;

/**
 * Fetches the user's avatar, keeps it as /sdcard/Poems/picture/{userId}.png for loadPicture and
 * sends msg 32 with the Bitmap.
 */
final class LoadAvatarTask implements Runnable {
    private final String avatarUrl;
    private final String userId;
    private final Handler handler;

    LoadAvatarTask(String avatarUrl, String userId, Handler handler) {
        this.avatarUrl = avatarUrl;
        this.userId = userId;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            byte[] bytes = HttpUtils.downloadBytes(avatarUrl);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                UserHelper.savePicture(bitmap, userId);
                handler.obtainMessage(32, bitmap).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
