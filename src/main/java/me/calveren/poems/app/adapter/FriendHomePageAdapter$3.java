package me.calveren.poems.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import me.calveren.poems.app.R;
import me.calveren.poems.app.entity.HomePageRecord;
import me.calveren.poems.app.utils.MyUtils;

class FriendHomePageAdapter$3 implements View.OnClickListener {
    final FriendHomePageAdapter adapter;
    final ProgressBar progressBar;
    final ImageView playButton;
    final int position;

    FriendHomePageAdapter$3(FriendHomePageAdapter adapter, int i, ProgressBar progressBar, ImageView imageView) {
        this.adapter = adapter;
        position = i;
        this.progressBar = progressBar;
        playButton = imageView;
    }

    @Override
    public void onClick(final View v) {

        // A tap on the active row only toggles pause and resume. playing stays true while paused,
        // so the runnable keeps reading the position.
        if (position == adapter.playingPosition) {


            adapter.playing = true;
            adapter.progressRunnable.setProgressBar(progressBar);

            if (adapter.mediaPlayer.isPlaying()) {
                playButton.setBackgroundResource(R.drawable.main_icon_play);
                adapter.mediaPlayer.pause();

            } else {
                playButton.setBackgroundResource(R.drawable.home_page_play_pause);

                adapter.mediaPlayer.start();

            }
        } else {

            // The listeners are replaced on every new item so their callbacks update this row's
            // button and bar, not a previous one.
            adapter.mediaPlayer.setOnPreparedListener(new FriendHomePageAdapter$3$1(this));
            adapter.mediaPlayer.setOnCompletionListener(new FriendHomePageAdapter$3$2(this));





            // The row owns the player only once it is prepared, so a tap while it loads, or after
            // the load failed, loads it again.
            adapter.playingPosition = -1;
            adapter.playing = false;
            adapter.mediaPlayer.stop();
            // MediaPlayer accepts setDataSource only after reset returns it to the idle state.
            adapter.mediaPlayer.reset();

            try {
                if (((HomePageRecord) adapter.homePageRecords.get(position)).isLocal) {
                    new File(((HomePageRecord) adapter.homePageRecords.get(position)).audioPath);
                } else {
                    // Without a network this only warns. Loading still proceeds.
                    if (!MyUtils.isNetworkAvailable(adapter.context)) {
                        Toast.makeText(adapter.context, "网络连接不可用，请检查后重试", 0).show();
                    }
                }
                adapter.mediaPlayer.setDataSource(((HomePageRecord) adapter.homePageRecords.get(position)).audioPath);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(adapter.context, "音频加载失败", 0).show();
                // 0 is View.VISIBLE.
                playButton.setVisibility(0);
                return;
            }


            // Completes through the OnPreparedListener set above, not in this call.
            adapter.mediaPlayer.prepareAsync();


        }
    }
}
