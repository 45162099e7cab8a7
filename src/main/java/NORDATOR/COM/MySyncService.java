/*
 * Keeps one adapter per process in a static field, built with the application context on the first
 * onCreate, and returns its binder on every bind.
 */
package NORDATOR.COM;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hands the framework the binder of MyServiceSyncAdapter. */
public class MySyncService extends Service {
    private static MyServiceSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        if (syncAdapter == null) syncAdapter = new MyServiceSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
