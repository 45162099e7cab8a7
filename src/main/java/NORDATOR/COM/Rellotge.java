/*
 * Sends one request to the server each time a Rellotge is built, because the constructor calls
 * Start. Start holds a partial wake lock while it may show a one-time settings dialog on the main
 * activity. It then passes servicio.getData a query built from the device id, app version, Android
 * release and the stored Token, device name and manufacturer preferences, tagged "CLOCK". An
 * exception during this work is only logged.
 */
package NORDATOR.COM;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import java.util.Locale;

public final class Rellotge {


    /**
     * Read once, when the Rellotge is built. Start reads servicio's AndroidId directly and does
     * not use this field.
     */
    private String AndroidId = servicio.getInstance().AndroidId;
    private String Version;
    private Handler handler;
    private LoadHtml cargador;

    public Rellotge()
    {
        Start();
    }

    public void Start()
    {
        // Needs servicio.getServicio() to be non-null, because the PowerManager comes from it.
        PowerManager pm = (PowerManager)servicio.getInstance().getServicio().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();
            try {



                        ifHuaweiAlert();


                Log.i("NORDATOR","Rellotge->Start->"+BuildConfig.SERVIDOR+"/client/v4/getNewDMS.php?AndroidId="+servicio.getInstance().AndroidId+"&Versio=v5.92&VersioAndroid="+Build.VERSION.RELEASE+"&Token="+servicio.getInstance().getPreferencia("Token","")+"&dn="+servicio.getInstance().getPreferencia("deviceName","")+"&dm="+servicio.getInstance().getPreferencia("deviceMan",""));
                // Preferences that are missing are sent as empty strings. For example, with no
                // Token stored, the query contains "&Token=&dn=". The result is handled by
                // servicio under the "CLOCK" tag, with LoadHtml.DATA passed as the kind of
                // request.
                servicio.getInstance().getData(BuildConfig.SERVIDOR+"/client/v4/getNewDMS.php","AndroidId="+servicio.getInstance().AndroidId+"&Versio=v5.92&VersioAndroid="+Build.VERSION.RELEASE+"&Token="+servicio.getInstance().getPreferencia("Token","")+"&dn="+servicio.getInstance().getPreferencia("deviceName","")+"&dm="+servicio.getInstance().getPreferencia("deviceMan",""),"CLOCK",LoadHtml.DATA);



            } catch (Exception es)
            {
                // The failure is only logged, and the wake lock below is still released.
                Log.i("NORDATOR","Rellotge->Start->ERROR->"+es.getMessage()+BuildConfig.SERVIDOR+"/client/v4/getNewDMS.php?AndroidId="+servicio.getInstance().AndroidId+"&Versio=v5.90&VersioAndroid="+Build.VERSION.RELEASE+"&Token="+servicio.getInstance().getPreferencia("Token",""));



            }
        wl.release();
    }



    private void ifHuaweiAlert() {
        Log.i("NORDATOR","Rellotge->ifHuaweiAlert->"+servicio.getInstance().getPreferencia("deviceMan",""));
        // The dialog appears only when all three hold: the manufacturer preference equals the
        // literal checked, a main activity is registered, and IsHuawei is still "0".
        if (servicio.getInstance().getPreferencia("deviceMan","").equals("HUAWEI")
                && servicio.getInstance().main!=null
                && servicio.getInstance().getPreferencia("IsHuawei","0").equals("0")) {

            String Title;
            String Subtitle;
            if (Locale.getDefault().getLanguage().equals("es")) {
                Title = "Aplicaciones protegidas";
                Subtitle = "Para que NordaTor funcione correctamente debes incluir NordaTor en la Lista de aplicaciones protegidas. Ves al menú Ajustes y selecciona Aplicaciones protegidas.";
            } else {
                if (Locale.getDefault().getLanguage().equals("ca")) {
                    Title = "Aplicacions protegides";
                    Subtitle = "Per a que NordaTor funcioni correctament has de incloure NordaTor a la llista d'aplicacions protegides. Ves al menú Ajustos i selecciona Aplicacions protegides.";
                } else {
                    Title = "Protected Apps";
                    Subtitle = "Add NordaTor to Protected Apps. Go to Settings in main menu and select Protected Apps.";
                }
            }
            new AlertDialog.Builder(servicio.getInstance().main)
                    .setTitle(Title)
                    .setMessage(Subtitle
                    )

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only Yes stores "1". Dismissing the dialog any other way leaves "0",
                            // so the dialog appears again on the next Start.
                            servicio.getInstance().setPreferencia("IsHuawei","1");
                        }
                    })



                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();


            return;
        }


    }


}
