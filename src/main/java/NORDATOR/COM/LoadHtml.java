/*
 * Downloads one resource from a URL and applies the result to the app's shared service state. With
 * the TEMPLATE type, it reads the response as text, stores it as a preference under the given
 * section key and asks the navigator to re-initialise its web view. With the DATA type, it POSTs
 * the form variables, parses the reply as XML and dispatches on the first Section element.
 * MYSOURCES is handed whole to the database layer. CLOCK sets the next-update interval, stores new
 * messages, raises a per-source notification and refreshes source details. I/O and XML failures
 * are logged, written to a file on external storage and answered with a random retry interval.
 */
package NORDATOR.COM;

import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LoadHtml implements Runnable {
	private String url;
	/**
	 * Preference key under which the TEMPLATE branch stores the downloaded text.
	 */
	private String Section="";
	/**
	 * Form body sent as-is in DATA mode, already URL-encoded by the caller, for example "a=1&b=2".
	 */
	private String variables;
	/**
	 * Selects the branch in run; a value other than TEMPLATE or DATA makes run skip both branches.
	 */
	private int typeDownload;
	public static final int TEMPLATE = 1;
    public static final int DATA = 2;
	/**
	 * Parsed once in the constructor and stays null when the URL string is malformed, since that
	 * exception is only printed.
	 */
	URL requestUrl;
	/**
	 * Only stores its arguments and does no network work; the download happens when run is called.
	 */
	public LoadHtml(String url,String variables,String Section,int Tipo)
	{
		try {
			this.requestUrl = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		this.url=url;
		this.Section=Section;
		this.typeDownload=Tipo;
		this.variables=variables;
	}
	public void execute(String ... params)
	{
		
	}
	/**
	 * Does the whole transfer synchronously on the calling thread, so it must run off the Android
	 * main thread, where network access is refused.
	 */
	@Override
	public void run()
	{
		try {

		    if (this.typeDownload==TEMPLATE){
			    URLConnection con = requestUrl.openConnection();
			    InputStream sr=con.getInputStream();
				InputStreamReader is = new InputStreamReader( sr ) ;
				BufferedReader in = new BufferedReader( is ) ;
				StringBuilder sb = new StringBuilder( ) ;
				// Reads one char at a time until end of stream, decoding with the platform default
				// charset, and keeps the whole body in memory.
				for ( int cp ; ( cp = in.read() ) != -1 ; )sb.append( (char) cp  ) ;
				in.close( ) ;
				String Texto = sb.toString() ;
	    	    // The text is stored before the web view is re-initialised, so the navigator can
	    	    // find the new template when it reloads.
	    	    servicio.getInstance().setPreferencia(this.Section, Texto);
	    	    servicio.getInstance().nav.Navegador_iniWebView(true);
		    }
		    if (this.typeDownload==DATA){
				URLConnection con = null;
			    InputStream sr;
				InputStreamReader is;
				BufferedReader in;
				StringBuilder sb;
		        String data;
		        // A failure while sending the body is printed and not rethrown, so the code still
		        // goes on to read the response.
		        try
		        {
		       	    data=this.variables;
		        
		            con = requestUrl.openConnection();
		            // Enabling output makes an HTTP connection send a POST instead of a GET.
		            con.setDoOutput(true);
		            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		        
		            OutputStream out = new BufferedOutputStream(con.getOutputStream());
		            // The body is encoded with the platform default charset.
		            out.write(data.getBytes());
		            out.flush();
		            out.close();
		        } catch (IOException e) {
					e.printStackTrace();
				}
		        // For HTTP, an error status makes this throw IOException, which reaches the outer
		        // handler and sets a random retry interval.
		        sr=con.getInputStream();
		        
			    is = new InputStreamReader( sr ) ;
			    in = new BufferedReader( is ) ;
			    sb = new StringBuilder( ) ;
			    for ( int cp ; ( cp = in.read() ) != -1 ; )sb.append( (char) cp  ) ;
			    in.close( ) ;
			    String Texto = sb.toString() ;
		        
			    DocumentBuilderFactory factory =         DocumentBuilderFactory.newInstance();
			    // Entity references are kept as their own nodes instead of being replaced by their
			    // text.
			    factory.setExpandEntityReferences(false);
		        DocumentBuilder builder = factory.newDocumentBuilder();
		        Document doc = builder.parse(new InputSource(new StringReader(Texto)));
		        
		        Element raiz = doc.getDocumentElement();
		        NodeList itemSection = raiz.getElementsByTagName("Section");
		        
		        // Expects at least one Section element whose first child is a text node; its value
		        // picks the handler, and other values do nothing.
		        if (itemSection.item(0).getChildNodes().item(0).getNodeValue().equals("MYSOURCES")){
		        	servicio.getInstance().basedatos.BaseDatos_saveSourcestoBD(doc);
		        }
		        if (itemSection.item(0).getChildNodes().item(0).getNodeValue().equals("CLOCK")){
			        // Parallel lists indexed together. For one position they hold a source id, how
			        // many new messages it had, its name, and its snippets joined by "/-/".
			        ArrayList<Long> DMSIdFont 	= new ArrayList<Long>();
			        ArrayList<Long> DMSNumero	= new ArrayList<Long>();
			        ArrayList<String> DMSNomFont	= new ArrayList<String>();
			        ArrayList<String> DMSTextFont	= new ArrayList<String>();
			        
			        raiz = doc.getDocumentElement();
	            
			        NodeList itemVelocitat = raiz.getElementsByTagName("NextAct");
			        // NextAct must hold a decimal integer, or Integer.valueOf throws
			        // NumberFormatException.
			        servicio.getInstance().NexAct = Integer.valueOf(itemVelocitat.item(0).getChildNodes().item(0).getNodeValue());
			        Log.i("NORDATOR","LoadHTML->Run->NextAct->"+servicio.getInstance().NexAct);
					
			        // On API 21 and later, the GCM task is scheduled only when Play services
			        // reports SUCCESS for the service's application context.
			        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(servicio.getInstance().getServicio().getApplicationContext())==ConnectionResult.SUCCESS){
			                servicio.getInstance().setGCMTask();	                
				        }
					}
			        NodeList itemRefresh = raiz.getElementsByTagName("Refresh");
			        // The Refresh value is stored verbatim under the "Cargar" preference.
			        servicio.getInstance().setPreferencia("Cargar", itemRefresh.item(0).getChildNodes().item(0).getNodeValue());
	            
				    // Each child of the first DMSList is one message, and its fields are read by
				    // position. The order is date, message id, HTML text, URL, source id, logo
				    // file name, channel and source name. Whitespace text nodes between elements
				    // would shift these positions.
				    NodeList itemDMS = raiz.getElementsByTagName("DMSList"); 
			        if (itemDMS.getLength()>0){
			        	for (int i=0; i<itemDMS.item(0).getChildNodes().getLength(); i++) {
			        		String Fecha="";
			        		String TexteHTML="";
			        		String Url="";
			        		String IdSource="";
			        		String IdDMS="";
			        		String Logo="";
			        		String Canal="";
			        		String NomFont="";
			        		Node nodo = itemDMS.item(0).getChildNodes().item(i);
			        		// A field is read only when its element has a child, so an empty
			        		// element leaves the field as "".
			        		if (nodo.getChildNodes().item(0).getChildNodes().getLength()>0){Fecha=nodo.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();}
			        		if (nodo.getChildNodes().item(1).getChildNodes().getLength()>0){IdDMS=nodo.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();}
			        		if (nodo.getChildNodes().item(2).getChildNodes().getLength()>0){TexteHTML=nodo.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();}
			        		if (nodo.getChildNodes().item(3).getChildNodes().getLength()>0){Url=nodo.getChildNodes().item(3).getChildNodes().item(0).getNodeValue();}
			        		if (nodo.getChildNodes().item(4).getChildNodes().getLength()>0){IdSource=nodo.getChildNodes().item(4).getChildNodes().item(0).getNodeValue();}
			        		// The logo file name is prefixed with the image host path; when it is
			        		// absent, Logo stays "" and is still passed to saveImage below.
			        		if (nodo.getChildNodes().item(5).getChildNodes().getLength()>0){Logo="http://img-host.example/NordaTor/img/"+nodo.getChildNodes().item(5).getChildNodes().item(0).getNodeValue();}
			        		if (nodo.getChildNodes().item(6).getChildNodes().getLength()>0){Canal=nodo.getChildNodes().item(6).getChildNodes().item(0).getNodeValue();}
			        		if (nodo.getChildNodes().item(7).getChildNodes().getLength()>0){NomFont=nodo.getChildNodes().item(7).getChildNodes().item(0).getNodeValue();}
			        		
			                FileCache fc = new FileCache(servicio.getInstance().getServicio());
			                fc.saveImage(Logo); 
			                
			                // A picture derived from the text and URL is cached only when
			                // BuscarFoto returns a non-empty string.
			                String Foto=servicio.getInstance().BuscarFoto(TexteHTML,Url);
			                
                        	if (Foto.length()>0){fc.saveImage(Foto);} 
			
			                // Stored texts have their quotes replaced by '^|', as their readers expect
			                if (!servicio.getInstance().SQL("SELECT * FROM DMSV3 WHERE TEXTE="+DatabaseUtils.sqlEscapeString(TexteHTML.replace("'", "^|"))).moveToNext()) {
			                	// A message whose quote-replaced text already exists in DMSV3 is
			                	// skipped entirely: it is neither counted nor inserted.
			                	boolean trobat=false;
			                	// Linear search for the source. On a match, the count grows and a
			                	// 50-char snippet plus "..." is appended; otherwise a new entry is
			                	// added. For a 60-char text, a matched source gets 50 chars plus
			                	// "...", while a new source gets 45 chars plus "...". A 50-char
			                	// text is kept whole for a new source.
			                	for (int sd=0;sd<DMSIdFont.size();sd++){
			                		if (DMSIdFont.get(sd)==Long.parseLong(IdSource)){
			        	                DMSNumero.set(sd, DMSNumero.get(sd)+1);
			        	                String resumen=servicio.getInstance().stripHTMLtags(TexteHTML);
			        	                if (resumen.length()>50){resumen=resumen.substring(0,50);}
			        	                DMSTextFont.set(sd, DMSTextFont.get(sd)+"/-/"+resumen+"...");
				                		trobat=true;
				                	}
			                	}
			                	if (!trobat){
			                        DMSNumero.add(Long.valueOf(1));
			        			    DMSIdFont.add(Long.parseLong(IdSource));
			        			    DMSNomFont.add(NomFont);
			        			    
			        			    String auxTexto=servicio.getInstance().stripHTMLtags(TexteHTML);
			        			    if (auxTexto.length()>50){auxTexto=auxTexto.substring(0,45)+"...";}

			        			    DMSTextFont.add(auxTexto);
			                	}
			                    // The date must have at least three "-"-separated parts; a value
			                    // a-b-c becomes the title c/b/a, followed by "<br>" and the
			                    // channel.
			                    String[] cFecha = Fecha.split("-");
		                			                	
			                	// The source's message counter in FONTSV3 is raised once for each
			                	// message inserted below.
			                	servicio.getInstance().ExecSQL("UPDATE FONTSV3 SET NUMERODMS=NUMERODMS+1 WHERE IDFONT="+DatabaseUtils.sqlEscapeString(IdSource));
			                	
			                	// Text and URL are stored with quotes replaced by "^|", and LLEGIT
			                	// starts as '0'.
			                	servicio.getInstance().ExecSQL("INSERT INTO DMSV3 (IDDMS,IDFONT,LOGO,TITOL,TEXTE,LLEGIT,URL) VALUES (" +
			                			DatabaseUtils.sqlEscapeString(IdDMS)+","+DatabaseUtils.sqlEscapeString(IdSource)+","+DatabaseUtils.sqlEscapeString(Logo)+","+DatabaseUtils.sqlEscapeString(cFecha[2]+"/"+cFecha[1]+"/"+cFecha[0]+"<br>"+Canal)+"," +
			                			DatabaseUtils.sqlEscapeString(TexteHTML.replace("'", "^|"))+",'0',"+DatabaseUtils.sqlEscapeString(Url.replace("'", "^|"))+")");
			                } 
			        	} 	
			        }
			        if (DMSIdFont.size()>-1){ 
			            // One segment per source is appended, for example "2 DMS de
			            // A/-/s1.../-/s2...//--//" for two messages from source A. "of" replaces
			            // "de" for en, and a language outside ca, es, en, fr and eus adds nothing.
			            String cadena="";
			            String summary="";
			            int NumFonts=0;
			        	for (int d=0;d<DMSIdFont.size();d++){  
            				if (servicio.getInstance().getPreferencia("Idioma","es").equals("ca")){
				        	    cadena=cadena+DMSNumero.get(d)+" DMS de "+DMSNomFont.get(d)+"/-/"+DMSTextFont.get(d)+"//--//";  
				        	}
            				if (servicio.getInstance().getPreferencia("Idioma","es").equals("es")){
				        	    cadena=cadena+DMSNumero.get(d)+" DMS de "+DMSNomFont.get(d)+"/-/"+DMSTextFont.get(d)+"//--//";  
				        	}
            				if (servicio.getInstance().getPreferencia("Idioma","es").equals("en")){
				        	    cadena=cadena+DMSNumero.get(d)+" DMS of "+DMSNomFont.get(d)+"/-/"+DMSTextFont.get(d)+"//--//";  
				        	}
            				if (servicio.getInstance().getPreferencia("Idioma","es").equals("fr")){
				        	    cadena=cadena+DMSNumero.get(d)+" DMS de "+DMSNomFont.get(d)+"/-/"+DMSTextFont.get(d)+"//--//";  
				        	}
            				if (servicio.getInstance().getPreferencia("Idioma","es").equals("eus")){
				        	    cadena=cadena+DMSNumero.get(d)+" DMS de "+DMSNomFont.get(d)+"/-/"+DMSTextFont.get(d)+"//--//";  
				        	}
				        	// Counts the messages of every source after the first; for counts
				        	// [2,3,1] this gives NumFonts 4, and the summary is set only when that
				        	// is above 0.
				        	if (d>0){NumFonts=NumFonts+(int)(long)DMSNumero.get(d);}
			        	}
            			if (NumFonts>0){
            				if (servicio.getInstance().getPreferencia("Idioma","es").equals("ca")){
    			        	    summary="i "+NumFonts+" DMS més d'altres Fonts";  
    			        	}
            				if (servicio.getInstance().getPreferencia("Idioma","es").equals("es")){
    			        	    summary="y "+NumFonts+" DMS más de otras Fuentes";  
    			        	}
            				if (servicio.getInstance().getPreferencia("Idioma","es").equals("en")){
    			        	    summary="and "+NumFonts+" DMS more other Sources";  
    			        	}
            				if (servicio.getInstance().getPreferencia("Idioma","es").equals("fr")){
    			        	    summary="et "+NumFonts+" DMS més";  
    			        	}
            				if (servicio.getInstance().getPreferencia("Idioma","es").equals("eus")){
    			        	    summary="y "+NumFonts+" DMS más de otras Fuentes";  
    			        	}
            			}
			        	// Notification happens only when at least one segment was built. NewDMS is
			        	// set first, and the navigator highlight runs only when both main and nav
			        	// are non-null.
			        	if (cadena.length()>0){
				        	servicio.getInstance().setPreferencia("NewDMS","1");
				        	if (servicio.getInstance().main!=null){
				        		if (servicio.getInstance().nav!=null){
				        			servicio.getInstance().nav.Navegador_highligthSource();	
				        		}
				        	}
				        	servicio.getInstance().getNotificar().Notificar(cadena,summary,"1");
			        	}
			        }
	
		        	// Still inside the CLOCK branch, so source details are refreshed only for
		        	// CLOCK replies.
		        	NodeList itemFonts = raiz.getElementsByTagName("Fonts"); 
		        	if (itemFonts.getLength()>0){	        	
		        		// Each child of the first Fonts element is one source, with fields read by
		        		// position. The order is id, name, description, color, social networks,
		        		// related-source list, logo file, banner file and follow name.
		        		for (int i=0; i<itemFonts.item(0).getChildNodes().getLength(); i++) {
		        			String Id	=	"";
		        			String Nom	=	"";
		        			String Descripcion	=	"";
		        			String Color	=	"";
		        			String XarxesSocials	=	"";
		        			String Logo	=	"";
		        			String Baner	=	"";
		        			String NomFont	=	"";
		        			String IdFontAmiga	=	"";
		        			String NomFontAmiga	=	"";
		        			String LogoFontAmiga	=	"";

		        			Node nodo = itemFonts.item(0).getChildNodes().item(i);
		        			if (nodo.getChildNodes().item(0).getChildNodes().getLength()>0){Id=nodo.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();}
		        			if (nodo.getChildNodes().item(1).getChildNodes().getLength()>0){Nom=nodo.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();}
		        			if (nodo.getChildNodes().item(2).getChildNodes().getLength()>0){Descripcion=nodo.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();}
		        			if (nodo.getChildNodes().item(3).getChildNodes().getLength()>0){Color=nodo.getChildNodes().item(3).getChildNodes().item(0).getNodeValue();}
		        			if (nodo.getChildNodes().item(4).getChildNodes().getLength()>0){XarxesSocials=nodo.getChildNodes().item(4).getChildNodes().item(0).getNodeValue();}

		        			if (nodo.getChildNodes().item(5).getChildNodes().getLength()>0){

		        				// Each related source is read by position as id, name and logo.
		        				// The three fields are reset first, so an entry never inherits
		        				// values from the one before.
		        				for (int j=0; j<nodo.getChildNodes().item(5).getChildNodes().getLength(); j++) {
		        					Node nodo2 = nodo.getChildNodes().item(5).getChildNodes().item(j);
		        					IdFontAmiga=""; NomFontAmiga=""; LogoFontAmiga="";
		        					if (nodo2.getChildNodes().item(0).getChildNodes().getLength()>0){IdFontAmiga=nodo2.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();}
		        					if (nodo2.getChildNodes().item(1).getChildNodes().getLength()>0){NomFontAmiga=nodo2.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();}
		        					if (nodo2.getChildNodes().item(2).getChildNodes().getLength()>0){
		        						LogoFontAmiga="http://img-host.example/NordaTor/img/"+nodo2.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();
		    			                FileCache fc = new FileCache(servicio.getInstance().getServicio());
		    			                fc.saveImage(LogoFontAmiga);
		        					}
		        					// The pair's row is deleted before the lookup, so each origin
		        					// and related-source pair ends with one row holding the latest
		        					// name and logo.
		        					servicio.getInstance().ExecSQL("DELETE FROM FONTSAMIGUESV3 WHERE IDFONTORIGEN="+DatabaseUtils.sqlEscapeString(Id)+" AND IDFONT="+DatabaseUtils.sqlEscapeString(IdFontAmiga));
		        					if (!servicio.getInstance().SQL("SELECT * FROM FONTSAMIGUESV3 WHERE IDFONTORIGEN="+DatabaseUtils.sqlEscapeString(Id)+" AND IDFONT="+DatabaseUtils.sqlEscapeString(IdFontAmiga)).moveToNext()){  
		        						servicio.getInstance().ExecSQL("INSERT INTO FONTSAMIGUESV3 (IDFONTORIGEN,IDFONT,NOMFONT,LOGO) VALUES ("+DatabaseUtils.sqlEscapeString(Id)+","+DatabaseUtils.sqlEscapeString(IdFontAmiga)+","+DatabaseUtils.sqlEscapeString(NomFontAmiga.replace("'", "^|"))+","+DatabaseUtils.sqlEscapeString(LogoFontAmiga)+")");
		        					}else{
		        						servicio.getInstance().ExecSQL("UPDATE FONTSAMIGUESV3 SET NOMFONT="+DatabaseUtils.sqlEscapeString(NomFontAmiga.replace("'", "^|"))+", LOGO="+DatabaseUtils.sqlEscapeString(LogoFontAmiga)+" WHERE IDFONT="+DatabaseUtils.sqlEscapeString(IdFontAmiga)+" AND IDFONTORIGEN="+DatabaseUtils.sqlEscapeString(Id));
		        					}
		        				}        				
		        		    }
		        				        			
		        			// The logo and banner are cached only when present; otherwise they
		        			// stay "" and are written that way below.
		        			if (nodo.getChildNodes().item(6).getChildNodes().getLength()>0){
		        				Logo="http://img-host.example/NordaTor/img/"+nodo.getChildNodes().item(6).getChildNodes().item(0).getNodeValue();
			                    FileCache fc = new FileCache(servicio.getInstance().getServicio());
			                    
			                    fc.saveImage(Logo);
		        			}
		        			if (nodo.getChildNodes().item(7).getChildNodes().getLength()>0){
		        				Baner="http://img-host.example/NordaTor/img/"+nodo.getChildNodes().item(7).getChildNodes().item(0).getNodeValue();
	                            FileCache fc = new FileCache(servicio.getInstance().getServicio());
	                            
	                            fc.saveImage(Baner);
		        			}
		        			if (nodo.getChildNodes().item(8).getChildNodes().getLength()>0){NomFont=nodo.getChildNodes().item(8).getChildNodes().item(0).getNodeValue();}
	        			    // Every column is overwritten, so a field missing from the reply
	        			    // clears the stored value. Only the name, follow name and description
	        			    // have quotes replaced.
	        			    servicio.getInstance().ExecSQL("UPDATE FONTSV3 SET NOMFONT="+DatabaseUtils.sqlEscapeString(Nom.replace("'", "^|"))+", NOMSEGUIR="+DatabaseUtils.sqlEscapeString(NomFont.replace("'", "^|"))+", DESCRIPCIO="+DatabaseUtils.sqlEscapeString(Descripcion.replace("'", "^|"))+",COLOR="+DatabaseUtils.sqlEscapeString(Color)+",XARXESSOCIALS="+DatabaseUtils.sqlEscapeString(XarxesSocials)+",LOGO="+DatabaseUtils.sqlEscapeString(Logo)+",BANER="+DatabaseUtils.sqlEscapeString(Baner)+" WHERE IDFONT="+DatabaseUtils.sqlEscapeString(Id));	                		
		               } 
		            }
		        }   
		    }	
		} catch (IOException e1) {
			// The message is written to a file under the NordaTor folder on external storage,
			// replacing its old content, and a failure to write it is ignored. The retry interval
			// then falls in 60000 to 359999; for example, Math.random() of 0.5 gives 150000 +
			// 60000 = 210000.
			e1.printStackTrace();
			Log.i("NORDATOR","LoadHTML->run->ERROR2:"+e1.getMessage());
			try {
			    BufferedWriter bos = new BufferedWriter(new FileWriter(Environment.getExternalStorageDirectory()+"/NordaTor/error11111.txt"));
			    bos.write("Error:"+e1.getMessage());
			    bos.flush();
				bos.close();
		    }catch (Exception e) {}	
			servicio.getInstance().NexAct=((int)(Math.random()*300000.0)+60000);
		} catch (ParserConfigurationException e) {
			// Same handling as for I/O errors, but recorded in its own file.
			Log.i("NORDATOR","LoadHTML->run->ERROR3:"+e.getMessage());
			try {
			    BufferedWriter bos = new BufferedWriter(new FileWriter(Environment.getExternalStorageDirectory()+"/NordaTor/error2.txt"));
			    bos.write(e.getMessage());
			    bos.flush();
				bos.close();
		    }catch (Exception e4) {}
			
			
			
			e.printStackTrace();
			servicio.getInstance().NexAct=((int)(Math.random()*300000.0)+60000);
		} catch (SAXException e) {
			// Reached when the reply is not well-formed XML; it is recorded and retried the same
			// way.
			Log.i("NORDATOR","LoadHTML->run->ERROR4:"+e.getMessage());
			try {
			    BufferedWriter bos = new BufferedWriter(new FileWriter(Environment.getExternalStorageDirectory()+"/NordaTor/error3.txt"));
			    bos.write(e.getMessage());
			    bos.flush();
				bos.close();
		    }catch (Exception e4) {}	
			
			e.printStackTrace();
			servicio.getInstance().NexAct=((int)(Math.random()*300000.0)+60000);
		}
		// The class declares no finalize of its own, so this invokes the inherited one directly;
		// anything it throws is logged and written to another error file.
		try {
			this.finalize();
		} catch (Throwable e) {
			Log.i("NORDATOR","LoadHTML->run->ERROR5:"+e.getMessage());
			try {
			    BufferedWriter bos = new BufferedWriter(new FileWriter(Environment.getExternalStorageDirectory()+"/NordaTor/error4.txt"));
			    bos.write(e.getMessage());
			    bos.flush();
				bos.close();
		    }catch (Exception e4) {}	
			
			e.printStackTrace();
		}
	}
	/**
	 * Makes the same direct finalize call, but only prints what it throws.
	 */
	public void cerrar()
	{
		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Always reports false, and run never consults it.
	 */
	public boolean isCancelled() {
		return false;
	}
	/**
	 * Makes the same direct finalize call, and anything thrown is dropped silently.
	 */
	protected void onCancelled()
	{
		try {
			this.finalize();
		} catch (Throwable e) {
		}
	}
	protected void onFinalice()
	{
		
	}
}
