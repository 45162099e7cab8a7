// Stand-in for Google Play services' GCM task scheduler (not served): a periodic task becomes a repeating
// AlarmManager alarm that starts the task's service, one alarm per tag.
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    static final String EXTRA_TAG = "tag";

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(Task task) {
        Intent intent = new Intent(context, task.service).setAction(task.tag).putExtra(EXTRA_TAG, task.tag);
        if (!task.updateCurrent && PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null) return;
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long period = ((PeriodicTask) task).period * 1000;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + period, period, pi);
    }
}
