package me.calveren.poems.app;

import android.view.View;

class TestPush$1 implements View.OnClickListener {
    final TestPush push;

    TestPush$1(TestPush push) {
        this.push = push;
    }

    @Override
    public void onClick(View v) {
        push.finish();
    }
}
