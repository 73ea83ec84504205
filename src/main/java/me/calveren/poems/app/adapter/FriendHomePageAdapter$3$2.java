package me.calveren.poems.app.adapter;

import android.media.MediaPlayer;
import android.view.View;

import me.calveren.poems.app.R;

class FriendHomePageAdapter$3$2 implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (owner.adapter.playing) {
        }
        // Clearing playing stops the runnable from writing into the bar. The bar is then reset to
        // zero.
        owner.adapter.playing = false;
        owner.playButton.setVisibility(View.VISIBLE);
        owner.playButton.setBackgroundResource(R.drawable.main_icon_play);
        owner.progressBar.setProgress(0);
    }

    private final FriendHomePageAdapter$3 owner;

    FriendHomePageAdapter$3$2(FriendHomePageAdapter$3 friendHomePageAdapter$3) {
        super();
        owner = friendHomePageAdapter$3;
    }
}
