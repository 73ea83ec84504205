/*
 * onStartCommand does all the work in one pass, and the service is never bound.
 */
package me.calveren.poems.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import me.calveren.poems.app.MyApplication;

/**
 * Started once by MyApplication at start. The app has no update endpoint, so the check marks
 * itself done and the service stops.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag is set before stopSelf, so it is already true by the time the service ends.
        MyApplication.updateChecked = true;
        stopSelf();
        // START_NOT_STICKY keeps Android from restarting the service if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
