/*
 * Holds shared app state: the SQLite connection, preferences, the running service, the main screen
 * and its web view helper. It also bundles helpers that work on that state. setServicio stores the
 * service and triggers GlobalVar_ini, which saves device identifiers to preferences, opens the
 * "Nuntius" database (retrying until it opens) and builds its tables. The SQL helpers then run
 * through the basedatos/bd pair it set. Preferences are loaded lazily through the service, so serv
 * must be set first. Downloads run LoadHtml on a fresh background pool per call, and setGCMTask
 * schedules a periodic syncTask derived from NexAct.
 */
package NORDATOR.COM;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GlobalVar
{

	private static GlobalVar instance;
	
	public boolean LocalFiles	= false;
	public SQLiteDatabase bd;
	private servicio serv;
	public Main main;
	private String Version = "2015-09-23";
	public String Token = "";	
	public String AndroidId;	
	public Context context;
	/**
	 * Milliseconds between refreshes; setGCMTask divides it by 1000, so 10000 gives a 10-second
	 * period.
	 */
	public int NexAct = 10000; //10 Seg
	public int EntradaNueva=0;
	private SharedPreferences Preferencias;
	public Navegador nav;
	public int vw;
	public int vh;
	public BaseDatos basedatos;
	public Notificar notificar;
	ExecutorService executorService;
	
	public static GlobalVar getInstance()
	{

		return instance;
	}
	
	public void IniPreferencias()
	{
		// Preferences are read through the service's context, so until serv is set Preferencias
		// stays null.
		if (serv!=null) Preferencias = PreferenceManager.getDefaultSharedPreferences(serv);
	}
	
	public void setContext(Context ctx)
	{
		context = ctx;
	}
	
	public void GlobalVar_setMain(Main m)
	{
		main = m;
	}
	
	
	
	public void GlobalVar_ini()
	{
		String deviceName;
		String deviceMan;				
		// serv must be set before this runs, as setServicio does; the id, model and manufacturer
		// are stored as string preferences.
		AndroidId = Settings.Secure.getString(serv.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceName = Build.MODEL;
		deviceMan = Build.MANUFACTURER;
		setPreferencia("AndroidId", AndroidId);		
		setPreferencia("deviceName", deviceName);		
		setPreferencia("deviceMan", deviceMan);				
		notificar = new Notificar();
		// Retries with no limit or delay until the database opens, calling bd.close() after each
		// failed attempt.
		while (ConectarBD(serv)==false)	{bd.close();}		
		basedatos.CrearBD(bd);			
	}

	public boolean ConectarBD(Activity Actividad)
	{
		boolean ret = true;
		try
		{
			// Opens or creates the "Nuntius" database at version 1 and keeps both helper and
			// writable handle in basedatos/bd; any exception gives false instead of propagating.
			// The Service overload does the same.
			basedatos = new BaseDatos(Actividad, "Nuntius", null, 1);
			bd = basedatos.getWritableDatabase();
		}
		catch(Exception e)
		{	  
		    	ret=false;
		}
		return ret;
	}		
	
	public boolean ConectarBD(Service Actividad)
	{
		boolean ret = true;
		try
		{
			basedatos = new BaseDatos(Actividad, "Nuntius", null, 1);
			bd = basedatos.getWritableDatabase();
		}
		catch(Exception e)
		{	  
		    	ret=false;
		}
		return ret;
	}
	
	
	public Cursor SQL(String Consulta)
	{
		// Both query helpers use the shared bd handle, so they need a successful ConectarBD first.
		return basedatos.SQL(bd,Consulta);
	}	
	
	public void ExecSQL(String Consulta)
	{
		basedatos.ExecSQL(bd,Consulta);
	}	
	public void setPreferencia(String cadena,String valor)
	{
		if (Preferencias==null) IniPreferencias();
		SharedPreferences.Editor editor = Preferencias.edit();
		editor.putString(cadena, valor);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public String getPreferencia(String cadena,String defaultValue)
	{
		if (Preferencias==null) IniPreferencias();
		return Preferencias.getString(cadena,defaultValue );
	}
	
	public void setServicio(servicio s)
	{
		serv=s;
		// Initialises through servicio.getInstance() rather than this object; the web view helper
		// is only created once main exists and nav is still null.
		servicio.getInstance().GlobalVar_ini();
		if (servicio.getInstance().main!=null)
		{
			if (servicio.getInstance().nav==null)
			{
				servicio.getInstance().nav = new Navegador((WebView) servicio.getInstance().main.findViewById(R.id.webView1));						
			}
		}
	}
	
	
	public servicio getServicio()
	{
		return serv;
	}
	
	public void getTemplate(String url,String Dest,int typeDownload)
	{
		// Each call gets its own ten-thread pool for a single LoadHtml task; shutdown lets that
		// task finish but accepts no more, so the pool ends once it completes. Template downloads
		// send no variables.
		executorService= Executors.newFixedThreadPool(10);
		LoadHtml cargador = new LoadHtml(url,"",Dest,typeDownload);
		executorService.submit(cargador);
		executorService.shutdown();
	}
	
	
	public void getData(String url, String variables,String Section,int typeDownload)
	{
		executorService= Executors.newFixedThreadPool(10);
		LoadHtml cargador = new LoadHtml(url,variables,Section,typeDownload);
		executorService.submit(cargador);
		executorService.shutdown();
	}

	public String getVersion()
	{
		return Version;
	}
	
	
	
	public String stripHTMLtagsExceptIMG(String htmlString) {
		// Tags starting with "<b" (any spaces, either case) are swapped for a placeholder so
		// Html.fromHtml keeps them as text, then turned back into "<b" afterwards; the _STRONG
		// placeholder works the same way.
		String resultado = Html.fromHtml(htmlString.replaceAll("< *[bB]","_bb").replaceAll("< *[STRONG]","_STRONG")).toString();
		resultado = resultado.replaceAll("_bb","<b");
		resultado = resultado.replaceAll("_STRONG","<STRONG");
		return resultado;
	}
	public String stripHTMLtags(String htmlString) {
		return Html.fromHtml(htmlString).toString();
	}
	

	public String BuscarFoto(String c,String u)
	{				
		String Enlace="";
		String s = c.replace("/*/", "//");
		s = s.replace("^|", "'");
		Pattern p = Pattern.compile("([Ss][Rr][Cc]\\s*=\\s*[\"'].*?[\"'])");
		Matcher m = p.matcher(s);
		if (m.find())
		{
			String src=m.group(0);
			// Drops the leading src=" (five characters) and the closing quote; e.g. src="pic.jpg"
			// yields pic.jpg.
			Enlace=src.substring(5, src.length()-1);
		}
		if (Enlace.length()==0)
		{
			//Buscamos a ver si encontramos alguna imagen en el resto de datos.
			String Datos[] = u.split("---");
			for (int i=0;i < Datos.length-1;i+= 3)
			{
				if ((i+2)<Datos.length)
				{					
					String Url = Datos[i];
					if (Url.length()>3)
					{
						if (Url.substring(Url.length()-3, Url.length()).toUpperCase().equals("JPG"))
						{
							try
							{
								Enlace=Uri.parse(URLDecoder.decode(Url,"UTF-8")).toString();
								// Pushes i past the end to stop the loop at the first match.
								i=Datos.length+1;
								if (!Enlace.substring(0, 4).equals("http")) Enlace="http://" + Enlace;
							}
							catch (UnsupportedEncodingException e){e.printStackTrace();}
						}
					}				
				}
				else
				{
					// An incomplete last group ends the search.
					i=Datos.length+1;
				}
			}			
			Log.i("NORDATOR","GlobalVar->BuscarFoto->"+Enlace);
			
			return Enlace;
		}
		else
		{
			return Enlace;
		}		
	}
	
	public Notificar getNotificar()
	{
		return notificar;
	}
	
	public boolean IsConnected() {
        // Reads connectivity through the main screen, so main must be set.
        ConnectivityManager connectivityManager = (ConnectivityManager) servicio.getInstance().main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
	
	public void setToken(String i)
	{		
		Token=i;
		
	}
	
	public String getToken()
	{		
		return Token;
		
	}
	
	public void setGCMTask()
	{		
		Log.i("NORDATOR","GlobalVar->setGCMTask->"+servicio.getInstance().NexAct/1000);
		 GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
		 // Period in seconds from NexAct; the task needs a network, survives reboots and replaces
		 // any earlier task with the same tag.
		 PeriodicTask myTask = new PeriodicTask.Builder()
					.setService(syncTask.class)
					.setPeriod(servicio.getInstance().NexAct/1000)
					.setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
					.setTag("NORDATOR")
					.setPersisted(true)
					.setUpdateCurrent(true)
					.build();
		 mGcmNetworkManager.schedule(myTask);	
	}
	
}
