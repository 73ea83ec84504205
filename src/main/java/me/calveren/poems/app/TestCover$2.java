package me.calveren.poems.app;

import android.content.Intent;

import java.util.TimerTask;

class TestCover$2 extends TimerTask {
    final TestCover cover;

    TestCover$2(TestCover cover) {
        this.cover = cover;
    }

    @Override
    public void run() {
        cover.startActivity(new Intent(cover, TestHome.class));
        cover.finish();
    }
}
