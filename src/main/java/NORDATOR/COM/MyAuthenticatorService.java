/*
 * The service creates one MyAuthenticator in onCreate and returns that object's binder from every
 * onBind call. Android calls onCreate before the first onBind, so mAuthenticator is already set
 * when a client binds.
 */
package NORDATOR.COM;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyAuthenticatorService extends Service {
    private MyAuthenticator mAuthenticator;
    @Override
    public void onCreate() {
        Log.i("NORDATOR", "MyAuthenticationServie->onCreate");
        mAuthenticator = new MyAuthenticator(this);
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("NORDATOR", "MyAuthenticationServie->onBind");
        return mAuthenticator.getIBinder();
    }
}
