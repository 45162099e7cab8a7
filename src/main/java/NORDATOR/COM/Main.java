/*
 * Main is the launch activity, and it connects the UI to the shared servicio singleton. onCreate
 * installs a crash handler and starts the background service. It then registers itself as
 * servicio's main, asks for storage access, restores WebView state, registers for OneSignal push
 * and initializes the sync adapter. The lifecycle callbacks start the service again on pause and
 * on destroy. They also save and restore the WebView history of the Navegador held in
 * servicio.nav. Back presses and activity results are passed to that Navegador, so most shared
 * state lives in servicio.getInstance() and not in this class.
 */
package NORDATOR.COM;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.onesignal.OneSignal;

import java.util.Locale;

public class Main extends Activity {


    /**
     * Static, so it keeps its value when the activity is re-created within the same process;
     * onCreate sets it to true.
     */
    private static boolean activityStarted;
    String[] Template;
    int CACHE_CONTINUAR = 0;
    int CACHE_MOSTRAR = 1;


    int ListarDMSInicio = 0;
    String IdFuente = "-1";

    int height;
    int width;

    public String Seccion = "MISFUENTES";



    ////////////////////////
    //----------------------
    //REGISTRO PARA PUSH
    //----------------------
    ////////////////////////

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String SENDER_ID="YOUR_GCM_SENDER_ID";
    private final int REQUEST_CODE_ASK_PERMISSIONS=123;
    private GoogleCloudMessaging gcm;
    private static final int REQUEST_WRITE_STORAGE = 112;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);

        // Installed first, so a failure anywhere in the rest of onCreate reaches
        // CustomExceptionHandler. It replaces the default handler for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));


        // START SERVICE//
        //--------------------------//
        Intent myIntent = new Intent(this, servicio.class);
        // Calling startService on a service that is already running only delivers another start
        // command, so launching the app again does not create a second service instance.
        startService(myIntent);
        // Must run before anything reads servicio.getInstance().main, such as the OneSignal
        // callback below or Rellotge's dialog.
        servicio.getInstance().GlobalVar_setMain(this);
        activityStarted=true;
        setContentView(R.layout.layoutmain);

        //CHECK FILE PERMISSION
        //----------------------
        servicio.getInstance().LocalFiles=ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // LocalFiles holds the permission state as checked at launch. When it is false, the system
        // prompt is shown, and the user's answer arrives later in onRequestPermissionsResult.
        if (!servicio.getInstance().LocalFiles) {
            // Same request code that onRequestPermissionsResult handles
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
        }



        // A restore needs both a saved bundle, which only exists when the activity is re-created,
        // and an existing Navegador. On a cold start nav is null, so nothing is restored here.
        if (savedInstanceState != null && servicio.getInstance().nav != null) {
            Log.i("NORDATOR","Main->onCreateStartIntance");
            servicio.getInstance().nav.wv.restoreState(savedInstanceState);
         }


        // permitAll lets this thread do disk and network work on the main thread without
        // StrictMode reporting it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Reset to 0 every time the activity is created.
        servicio.getInstance().EntradaNueva=0;

        //REGISTRAR TOKEN NOTIFICATION


        GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());



        // inFocusDisplaying(Notification) shows pushes as system notifications even while the app
        // is in the foreground.
        OneSignal.startInit(this).disableGmsMissingPrompt(false).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // Token precedence is registrationId, then userId, then the literal "no". For
                // example, with registrationId null and userId "abc", Token becomes "abc".
                // Rellotge sends this value to the server, and commit writes it synchronously.
                if (registrationId != null)
                {
                    SharedPreferences Preferencias = PreferenceManager.getDefaultSharedPreferences(servicio.getInstance().main);
                    final SharedPreferences.Editor editor = Preferencias.edit();
                    editor.putString("Token",registrationId);
                    editor.commit();
                } else {
                    if (userId != null)
                    {
                        SharedPreferences Preferencias = PreferenceManager.getDefaultSharedPreferences(servicio.getInstance().main);
                        final SharedPreferences.Editor editor = Preferencias.edit();
                        editor.putString("Token",userId);
                        editor.commit();
                    }
                    else
                    {
                            SharedPreferences Preferencias = PreferenceManager.getDefaultSharedPreferences(servicio.getInstance().main);
                            final SharedPreferences.Editor editor = Preferencias.edit();
                            editor.putString("Token", "no");
                            editor.commit();


                    }
                }
            }
        });








        // Uses the application context, so the sync adapter setup does not keep a reference to
        // this activity.
        MyServiceSyncAdapter.initializeSyncAdapter(this.getApplicationContext());


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty grantResults array counts as a denial, so it also shows the toast. A
                // grant needs no extra step here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "NordaTor utiliza el sistema de archivos del teléfono para acelerar las cargas y minimizar el uso de datos móviles. Es muy recomendable activarlo.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }



    /**
     * Only logs the id and stores nothing.
     */
    protected void onRegistered(Context context, String regId) {
        Log.d("NORDATOR", "REGISTRATION: Registrado OK: " + regId);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded unfiltered to the Navegador. servicio.nav must be non-null
        // here or this call throws.
        servicio.getInstance().nav.resultWebView(requestCode,resultCode,data);
    }


    @TargetApi(16)
    protected void fixNewAndroid(WebView wv) {
        try {
            // Enables universal access from file URLs, and @TargetApi(16) marks it as an API 16
            // call. A null wv makes getSettings throw NullPointerException, which is caught and
            // ignored.
            wv.getSettings().setAllowUniversalAccessFromFileURLs(true);
        } catch (NullPointerException n) {

        }
    }






    ////////////////////////
    // LIFECYCLE
    ///////////////////////

    @Override
    protected void onStop() {
        super.onStop();
    }




    @Override
    protected void onPause() {
        // Starts the service each time the activity leaves the foreground, before super.onPause,
        // so the background work keeps running without the UI.
        startService(new Intent(this,servicio.class));

        super.onPause();
        Log.i("NORDATOR","Main->onPause");


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Same as onPause: the service is started again before the activity is destroyed.
        startService(new Intent(this,servicio.class));
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writes the WebView history into the bundle that onCreate and onRestoreInstanceState
        // later read. Nothing is saved while no Navegador exists.
        if (servicio.getInstance().nav != null) servicio.getInstance().nav.wv.saveState(savedInstanceState);

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("NORDATOR","Main->onRestoreInstanceState");

        if (servicio.getInstance().nav != null) {
            if (servicio.getInstance().nav.wv != null) {
                servicio.getInstance().nav.wv.restoreState(savedInstanceState);

                // When the NewDMS preference is "1", the Navegador highlights the source after the
                // restore. With the default "0", nothing is highlighted.
                if (servicio.getInstance().getPreferencia("NewDMS","0").equals("1"))
                    servicio.getInstance().nav.Navegador_highligthSource();

            }
        }
        else
        {
            // When no Navegador exists, a new one is built on webView1, found through servicio's
            // main, which onCreate set to this activity. No saved state is applied to it.
            servicio.getInstance().nav = new Navegador((WebView)servicio.getInstance().main.findViewById(R.id.webView1));
        }


    }

    public void onBackPressed(){

        // super.onBackPressed is not called, so the Navegador alone decides what a back press
        // does.
        servicio.getInstance().nav.Navegador_backPressed();


    }








    public void quit(){

        // Kills this app's own process by its pid.
        int id= android.os.Process.myPid();
        android.os.Process.killProcess(id);
        java.lang.System.exit(0);
    }



    void checkIfAppInWhiteList()
    {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // If the app is already ignoring battery optimizations, a localized dialog is shown whose
        // Yes button opens the general optimization settings list. Otherwise the system request
        // screen is opened directly for this package through the "package:" URI. The language "es"
        // selects Spanish, "ca" selects Catalan, and any other language selects English.
        if (pm.isIgnoringBatteryOptimizations(getPackageName())){
            String Title;
            String Subtitle;
            if (Locale.getDefault().getLanguage().equals("es")) {
                Title = "Lista blanca";
                Subtitle = "Para que NordaTor funcione correctamente debes incluir NordaTor en la Lista blanca de App.";
            } else {
                if (Locale.getDefault().getLanguage().equals("ca")) {
                    Title = "Llista blanca";
                    Subtitle = "Afegeix NordaTor a la Llista Blanca d'apps per a un correcte funcionament.";
                } else {
                    Title = "Whitelist";
                    Subtitle = "Add NordaTor to Whitelist.";
                }
            }
            new AlertDialog.Builder(this)
                    .setTitle(Title)
                    .setMessage(Subtitle
                    )
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }else{

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }


    }



    private void ifHuaweiAlert(){

        // Stores IsHuawei as "1" before showing the dialog. Rellotge shows its own version of this
        // dialog only while the flag is "0", so this call stops it. This dialog has no buttons.
        servicio.getInstance().setPreferencia("IsHuawei","1");
        String Title;
        String Subtitle;
        if (Locale.getDefault().getLanguage().equals("es")){
            Title="Aplicaciones protegidas";
            Subtitle="Para que NordaTor funcione correctamente debes incluir NordaTor en la Lista de aplicaciones protegidas. Ves al menú Ajustes y selecciona Aplicaciones protegidas.";
        }
        else
        {
            if (Locale.getDefault().getLanguage().equals("ca")){
                Title="Aplicacions protegides";
                Subtitle="Per a que NordaTor funcioni correctament has de incloure NordaTor a la llista d'aplicacions protegides. Ves al menú Ajustos i selecciona Aplicacions protegides.";
            }
            else
            {
                Title="Protected Apps";
                Subtitle="Add NordaTor to Protected Apps. Go to Settings in main menu and select Protected Apps.";
            }
        }
                new AlertDialog.Builder(this)
                .setTitle(Title)
                .setMessage(Subtitle
                )

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }



}
