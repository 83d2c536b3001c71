/*
 * Listens for the user removing the app's task from recents, then tells XplatCoreLib the app went
 * to the background and stops itself.
 */
package com.bralador.xplat.core.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.bralador.xplat.core.XplatCoreLib;

public class ClearFromRecentsService extends JobIntentService {
    private static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ClearFromRecentsService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate this service on its own after
        // killing its process.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.v("Background***", "Calling appWentToBackground");
        XplatCoreLib.appWentToBackground();
        stopSelf();
    }
}
