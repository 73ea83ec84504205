package me.calveren.poems.app;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class TestCover$8 implements View.OnTouchListener {
    final TestCover cover;

    TestCover$8(TestCover cover) {
        this.cover = cover;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 滤镜风格，用于改变图片效果
                cover.playButton.setColorFilter(new ColorMatrixColorFilter(
                        cover.colorMatrix));// 设置颜色
                break;
            case MotionEvent.ACTION_UP:
                cover.playButton.clearColorFilter();
                if (cover.playing) {
                    cover.playButton.setImageResource(R.drawable.cover_play);
                    cover.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    cover.player.pause();
                    cover.playing = false;
                } else {
                    cover.playButton.setImageResource(R.drawable.cover_pause);
                    cover.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    cover.playing = true;
                    cover.player.start();
                }
                break;
        }
        return true;
    }
}
