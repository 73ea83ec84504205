package me.calveren.poems.app;

import android.media.MediaPlayer;
import android.view.WindowManager;

class TestCover$9 implements MediaPlayer.OnCompletionListener {
    final TestCover cover;

    TestCover$9(TestCover cover) {
        this.cover = cover;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        cover.playButton.setImageResource(R.drawable.cover_play);
        cover.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cover.player.pause();
        cover.player.seekTo(0);
        cover.playing = false;
    }
}
