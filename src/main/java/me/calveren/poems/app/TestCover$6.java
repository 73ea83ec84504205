package me.calveren.poems.app;

import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

class TestCover$6 implements View.OnClickListener {
    final TestCover cover;

    TestCover$6(TestCover cover) {
        this.cover = cover;
    }

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(cover,"SplashSkiped");
        cover.timer.cancel();
        cover.startActivity(new Intent(cover, TestHome.class));
    }
}
