/*
 * Registers one account and a periodic sync on the provider authority, then on each sync restarts
 * the search of the running servicio or starts servicio again. initializeSyncAdapter has to run
 * before the framework schedules anything. After that, the framework calls onPerformSync on a
 * background thread through the binder that MySyncService hands out.
 */
package NORDATOR.COM;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

/**
 * Periodic sync of the app's account: like syncTask, it starts the search when servicio is alive
 * and starts servicio otherwise.
 */
public class MyServiceSyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String ACCOUNT_TYPE = "NORDATOR.COM";
    public static final String AUTHORITY = "NORDATOR.COM.provider";
    /**
     * addPeriodicSync takes seconds, so 15 * 60 = 900 asks for a sync every fifteen minutes.
     */
    public static final long SYNC_INTERVAL = 15 * 60; // segundos

    public MyServiceSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // A null servicio from the shared instance means no running service to ask, so the else
        // branch starts a new one. The sync arguments are never read, which is why the tests can
        // pass all nulls.
        if (servicio.getInstance().getServicio() != null) {
            Log.i("NORDATOR", "MyServiceSyncAdapter->onPerformSync->Iniciamos la busqueda");
            servicio.getInstance().getServicio().IniciarBusqueda();
        } else {
            Log.i("NORDATOR", "MyServiceSyncAdapter->onPerformSync->Reiniciamos el servicio");
            getContext().startService(new Intent(getContext(), servicio.class));
        }
    }

    public static void initializeSyncAdapter(Context context) {
        Account account = new Account("NordaTor", ACCOUNT_TYPE);
        AccountManager accountManager = AccountManager.get(context);
        // The account is only added when none of this type exists, so repeated calls keep exactly
        // one account, which the tests check.
        if (accountManager.getAccountsByType(ACCOUNT_TYPE).length == 0)
            accountManager.addAccountExplicitly(account, null, null);
        // Marking the account syncable and turning on automatic sync come before addPeriodicSync,
        // so the periodic request is acted on.
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
        ContentResolver.addPeriodicSync(account, AUTHORITY, Bundle.EMPTY, SYNC_INTERVAL);
    }
}
