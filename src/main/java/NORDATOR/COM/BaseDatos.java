/*
 * Keeps a local SQLite store of sources (FONTSV3), related sources (FONTSAMIGUESV3), a single
 * settings row (GENERAL) and messages (DMSV3), and feeds their contents to the app's WebView.
 * BaseDatos_saveSourcestoBD replaces FONTSV3 with the sources from a parsed XML document, caching
 * each logo and banner through FileCache, then redraws the source list. The display methods run on
 * the main activity's UI thread. They join each row's fields with "@-@" and pass the result as a
 * single-quoted argument to JavaScript functions through loadUrl. Three offset fields are shared
 * between the display methods and the load-more methods, so each page continues where the previous
 * call stopped until a refresh resets them.
 */
package NORDATOR.COM;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.Html;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class BaseDatos extends SQLiteOpenHelper {
	
	 /**
	  * Row offset for the next page of sources that have messages. It grows by the number actually
	  * shown and is reset to 0 when BaseDatos_MostrarFuentes is called with refresh 1.
	  */
	 int ListarFuentesInicio=0;
	 /**
	  * Row offset into FONTSV3, ordered by name, for sources without messages. It grows by 10 per
	  * page even when fewer rows qualify.
	  */
	 int ListarFuentesInicioSinDMS=0;
	 /**
	  * Row offset for the message list. It is reset on refresh and raised by 10 in
	  * BaseDatos_loadMoreDMS.
	  */
	 int ListarDMSInicio=0;

	 public BaseDatos(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version)
	    {
	        super(contexto, nombre, factory, version);
	    }
	    
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	         CrearBD(db);
	    }
	 
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
	    	CrearBD(db);
	    }
	    
	    public void CrearBD(SQLiteDatabase db)
	    {
	        // Columns are declared without types, so SQLite keeps each value as inserted. The IF
	        // NOT EXISTS clauses let this method run again on upgrade without error for tables
	        // that are already present.
	        db.execSQL("CREATE TABLE IF NOT EXISTS FONTSV3 (IDFONT,NOMFONT,CANALES,CANALSTOTAL,USUARIS,TIPUS,NUMERODMS,LOGO,BANER,COLOR,XARXESSOCIALS,NOMSEGUIR,DESCRIPCIO)");
	        db.execSQL("CREATE TABLE IF NOT EXISTS FONTSAMIGUESV3 (IDFONTORIGEN,IDFONT,NOMFONT,LOGO)");
	        db.execSQL("CREATE TABLE IF NOT EXISTS GENERAL (NOVESFONTS,VERSIO,LMFTRADUSUARIS,LMFTRADCANALS)");
	        db.execSQL("CREATE TABLE IF NOT EXISTS DMSV3 (IDDMS,IDFONT,LOGO,TITOL,TEXTE,LLEGIT,URL)");
	        
	        // GENERAL is seeded with one row only when it is empty. That row holds NOVESFONTS '0',
	        // the current app version and two empty strings.
	        Cursor c=SQL(db,"SELECT * FROM GENERAL");
            if (c.moveToNext()==false)
            {
            	db.execSQL("INSERT INTO GENERAL (NOVESFONTS,VERSIO,LMFTRADUSUARIS,LMFTRADCANALS) VALUES ('0','" + servicio.getInstance().getVersion() + "','','')");
            }
            
            //Comprovem si les columnes son 13, sino crearem la que falta
            c=SQL(db,"SELECT * FROM FONTSV3");
            // CREATE TABLE IF NOT EXISTS never changes an existing table, so an older 12-column
            // FONTSV3 gets its thirteenth column here. A table that already has 13 columns is left
            // alone.
            if (c.getColumnCount() < 13)
            	db.execSQL("ALTER TABLE FONTSV3 ADD COLUMN DESCRIPCIO TEXT");
            
	    }
	    
	    /**
	     * Drops all four tables without recreating them, so CrearBD must run before the tables are
	     * used again.
	     */
	    public void EliminarBaseDatos(SQLiteDatabase db)
	    {
	        db.execSQL("DROP TABLE IF EXISTS GENERAL");
	        db.execSQL("DROP TABLE IF EXISTS FONTSV3");
	        db.execSQL("DROP TABLE IF EXISTS DMSV3");
	        db.execSQL("DROP TABLE IF EXISTS FONTSAMIGUESV3");
	    }
	    
	    public Cursor SQL(SQLiteDatabase db, String Consulta)
	    {
	    	return db.rawQuery(Consulta,null);
	    }
	    
	    /**
	     * Any exception from the statement is caught and discarded, so the caller gets no signal
	     * that it failed.
	     */
	    public void ExecSQL(SQLiteDatabase db,String Consulta)
	    {
	    	try{
	    	db.execSQL(Consulta);
	    	} catch (Exception e){}
	    }
	    
	    /**
	     * sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so
	     * O'Neil becomes 'O''Neil'. A null argument becomes the four-letter text null.
	     */
	    private static String literal(String value)
	    {
	    	return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	    }
        
        public void BaseDatos_saveSourcestoBD(final Document doc)
        {
        	// The whole import runs in one Runnable on the main activity's UI thread, including
        	// the image downloads.
        	servicio.getInstance().main.runOnUiThread(new Runnable() 
        	{
        		public void run() {
        			
        			// Every existing source row is deleted first, so FONTSV3 then holds only the
        			// sources in this document.
        			servicio.getInstance().ExecSQL("DELETE FROM FONTSV3");
        			
        			NodeList nl = doc.getDocumentElement().getElementsByTagName("SourcesList");
		 			for (int i=0;i<nl.getLength();i++)
		 			{
		 				Node nodo=nl.item(i);
		 				for (int j=0;j< nodo.getChildNodes().getLength();j++)
		 				{
		 					Node nodoActual = nodo.getChildNodes().item(j);
		 					if (nodoActual.getNodeType() == Node.ELEMENT_NODE) 
							{
								// Each source element is read by position: child 0 is the id, 1
								// the name, 2 the logo file, 3 the banner file, 4 the color, 5 the
								// followed channel count, 6 the source id, 7 the social networks
								// and 8 the description. The code expects no text nodes between
								// these children.
								String Id=nodoActual.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
								// Apostrophes become ^| because these values are later placed
								// inside single-quoted JavaScript arguments.
								String Name=nodoActual.getChildNodes().item(1).getChildNodes().item(0).getNodeValue().replace("'", "^|");
								// The logo and banner file names are turned into full image URLs
								// with a fixed host prefix, and these URLs are also the FileCache
								// keys.
								String Logo= "http://www.app-images.example/img/" + nodoActual.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();
								String Baner= "http://www.app-images.example/img/" + nodoActual.getChildNodes().item(3).getChildNodes().item(0).getNodeValue();
								String Color=nodoActual.getChildNodes().item(4).getChildNodes().item(0).getNodeValue();
								String NumberFollowChannels=nodoActual.getChildNodes().item(5).getChildNodes().item(0).getNodeValue();
								String SourceId=nodoActual.getChildNodes().item(6).getChildNodes().item(0).getNodeValue();
								String Xarxes=nodoActual.getChildNodes().item(7).getChildNodes().item(0).getNodeValue();
								
								
								String Descripcio="";
								// An empty description element has no text child, so Descripcio
								// stays an empty string.
								if (nodoActual.getChildNodes().item(8).getChildNodes().item(0)!=null)
									Descripcio=nodoActual.getChildNodes().item(8).getChildNodes().item(0).getNodeValue().replace("'", "^|");
		 						
		 						// NUMERODMS starts at '0' and the source id from child 6 goes into
		 						// NOMSEGUIR. CANALSTOTAL, USUARIS and TIPUS are left NULL.
		 						servicio.getInstance().ExecSQL("INSERT INTO FONTSV3 (IDFONT,NOMFONT,CANALES,LOGO,BANER,COLOR,NOMSEGUIR,NUMERODMS,XARXESSOCIALS,DESCRIPCIO) VALUES " +
		 						"(" + literal(Id) + "," + literal(Name) + "," + literal(NumberFollowChannels) + "," + literal(Logo) + "," + literal(Baner) + "," + literal(Color) + "," + literal(SourceId) + ",'0'," + literal(Xarxes) + "," + literal(Descripcio) + ")");

		 						FileCache fc= new FileCache(servicio.getInstance().getServicio());
		 						fc.saveImage(Logo);
		 						fc.saveImage(Baner);

							}
		 				}
		 			}
		 			// Clears the SourcesAct preference and redraws the list from its first page.
		 			servicio.getInstance().setPreferencia("SourcesAct", "0");
        			BaseDatos_MostrarFuentes(1);
        		}
        	});
        	
		}
	    
	    public void BaseDatos_MostrarFuentes(final int refresh)
	    {
	    	servicio.getInstance().main.runOnUiThread(new Runnable() 
        	{
        		public void run() {
        			servicio.getInstance().nav.wv.loadUrl("javascript:AndroidToWeb_loading(1)");
        			
        			// Refresh 1 clears the page and both source offsets, so listing restarts at
        			// the top. Refresh 0 appends the next page instead.
        			if (refresh==1)
        			{
        				servicio.getInstance().nav.wv.loadUrl("javascript:AndroidToWeb_MySources_removeAllSources()");
        				ListarFuentesInicio=0;
        				ListarFuentesInicioSinDMS=0;
        			}

        			int i=0;
        			String Cadena="";
        			FileCache fc= new FileCache(servicio.getInstance().getServicio());

	        		Cursor c3=servicio.getInstance().SQL("SELECT count(*) AS NUMERO FROM FONTSV3");
		            if (c3.moveToNext())
		            {
		            	// With fewer than two stored sources, including exactly one, the
		            	// no-sources view is shown instead of a list.
		            	if (Integer.parseInt(c3.getString(0))>=2)
		            	{
		            		//Llegint els dms
		            		Cursor c2=servicio.getInstance().SQL("SELECT IDFONT FROM DMSV3 GROUP BY IDFONT ORDER BY CAST(IDDMS as INTEGER) DESC LIMIT " + ListarFuentesInicio + ",10");
		            		Cursor c;
				            while (c2.moveToNext())
				            {
				            	c=servicio.getInstance().SQL("SELECT IDFONT,NOMFONT,LOGO,CANALES,NOMSEGUIR,NUMERODMS,XARXESSOCIALS,DESCRIPCIO,BANER FROM FONTSV3 WHERE IDFONT=" + literal(c2.getString(0)));
					            // A message whose IDFONT has no row in FONTSV3 is skipped and does
					            // not count toward i.
					            if (c.moveToNext())
					            {
					            	i=i+1;
					            	String Id=c.getString(0);
			 						String Name=c.getString(1);
			 						String Logo=c.getString(2);
			 						String NumberFollowChannels=c.getString(3);
			 						String SourceId=c.getString(4);
			 						String NumDMS=c.getString(5);
			 						String LastDMS="";
			 						String Descripcion=c.getString(7);
			 						String Xarxes=c.getString(6);
			 						String Baner = c.getString(8);
			 						
				        			fc.saveImage(Logo);
			 						
			 						
				            		// The stored NUMERODMS is replaced by the number of this
				            		// source's unread messages, those with LLEGIT '0'.
				            		Cursor c1=servicio.getInstance().SQL("SELECT COUNT(*) FROM DMSV3 WHERE IDFONT=" + literal(c.getString(0)) + " AND LLEGIT='0'");
									if (c1.moveToNext())
									{
										NumDMS=c1.getString(0);
									}
									
									c1=servicio.getInstance().SQL("SELECT * FROM DMSV3 WHERE IDFONT=" + literal(c.getString(0)) + " ORDER BY IDDMS DESC");
									if (c1.moveToNext())
									{
										// Column 4 of DMSV3 is TEXTE, so LastDMS holds the text of
										// the message with the highest IDDMS.
										LastDMS=c1.getString(4);
									}
									
									if (Build.VERSION.SDK_INT>18)
									{
										if (servicio.getInstance().LocalFiles==false)
			 								Cadena = Id + "@-@" + Name + "@-@" + Logo + "@-@" + NumberFollowChannels + "@-@"+ SourceId + "@-@" + NumDMS + "@-@" + LastDMS + "@-@" + Descripcion + "@-@"+ Xarxes + "@-@" + Baner;
				        				else
				        					Cadena = Id + "@-@" + Name + "@-@file://" + fc.loadImage(Logo) + "@-@" + NumberFollowChannels + "@-@"+ SourceId + "@-@" + NumDMS + "@-@" + LastDMS + "@-@" + Descripcion + "@-@"+ Xarxes + "@-@" + Baner;
		 							// The fields, in order, are id, name, logo, followed channels,
		 							// source id, message count, last message text, description,
		 							// social networks and banner.
		 							servicio.getInstance().nav.wv.loadUrl ("javascript:AndroidToWeb_MySources_loadSource('" + Cadena + "')");
									}
									else
									{
										Cadena = Id + "@-@" + Name + "@-@" + Logo + "@-@" + NumberFollowChannels + "@-@"+ SourceId + "@-@" + NumDMS + "@-@" + LastDMS + "@-@" + Descripcion + "@-@"+ Xarxes + "@-@" + Baner;
		 								servicio.getInstance().nav.wv.loadUrl ("javascript:AndroidToWeb_MySources_loadSource('" + Cadena + "')");
									}
					            }
				            }
				            // The offset grows by the count actually shown, so 4 matched sources
				            // move it from 0 to 4.
				            ListarFuentesInicio=ListarFuentesInicio + i;
				            // A short page is filled with sources that have no messages. With 4
				            // shown above, the name-ordered query below still reads 10 rows.
				            if (i<10)
				            {
					            i=0;
					            c=servicio.getInstance().SQL("SELECT IDFONT,NOMFONT,LOGO,CANALES,NOMSEGUIR,NUMERODMS,XARXESSOCIALS,DESCRIPCIO,BANER FROM FONTSV3 ORDER BY NOMFONT LIMIT " + ListarFuentesInicioSinDMS + ",10");
					            while (c.moveToNext())
					            {
					            	Cursor c1=servicio.getInstance().SQL("SELECT * FROM DMSV3 WHERE IDFONT=" + literal(c.getString(0)));
					            	// Only sources with no DMSV3 row are shown here. Their count
					            	// comes from the stored NUMERODMS and LastDMS stays empty.
					            	if (c1.moveToNext()==false)
					            	{
					            		i=i+1;
					            		
					            		String Id=c.getString(0);
				 						String Name=c.getString(1);
				 						String Logo=c.getString(2);
				 						String NumberFollowChannels=c.getString(3);
				 						String SourceId=c.getString(4);
				 						String NumDMS=c.getString(5);
				 						String LastDMS="";
				 						String Descripcion=c.getString(7);
				 						String Xarxes=c.getString(6);
				 						String Baner = c.getString(8);
				 						
				        				fc.saveImage(Logo);
				        				
				        			  if (Build.VERSION.SDK_INT > 18) {
				        				if (servicio.getInstance().LocalFiles==false)
	 								Cadena = Id + "@-@" + Name + "@-@" + Logo + "@-@" + NumberFollowChannels + "@-@"+ SourceId + "@-@" + NumDMS + "@-@" + LastDMS + "@-@" + Descripcion + "@-@"+ Xarxes + "@-@" + Baner;
				        				else
				        					Cadena = Id + "@-@" + Name + "@-@file://" + fc.loadImage(Logo) + "@-@" + NumberFollowChannels + "@-@"+ SourceId + "@-@" + NumDMS + "@-@" + LastDMS + "@-@" + Descripcion + "@-@"+ Xarxes + "@-@" + Baner;
			 								servicio.getInstance().nav.wv.loadUrl ("javascript:AndroidToWeb_MySources_loadSource('" + Cadena + "')");
				        						} else {
				        							Cadena = Id + "@-@" + Name + "@-@" + Logo + "@-@" + NumberFollowChannels + "@-@"+ SourceId + "@-@" + NumDMS + "@-@" + LastDMS + "@-@" + Descripcion + "@-@"+ Xarxes + "@-@" + Baner;
						 									servicio.getInstance().nav.wv.loadUrl ("javascript:AndroidToWeb_MySources_loadSource('" + Cadena + "')");
				        						}
				        			  
				        				
					            	}
					            }
					            // Advances by the 10 rows read, not by the number shown. If 3 of
					            // those 10 had messages, only 7 appear, but the next page still
					            // starts 10 rows later.
					            ListarFuentesInicioSinDMS=ListarFuentesInicioSinDMS + 10;
				            }
	            		}
		            else
		            	{
		            		servicio.getInstance().nav.wv.loadUrl("javascript:AndroidToWeb_noSources()");
		            	}
		            }
	        			// Both end-of-load calls run whichever branch was taken, including the
	        			// no-sources case.
	        			servicio.getInstance().nav.wv.loadUrl("javascript:AndroidToWeb_closeCargando()");
	        			servicio.getInstance().nav.wv.loadUrl("javascript:AndroidToWeb_loading(0)");
        		}
        		});
	    }
	    
	    /**
	     * Appends the next page using the offsets left by the previous call.
	     */
	    public void BaseDatos_loadMoreSources()
	    {
	             BaseDatos_MostrarFuentes(0);
	    }
	    
	    public void BaseDatos_MostrarDMS(final String d, final int refresh)
	    {
	    	servicio.getInstance().main.runOnUiThread(new Runnable() 
        	{
        		Cursor c;
        		public void run() {
        			servicio.getInstance().nav.wv.loadUrl("javascript:AndroidToWeb_loading(1)");
        			int i=0;
        			String Cadena="";
        			if (refresh==1)
        				ListarDMSInicio=0;
        			
        			// The id "-1" lists messages from every source; any other value restricts the
        			// list to that IDFONT.
        			if (d.equals("-1"))
						c=servicio.getInstance().SQL("SELECT DISTINCT(TEXTE),IDDMS FROM DMSV3 ORDER BY IDDMS DESC LIMIT " + ListarDMSInicio + ",10");
        			else
						c=servicio.getInstance().SQL("SELECT DISTINCT(TEXTE), IDDMS FROM DMSV3 WHERE IDFONT=" + literal(d) + " ORDER BY IDDMS DESC LIMIT " + ListarDMSInicio + ",10");
			            
        			while (c.moveToNext())
		            {
		            	i=i+1;
		            	// The data string is built before the row is marked read, so its read flag
		            	// and unread count still include this message.
		            	Cadena = BaseDatos_getDMSData(c.getString(1),true);
		            	servicio.getInstance().nav.wv.loadUrl ("javascript:AndroidToWeb_MyDMS_loadDMSList('" + Cadena + "')");
		            	
		            	// Every listed message is marked read right after it is sent to the page.
		            	servicio.getInstance().ExecSQL("UPDATE DMSV3 SET LLEGIT='1' WHERE IDDMS=" + literal(c.getString(1)));
		            }
        				
		             
		            // The list animation and the empty-state message apply only to a fresh list. A
		            // load-more page that returns nothing adds nothing visible.
		            if (refresh==1)
		            {
		            	servicio.getInstance().nav.wv.loadUrl("javascript:AndroidToWeb_MyDMS_AnimateDMSList()");
		            	if (i==0)
		            		servicio.getInstance().nav.wv.loadUrl ("javascript:AndroidToWeb_MyDMS_NoDMS()");
		            }
		            
		            servicio.getInstance().nav.wv.loadUrl("javascript:AndroidToWeb_loading(0)");
        		}
        		});
	    }
	    
	    public void BaseDatos_loadMoreDMS(String IdFontActual)
	    {
	    	// Moves forward by a full page before listing, regardless of how many rows the last
	    	// page held.
	    	ListarDMSInicio=ListarDMSInicio + 10;
	        BaseDatos_MostrarDMS(IdFontActual,0);
	    }
	    
        /**
         * Returns twelve "@-@"-separated fields: id, logo, title, raw text, display text, read
         * flag, url, unread count for the source, source id, photo, banner and social networks.
         * When HTML is false, Html.fromHtml turns the display text into plain text.
         */
        public String BaseDatos_getDMSData(String IdDMS,boolean HTML)
	    {
            String IdSource= "";
            String Logo= "";
            String TextoHTML= "";
            String Title= "";
            String Read= "";
            String url= "";
            String Foto= "";
			// Columns of SELECT * follow the DMSV3 definition: 1 IDFONT, 2 LOGO, 3 TITOL, 4 TEXTE,
			// 5 LLEGIT, 6 URL. An unknown id leaves every field empty, and the later lookups then
			// run with an empty source id.
			Cursor c=servicio.getInstance().SQL("SELECT * FROM DMSV3 WHERE IDDMS=" + literal(IdDMS));
			if (c.moveToNext())
			{
             IdSource=c.getString(1);
             Logo=c.getString(2);
             Title=c.getString(3);
             TextoHTML=c.getString(4);
             Read=c.getString(5);
             url=c.getString(6);
             Foto=servicio.getInstance().BuscarFoto(TextoHTML, url);
			}
             
             String NumDMS="";
             String Cabecera= "";
             String Xarxes= "";
             c=servicio.getInstance().SQL("SELECT BANER,XARXESSOCIALS FROM FONTSV3 WHERE IDFONT=" + literal(IdSource));
			if (c.moveToNext())
			{
				Cabecera=c.getString(0);
				Xarxes=c.getString(1);
			}
            
	            Cursor c1=servicio.getInstance().SQL("SELECT COUNT(*) FROM DMSV3 WHERE IDFONT=" + literal(IdSource) + " AND LLEGIT='0'");
				if (c1.moveToNext())
				{
					NumDMS=c1.getString(0);
				}
				
				String Cadena="";
				String Texte;
				if (HTML==true)
					Texte=TextoHTML;
				else
					Texte=Html.fromHtml(TextoHTML).toString();
				
				Texte = Texte.replace("/*/", "//");
				TextoHTML = TextoHTML.replace("/*/", "//");
				
				FileCache fc= new FileCache(servicio.getInstance().getServicio());
      			fc.saveImage(Logo);
      			fc.saveImage(Cabecera);
      			if (Foto.length()>0)
      			{
	      			fc.saveImage(Foto);
	      			Foto="file://" + fc.loadImage(Foto);
      			}
      			
      			// The same rule as the source list applies: logo and banner become local paths
      			// only on API 19 and above with LocalFiles set.
      			if (Build.VERSION.SDK_INT>18)
				{
					if (servicio.getInstance().LocalFiles==false)
					Cadena = IdDMS + "@-@" + Logo + "@-@" + Title + "@-@" + TextoHTML + "@-@" + Texte + "@-@" + Read + "@-@" + url + "@-@" + NumDMS + "@-@" + IdSource + "@-@" +  Foto + "@-@" +  Cabecera + "@-@" +  Xarxes;
					else
	                Cadena = IdDMS + "@-@" + "file://" + fc.loadImage(Logo) + "@-@" + Title + "@-@" + TextoHTML + "@-@" + Texte + "@-@" + Read + "@-@" + url + "@-@" + NumDMS + "@-@" + IdSource + "@-@" +  Foto + "@-@file://" +  fc.loadImage(Cabecera) + "@-@" +  Xarxes;
				}
				else
				{
					Cadena = IdDMS + "@-@" + Logo + "@-@" + Title + "@-@" + TextoHTML + "@-@" + Texte + "@-@" + Read + "@-@" + url + "@-@" + NumDMS + "@-@" + IdSource + "@-@" +  Foto + "@-@" +  Cabecera + "@-@" +  Xarxes;
				}
				return Cadena;
	    }
        
        public void BaseDatos_OpenDMS(final String IdDMS)
	    {
        	servicio.getInstance().main.runOnUiThread(new Runnable() 
        	{
        		public void run() {
        			// Marks the message read before building its data, so the opened message
        			// reports read '1' and is not counted among the source's unread messages.
        			servicio.getInstance().ExecSQL("UPDATE DMSV3 SET LLEGIT='1' WHERE IDDMS=" + literal(IdDMS));
        			
        			servicio.getInstance().SQL("SELECT IDDMS FROM DMSV3 ORDER BY IDDMS DESC LIMIT 1");
        			
	        		servicio.getInstance().nav.wv.loadUrl ("javascript:AndroidToWeb_DMS_openDMS('" + BaseDatos_getDMSData(IdDMS,true) + "')");
        		}
        		});
	
	    }
}
