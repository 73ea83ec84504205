package me.calveren.poems.app;

import android.view.View;

class TestPush$2 implements View.OnClickListener {
    final TestPush push;

    TestPush$2(TestPush push) {
        this.push = push;
    }

    @Override
    public void onClick(View v) {
        push.new JsInterface().openGame();
    }
}
