package me.calveren.poems.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

class TestCover$1 implements View.OnTouchListener {
    final TestCover cover;
    final SharedPreferences.Editor editor;

    TestCover$1(TestCover cover, SharedPreferences.Editor editor) {
        this.cover = cover;
        this.editor = editor;
    }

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
                if (cover.flowerImage != null)
                    cover.player.release();
                cover.startActivity(new Intent(cover, WelcomeActivity.class));
                editor.putBoolean("hasLaunched", true);
                editor.apply();
                cover.finish();
                break;
        }
        return true;
    }
}
