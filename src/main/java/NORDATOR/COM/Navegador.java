/*
 * Wraps a WebView that shows an HTML template from the server and links that page with native
 * code. The constructor sets up the WebView, picks a cache mode from connectivity and the "Cargar"
 * and "Base" preferences, and registers WebAppInterface under the JavaScript name "android". It
 * also installs a chrome client for file inputs and a view client that hands non-data URLs to
 * other activities, then either requests the Base template from the server or shows the stored
 * one. Activity results for the file choosers must be forwarded to resultWebView so the pending
 * WebView callback gets answered. Page code calls the WebToAndroid_ methods, and native code
 * replies by loading javascript: URLs that call the page's AndroidToWeb_ and Web_ functions.
 */
package NORDATOR.COM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Navegador {
	/**
	 * The WebView this class drives; the interface methods load their javascript: replies into it.
	 */
	public WebView wv;
	/**
	 * Template kind passed to getTemplate as its last argument; Base template requests use
	 * TEMPLATEBASE.
	 */
	public static final int TEMPLATEBASE=1;
	public static final int TEMPLATECHANNELS=2;
	/**
	 * Set by the first onPageStarted, so only that first page start reaches super.onPageStarted.
	 */
	public boolean alreadyLoaded=false;
	public WebAppInterface webappinterface;
	/**
	 * Both request codes are 1, so resultWebView tells the two chooser paths apart by SDK version,
	 * not by code.
	 */
	private final static int FILECHOOSER_RESULTCODE=1;
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Single-file callback from the openFileChooser path; resultWebView answers it in its
     * KitKat-and-below branch.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Camera output Uri for the openFileChooser path, returned when the camera result comes back
     * with no data intent.
     */
    private Uri mCapturedImageURI = null;
    /**
     * Callback from onShowFileChooser, held until resultWebView answers it; each callback must be
     * answered once, so a new request first cancels any previous one.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * "file:"-prefixed path of the camera photo file, returned by resultWebView when the result
     * has no data intent.
     */
    private String mCameraPhotoPath;

	@SuppressWarnings("deprecation")
	public Navegador(WebView V){
		wv=V;
		webappinterface=new WebAppInterface(servicio.getInstance().main);
		WebSettings webSettings = wv.getSettings();
		// JavaScript must be on for the page to reach the "android" interface and for javascript:
		// replies to run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setAllowFileAccess(true);
		Log.i("NORDATOR","Navegador->Navegador->"+servicio.getInstance().getPreferencia("Cargar","0"));
		// This is the same test used at the end of the constructor. While connected, the cache is
		// bypassed when "Cargar" is "0" or no Base template is stored, because a fresh template
		// will be fetched. Offline, or when a template is stored, LOAD_DEFAULT lets cached
		// resources serve the page.
		if (servicio.getInstance().IsConnected()){
			if (servicio.getInstance().getPreferencia("Cargar", "0").equals("0") || servicio.getInstance().getPreferencia("Base", "").equals("")){
				Log.i("NORDATOR","NO CACHE");
				wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}else{
				Log.i("NORDATOR","CACHE");
				wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
		}else{
			Log.i("NORDATOR","CACHE");
			wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		// Exposes every @JavascriptInterface method of webappinterface to the page as
		// window.android.
		wv.addJavascriptInterface(webappinterface, "android");

		wv.setWebChromeClient(new WebChromeClient() {
		    public boolean onShowFileChooser(
		            WebView webView, ValueCallback<Uri[]> filePathCallback,
		            WebChromeClient.FileChooserParams fileChooserParams) {
		        // Double check that we don't have any existing callbacks
		        if (mFilePathCallback != null) {
		            // Passing null tells the WebView the earlier request ended without a file.
		            mFilePathCallback.onReceiveValue(null);
		        }
		        mFilePathCallback = filePathCallback;

		        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // The camera option is offered only when some app can handle ACTION_IMAGE_CAPTURE.
		        if (takePictureIntent.resolveActivity(servicio.getInstance().main.getPackageManager()) != null) {
		            File photoFile = null;
		            try {
		                photoFile = createImageFile();
		            } catch (IOException ex) {}
		            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);

		            // If createImageFile failed, its IOException was swallowed and photoFile is
		            // null, so the camera intent is dropped and only the gallery picker remains.
		            if (photoFile != null) {
		            	mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
		                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
		                        Uri.fromFile(photoFile));
		            } else {
		                takePictureIntent = null;
		            }
		        }

		        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		        contentSelectionIntent.setType("image/*");

		        // EXTRA_INITIAL_INTENTS takes an array; an empty one leaves the chooser with just
		        // the GET_CONTENT target.
		        Intent[] intentArray = null;
                if (takePictureIntent != null) {
		            intentArray = new Intent[]{takePictureIntent};
		        } else {
		            intentArray = new Intent[0];
		        }

		        // The chooser lists apps for GET_CONTENT, with the camera intent as an extra first
		        // option.
		        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

		        // The result arrives in the activity's onActivityResult, which must pass it to
		        // resultWebView with INPUT_FILE_REQUEST_CODE.
		        servicio.getInstance().main.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
		        // Returning true tells the WebView this code now owns filePathCallback and will
		        // call it.
		        return true;
		    }

		    // This and the two overloads below match the file chooser signatures older WebViews
		    // call by name. They are not overrides of the public API, so they carry no @Override.
		    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

		        mUploadMessage = uploadMsg;

                // Create AndroidExampleFolder at sdcard
                File imageStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES)
                        , "AndroidExampleFolder");

                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }

                // Create camera captured image file path and name
                File file = new File(
                        imageStorageDir + File.separator + "IMG_"
                                + String.valueOf(System.currentTimeMillis())
                                + ".jpg");

                // Kept in a field so resultWebView can return the camera file when the result
                // intent is null.
                mCapturedImageURI = Uri.fromFile(file);

                // Camera capture image intent
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the photo to this Uri instead of returning
                // it in the result data.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

		        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		        i.addCategory(Intent.CATEGORY_OPENABLE);
		        i.setType("image/*");

		        // Create file chooser intent
		        Intent chooserIntent = Intent.createChooser(i, "Image Chooser");

		        // Set camera intent to file chooser
		        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
		                , new Parcelable[] { captureIntent });

		        // On select image call onActivityResult method of activity
		        servicio.getInstance().main.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

		    }

		    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		        openFileChooser(uploadMsg, "");
		    }

		    public void openFileChooser(ValueCallback<Uri> uploadMsg,
		                                String acceptType,
		                                String capture) {

		        // The capture hint is ignored; the same chooser is shown.
		        openFileChooser(uploadMsg, acceptType);
		    }
		});
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Later page starts skip the superclass call entirely.
				if (!alreadyLoaded){
					alreadyLoaded=true;
					super.onPageStarted(view, url, favicon);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		    @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// data: URLs are let through so the WebView loads them itself.
				if (url != null && url.startsWith("data:")) return false;

				// Any other link, server pages included, opens in whatever activity handles
				// ACTION_VIEW; returning true keeps the WebView from navigating.
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
			}
		});

		// When connected and the template is not marked loaded or is missing, fetch a fresh Base
		// template. The request carries the screen size, language and token, and getTemplate is
		// called with the key "Base" and TEMPLATEBASE. Otherwise the stored template is shown
		// through Navegador_iniWebView(true).
		if (servicio.getInstance().IsConnected()){
			if (servicio.getInstance().getPreferencia("Cargar", "0").equals("0") || servicio.getInstance().getPreferencia("Base", "").equals("")){
				servicio.getInstance().getTemplate(BuildConfig.SERVIDOR+"/client/v4/Base.php?AndroidId="+servicio.getInstance().AndroidId+
						"&w="+servicio.getInstance().vw+
						"&h="+servicio.getInstance().vh+
						"&Idioma="+servicio.getInstance().getPreferencia("Idioma", "es")+
						"&token="+servicio.getInstance().getPreferencia("Token","ND") , "Base", TEMPLATEBASE);
			}else{
				Navegador_iniWebView(true);
			}
		}else{
			Navegador_iniWebView(true);
		}
	}

	/**
	 * Receives activity results. Anything that is not a pending file chooser result is passed back
	 * to main.onActivityResult unchanged.
	 */
	public void resultWebView(int requestCode, int resultCode, Intent data){
		// Lollipop and later use the Uri[] callback from onShowFileChooser; KitKat and earlier use
		// the single-Uri callback from openFileChooser.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			if(requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
				servicio.getInstance().main.onActivityResult(requestCode, resultCode, data);
				return;
			}

			Uri[] results = null;

			// Check that the response is a good one
			if(resultCode == Activity.RESULT_OK) {
				// A camera capture with EXTRA_OUTPUT returns no data intent, so the photo path
				// saved in onShowFileChooser is used.
				if(data == null) {
					// If there is not data, then we may have taken a photo
                    if(mCameraPhotoPath != null) {
						results = new Uri[]{Uri.parse(mCameraPhotoPath)};
					}
				} else {
					String dataString = data.getDataString();
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}

			// A null result, on cancel or when nothing is found, is still delivered. The field is
			// then cleared so the next chooser request does not cancel an answered callback.
			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            if(requestCode != FILECHOOSER_RESULTCODE
                    || mUploadMessage == null) {
                servicio.getInstance().main.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if (requestCode == FILECHOOSER_RESULTCODE) {

                if (null == this.mUploadMessage) {
                    return;

                }

                Uri result = null;

                try {
                    // A cancelled or failed pick yields null.
                    if (resultCode != Activity.RESULT_OK) {

                        result = null;

                    } else {

                        // retrieve from the private variable if the intent is null
                        result = data == null ? mCapturedImageURI : data.getData();
                    }
                } catch (Exception e) {
                    // An exception is shown as a toast; result stays null and the callback is
                    // still answered below.
                    Toast.makeText(servicio.getInstance().main.getApplicationContext(),
                            "activity :" + e,
                            Toast.LENGTH_LONG).show();
                }

                // Answering and then clearing the callback ensures each upload request receives
                // exactly one reply.
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            }

        }

	}

	private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // createTempFile inserts unique characters between prefix and suffix, so two calls in the
        // same second still get different files. It throws IOException if the Pictures directory
        // cannot be written.
        File imageFile = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        );
        return imageFile;
    }

	/**
	 * Work is posted to the UI thread because WebView calls must run there, and this is also
	 * reached from JavaScript bridge calls on another thread. With loadTemplate false only the
	 * sources request runs.
	 */
	public void Navegador_iniWebView(final boolean loadTemplate){
		servicio.getInstance().main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadTemplate) Navegador_loadTemplate();
				// "SourcesAct" defaults to "1", so the sources request is made whenever the device
				// is connected unless that preference was set to something else.
				if (servicio.getInstance().IsConnected() && servicio.getInstance().getPreferencia("SourcesAct", "1").equals("1")){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

					String currentDateandTime = sdf.format(new Date());
					Log.i("NORDATOR",BuildConfig.SERVIDOR+"/client/v4/getMySources.php?AndroidId="+servicio.getInstance().AndroidId+"&t="+currentDateandTime);
					// Requests the sources list from the server under the key "MYSOURCES" as
					// LoadHtml.DATA.
					servicio.getInstance().getData(BuildConfig.SERVIDOR+"/client/v4/getMySources.php?AndroidId="+servicio.getInstance().AndroidId, "", "MYSOURCES",LoadHtml.DATA);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public void Navegador_loadTemplate(){
		// Setting "Cargar" to "1" means that on the next construction while connected, a stored
		// template is used with LOAD_DEFAULT caching instead of being fetched again.
		String Template = servicio.getInstance().getPreferencia("Base", "");
		servicio.getInstance().setPreferencia("Cargar","1");
		// On API 19 and later the stored HTML is rendered with the server as base URL, so its
		// relative links resolve there. Older versions load the JBBase.php page from the server
		// instead of the stored template.
		if(Build.VERSION.SDK_INT>18) wv.loadDataWithBaseURL(BuildConfig.SERVIDOR,Template,"text/html; charset=UTF-8",null,null);
		else wv.loadUrl(BuildConfig.SERVIDOR+"/client/v4/JBBase.php?AndroidId="+servicio.getInstance().AndroidId+
				"&w="+servicio.getInstance().vw+
				"&h="+servicio.getInstance().vh+
				"&Idioma="+servicio.getInstance().getPreferencia("Idioma", "es") );

	}

	/**
	 * Marks sources for refresh and reruns only the sources request, without reloading the
	 * template.
	 */
	void Navegador_gotoMySources(){
		servicio.getInstance().setPreferencia("SourcesAct","1");
		Navegador_iniWebView(false);
	}

	void Navegador_backPressed(){
		// Lets the page's AndroidToWeb_backPressed handle the back key; it goes through the
		// WebView held by servicio.getInstance().nav.
		servicio.getInstance().nav.wv.loadUrl("javascript:AndroidToWeb_backPressed()");
	}

	public void Navegador_highligthSource(){
		// The interface method posts the call to the UI thread and sends Web_noWIFI instead when
		// offline.
		webappinterface.WebToAndroid_highligthSource();
	}

	/**
	 * JavaScript bridge methods. The WebView calls them off the UI thread, so those that touch
	 * views or the WebView wrap their work in runOnUiThread.
	 */
	public class WebAppInterface {
		/**
		 * The main activity passed in by the constructor; openActivity starts activities from it.
		 */
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Escapes single quotes so the value can be placed inside an SQL string literal */
		private String sqlText(String s) {
			// For example ab'c becomes ab''c; null stays null.
			return s == null ? null : s.replace("'", "''");
		}

		/** Cuts the text to at most max characters */
		private String recortar(String s, int max) {
			// For example recortar("abcdef", 3) gives "abc"; text already within max is returned
			// as is.
			return s.length() > max ? s.substring(0, max) : s;
		}

		@JavascriptInterface
		@SuppressWarnings("deprecation")
		public void WebToAndroid_loadSources() {
			// Shows the stored sources (argument 1), then hides imageView1 on the UI thread, since
			// views may only be changed there.
			servicio.getInstance().basedatos.BaseDatos_MostrarFuentes(1);
			ImageView iw = (ImageView)servicio.getInstance().main.findViewById(R.id.imageView1);
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iw.setVisibility(View.GONE);
				}
			});

		}

		@JavascriptInterface
		@SuppressWarnings("deprecation")
		public void WebToAndroid_refreshMySources() {
			servicio.getInstance().setPreferencia("SourcesAct","1");
			// Navegador_gotoMySources sets "SourcesAct" again and reruns the sources request
			// without reloading the template.
			Navegador_gotoMySources();
		}

		@JavascriptInterface
		public void WebToAndroid_listMyDMS(String d) {
			servicio.getInstance().basedatos.BaseDatos_MostrarDMS(d,1);
		}

		@JavascriptInterface
		public void WebToAndroid_getDMS(String d) {
			servicio.getInstance().basedatos.BaseDatos_OpenDMS(d);
		}

		@JavascriptInterface
		public void WebToAndroid_delDMS(String d) {
			// Deletes one DMS row, matching on IDDMS, with the id's quotes escaped.
			servicio.getInstance().ExecSQL("DELETE FROM DMSV3 WHERE IDDMS='"+sqlText(d)+"'");
			servicio.getInstance().SQL("SELECT IDDMS FROM DMSV3 ORDER BY IDDMS DESC LIMIT 1").close();

		}

		@JavascriptInterface
		public void WebToAndroid_delAllDMS(String d) {
			// Deletes every DMS row of one source, matching on IDFONT.
			servicio.getInstance().ExecSQL("DELETE FROM DMSV3 WHERE IDFONT='"+sqlText(d)+"'");
			servicio.getInstance().SQL("SELECT IDDMS FROM DMSV3 ORDER BY IDDMS DESC LIMIT 1").close();
		}

		@JavascriptInterface
		public void WebToAndroid_loadOthersDMSData(final String d,final int inicio) {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// d is passed inside double quotes and inicio as a bare number.
					servicio.getInstance().nav.wv.loadUrl("javascript:AndroidToWeb_loadOthersDMSData(\""+d+"\","+inicio+")");
				}
			});

		}

		@JavascriptInterface
		public void WebToAndroid_shareSource(String d) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			// Reads the source row by IDFONT. Column 7 names the image given to
			// FileCache.loadImage, column 1 is the source name, and column 11 is the tag appended
			// to the link; "^|" in stored text is turned back into an apostrophe.
			Cursor c = servicio.getInstance().SQL("SELECT * FROM FONTSV3 WHERE IDFONT='"+sqlText(d)+"'");
			if ( c.moveToNext() ) {
				sharingIntent.setType("text/plain");
				FileCache fc = new FileCache(servicio.getInstance().getServicio());
				Uri imageUri =  Uri.parse(fc.loadImage(c.getString(7)));
				sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				// One message per language code es, ca, en, fr or eus; any other code leaves
				// EXTRA_TEXT unset.
				if (servicio.getInstance().getPreferencia("Idioma", "es").equals("es")) sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sigue la Fuente "+c.getString(1).replace("^|","'")+" (#"+c.getString(11)+") en NordaTor. Descárgate NordaTor gratuitamente en http://www.newsapp.example/"+c.getString(11));
				if (servicio.getInstance().getPreferencia("Idioma", "es").equals("ca")) sharingIntent.putExtra(Intent.EXTRA_TEXT, "Segueix la Font "+c.getString(1).replace("^|","'")+" (#"+c.getString(11)+") a NordaTor. Descarrega't NordaTor gratuitament a http://www.newsapp.example/"+c.getString(11));
				if (servicio.getInstance().getPreferencia("Idioma", "es").equals("en")) {
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "Follow "+c.getString(1).replace("^|","'")+" (#"+c.getString(11)+") in NordaTor. Download NordaTor in http://www.newsapp.example/"+c.getString(11));
				}
				if (servicio.getInstance().getPreferencia("Idioma", "es").equals("fr")) {
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sigue la Fuente "+c.getString(1).replace("^|", "'")+" (#"+c.getString(11)+") en NordaTor. Desc\u00e1rgate NordaTor gratuitamente en http://www.newsapp.example/"+c.getString(11));
				}
				if (servicio.getInstance().getPreferencia("Idioma", "es").equals("eus")) 	{
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "NordaTor bidez jarraitu gomendatzen dut "+c.getString(1).replace("^|", "'")+" (#"+c.getString(11)+"). Jaitsi ezazu http://www.newsapp.example/"+c.getString(11)+" web orrian.");
				}

				// The chooser opens only when the row exists; the cursor is closed in both cases.
				servicio.getInstance().main.startActivity(Intent.createChooser(sharingIntent, "Compartir usando"));
			}
			c.close();
		}

		@JavascriptInterface
		public void WebToAndroid_shareDMS(String d) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// Column order: 0 source name, 1 DMS text, 2 follow name, 3 URL, 4 source logo.
			Cursor c = servicio.getInstance().SQL("SELECT FONTSV3.NOMFONT,DMSV3.TEXTE,FONTSV3.NOMSEGUIR,DMSV3.URL,FONTSV3.LOGO FROM DMSV3,FONTSV3 WHERE IDDMS='"+sqlText(d)+"' AND FONTSV3.IDFONT=DMSV3.IDFONT");
			if ( c.moveToNext() ) {
				String Enlace="http://www.devstudio.example/NordaTor/viewDMS.php?i2="+d;
				servicio.getInstance().BuscarFoto(c.getString(1),c.getString(3));
				Log.i("NORDATOR","shareDMS->"+d);
				String Foto = "";
				// For es and ca the tag-stripped text is cut to 50 characters. fr uses the source
				// name plus 20 characters, while en and eus use only the source name.
				if (servicio.getInstance().getPreferencia("Idioma", "es").equals("es")) sharingIntent.putExtra(Intent.EXTRA_TEXT, recortar(servicio.getInstance().stripHTMLtags(c.getString(1)), 50).replace("^|", "'")+"... ("+Enlace+") - Descárgate NordaTor y sígueles en http://www.newsapp.example/"+c.getString(2));
				if (servicio.getInstance().getPreferencia("Idioma", "es").equals("ca")) sharingIntent.putExtra(Intent.EXTRA_TEXT, recortar(servicio.getInstance().stripHTMLtags(c.getString(1)), 50).replace("^|", "'")+"... ("+Enlace+") - Descarrega't NordaTor i segueix-lo a http://www.newsapp.example/"+c.getString(2));
				if (servicio.getInstance().getPreferencia("Idioma", "es").equals("en")) sharingIntent.putExtra(Intent.EXTRA_TEXT, "Read DMS "+servicio.getInstance().stripHTMLtags(c.getString(0)).replace("^|","'")+". Download NordaTor in http://www.newsapp.example/"+c.getString(2));
				if (servicio.getInstance().getPreferencia("Idioma", "es").equals("fr")) sharingIntent.putExtra(Intent.EXTRA_TEXT, "Quiero compartir este DMS de "+servicio.getInstance().stripHTMLtags(c.getString(0)).replace("^|","'")+": "+recortar(servicio.getInstance().stripHTMLtags(c.getString(1)), 20).replace("^|","'")+"... ("+Enlace+") - Descárgate NordaTor y sígueles en http://www.newsapp.example/"+c.getString(2));
				if (servicio.getInstance().getPreferencia("Idioma", "es").equals("eus")) sharingIntent.putExtra(Intent.EXTRA_TEXT, "Nondik-Norako DMS-a "+servicio.getInstance().stripHTMLtags(c.getString(0)).replace("^|","'")+". NordaTor jaitsi eta jarraitu ituna http://www.newsapp.example/"+c.getString(2));
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				FileCache fc = new FileCache(servicio.getInstance().getServicio());
				Uri imageUri = null;
				// Foto is set to the empty string above, so the image comes from the logo column,
				// index 4.
				if (Foto.length() > 0) imageUri =  Uri.parse(fc.loadImage(Foto));
				else imageUri =  Uri.parse(fc.loadImage(c.getString(4)));
				sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				servicio.getInstance().main.startActivity(Intent.createChooser(sharingIntent, "Compartir usando"));
			}
			c.close();
			Log.i("NORDATOR","Compartir "+d);
		}

		@JavascriptInterface
		public void WebToAndroid_loadMoreSources() {
			// Paging of the sources list is handled by basedatos.
			servicio.getInstance().basedatos.BaseDatos_loadMoreSources();
		}

		@JavascriptInterface
		public void WebToAndroid_loadMoreDMS(String IdFontActual) {
			// Loads the next DMS items for the given source id.
			servicio.getInstance().basedatos.BaseDatos_loadMoreDMS(IdFontActual);
		}

		@JavascriptInterface
		public void WebToAndroid_openChannels(final String IdSource, final String seccion) {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both ids are quoted as JavaScript strings; offline the page gets Web_noWIFI
					// instead.
					if (servicio.getInstance().IsConnected()) wv.loadUrl("javascript:AndroidToWeb_openChannelsConnection('"+IdSource+"','"+seccion+"')");
					else wv.loadUrl("javascript:Web_noWIFI()");
				}
			});
		}

		@JavascriptInterface
		public void WebToAndroid_openBuscador() {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The argument tells the page whether the device is connected: '1' or '0'.
					if (servicio.getInstance().IsConnected()) wv.loadUrl("javascript:AndroidToWeb_openBuscador('1')");
					else wv.loadUrl("javascript:AndroidToWeb_openBuscador('0')");
				}
			});
		}

		@JavascriptInterface
		public void WebToAndroid_openNordaTor() {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Sends the connectivity flag plus the stored "User", "Psw" and "Source"
					// preferences, which WebToAndroid_setUserNordaTor saves.
					if (servicio.getInstance().IsConnected()) wv.loadUrl("javascript:AndroidToWeb_openNordaTor('1','"+servicio.getInstance().getPreferencia("User", "")+"','"+servicio.getInstance().getPreferencia("Psw", "")+"','"+servicio.getInstance().getPreferencia("Source", "")+"')");
					else wv.loadUrl("javascript:AndroidToWeb_openNordaTor('0','"+servicio.getInstance().getPreferencia("User", "")+"','"+servicio.getInstance().getPreferencia("Psw", "")+"','"+servicio.getInstance().getPreferencia("Source", "")+"')");
				}
			});
		}

		@JavascriptInterface
		public void WebToAndroid_setUserNordaTor(final String S,final String U,final String P) {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the source and user are logged.
					Log.i("NORDATOR",S+" "+U);
					servicio.getInstance().setPreferencia("Source", S);
					servicio.getInstance().setPreferencia("User", U);
					servicio.getInstance().setPreferencia("Psw", P);
				}
			});
		}

		@JavascriptInterface
		public void WebToAndroid_quit() {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Finishes the activity, then calls its quit method.
					servicio.getInstance().main.finish();
					servicio.getInstance().main.quit();
				}
			});
		}

		@JavascriptInterface
		public void WebToAndroid_setIdioma(final String S) {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The language is stored first, so the Base template request below carries the
					// new Idioma.
					servicio.getInstance().setPreferencia("Idioma", S);
					servicio.getInstance().getTemplate(BuildConfig.SERVIDOR+"/client/v4/Base.php?AndroidId="+servicio.getInstance().AndroidId+
							"&w="+servicio.getInstance().vw+
							"&h="+servicio.getInstance().vh+
							"&Idioma="+servicio.getInstance().getPreferencia("Idioma","es"), "Base", TEMPLATEBASE);
				}
			});
		}

		@JavascriptInterface
		public void WebToAndroid_saveConfiguration(final String S) {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Offline the page gets Web_noWIFI instead of saveConfiguracionOk.
					if (servicio.getInstance().IsConnected()) wv.loadUrl("javascript:saveConfiguracionOk('"+S+"')");
					else wv.loadUrl("javascript:Web_noWIFI()");
				}
			});
		}

		@JavascriptInterface
		public void WebToAndroid_shareApp() {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// The language preference picks the text; an unknown code leaves EXTRA_TEXT
					// unset.
					if (servicio.getInstance().getPreferencia("Idioma", "es").equals("es")) sharingIntent.putExtra(Intent.EXTRA_TEXT, "Descarga NordaTor en http://www.devstudio.example/NordaTor/v2Download.php?i=NordaTor");
					if (servicio.getInstance().getPreferencia("Idioma", "es").equals("ca")) sharingIntent.putExtra(Intent.EXTRA_TEXT, "Descarrega NordaTor a http://www.devstudio.example/NordaTor/v2Download.php?i=NordaTor");
					if (servicio.getInstance().getPreferencia("Idioma", "es").equals("en")) sharingIntent.putExtra(Intent.EXTRA_TEXT, "Download NordaTor in http://www.devstudio.example/NordaTor/v2Download.php?i=NordaTor");
					if (servicio.getInstance().getPreferencia("Idioma", "es").equals("fr")) sharingIntent.putExtra(Intent.EXTRA_TEXT, "Descarga NordaTor en http://www.devstudio.example/NordaTor/v2Download.php?i=NordaTor");
					if (servicio.getInstance().getPreferencia("Idioma", "es").equals("eus")) sharingIntent.putExtra(Intent.EXTRA_TEXT, "Jaitsi NordaTor hasi http://www.devstudio.example/NordaTor/v2Download.php?i=NordaTor");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");

					servicio.getInstance().main.startActivity(Intent.createChooser(sharingIntent, "Compartir usando"));
				}
			});
		}

		@JavascriptInterface
		public void WebToAndroid_removeSourceConnection(final int IdSource) {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When offline nothing is sent to the page.
					if (servicio.getInstance().IsConnected()) wv.loadUrl("javascript:removeSource("+IdSource+")");
				}
			});
		}

		@JavascriptInterface
		public void WebToAndroid_othersDMSList(final String IdSource) {
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// IdSource is inserted unquoted into the call.
					if (servicio.getInstance().IsConnected()) wv.loadUrl("javascript:Functions_Web_OthersDMSListOk("+IdSource+")");
					else wv.loadUrl("javascript:Web_noWIFI()");
				}
			});
		}

		@JavascriptInterface
		public void WebToAndroid_highligthSource(){
			servicio.getInstance().main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Sends AndroidToWeb_highligthSource when connected, Web_noWIFI when not.
					if (servicio.getInstance().IsConnected()) wv.loadUrl("javascript:AndroidToWeb_highligthSource()");
					else wv.loadUrl("javascript:Web_noWIFI()");
				}
			});
		}

		@JavascriptInterface
		public void openActivity(String activity) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity));
			// Web addresses only: the page opens no other kind of screen
			if (!"http".equalsIgnoreCase(i.getScheme()) && !"https".equalsIgnoreCase(i.getScheme())) return;
			mContext.startActivity(i);
		}

	}

}
