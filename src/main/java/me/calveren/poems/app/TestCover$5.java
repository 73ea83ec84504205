package me.calveren.poems.app;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class TestCover$5 implements ImageLoadingListener {
    final TestCover cover;
    final String startTime;
    final String endTime;
    final String imageUrl;
    final String linkUrl;
    final int displayTimes;
    final int shownTimes;
    final String clickAction;
    final String actionData;

    TestCover$5(TestCover cover, String startTime, String endTime, String imageUrl, String linkUrl, int displayTimes, int shownTimes, String clickAction, String actionData) {
        this.cover = cover;
        this.startTime = startTime;
        this.endTime = endTime;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.displayTimes = displayTimes;
        this.shownTimes = shownTimes;
        this.clickAction = clickAction;
        this.actionData = actionData;
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        MyApplication.dbManager.replaceSplash(startTime, endTime,
                imageUrl, linkUrl, cover.splashDuration, displayTimes,
                shownTimes + 1, clickAction,
                actionData);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
