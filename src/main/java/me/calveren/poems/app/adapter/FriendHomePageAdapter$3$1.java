package me.calveren.poems.app.adapter;

import android.media.MediaPlayer;
import android.view.View;

import me.calveren.poems.app.R;

class FriendHomePageAdapter$3$1 implements MediaPlayer.OnPreparedListener {

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only here, once the asynchronous prepare finishes. Setting playing then
        // lets the refresh runnable update this row's bar.
        owner.playButton.setVisibility(View.VISIBLE);

        owner.playButton.setBackgroundResource(R.drawable.home_page_play_pause);
        owner.adapter.playing = true;
        owner.adapter.playingPosition = owner.position;
        owner.adapter.mediaPlayer.start();

        owner.progressBar.setVisibility(View.VISIBLE);
        owner.progressBar.setMax(owner.adapter.mediaPlayer.getDuration());
        owner.adapter.progressRunnable.setProgressBar(owner.progressBar);
    }


    private final FriendHomePageAdapter$3 owner;

    FriendHomePageAdapter$3$1(FriendHomePageAdapter$3 friendHomePageAdapter$3) {
        super();
        owner = friendHomePageAdapter$3;
    }
}
