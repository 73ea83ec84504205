package me.calveren.poems.app;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

class TestCover$4 implements View.OnTouchListener {
    final TestCover cover;

    TestCover$4(TestCover cover) {this.cover = cover;}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 滤镜风格，用于改变图片效果
                cover.skipButton.setColorFilter(new ColorMatrixColorFilter(
                        cover.colorMatrix));// 设置颜色
                break;
            case MotionEvent.ACTION_UP:
                cover.skipButton.clearColorFilter();
                if (cover.player != null)
                    cover.player.release();
                cover.finish();
                break;
        }
        return true;
    }
}
