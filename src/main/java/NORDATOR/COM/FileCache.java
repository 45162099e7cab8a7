/*
 * Downloads images from their URLs into a local directory and maps each URL to a file named after
 * the URL's hashCode, so the same string always gives the same path. The directory is chosen when
 * the object is built: a NordaTor folder on external storage when it is mounted, otherwise the
 * app's cache directory. saveImage fetches only files not yet present, and loadImage returns the
 * path without checking that the file exists.
 */
package NORDATOR.COM;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class FileCache {
	File cacheDir=null;
	public servicio m;
	
	public FileCache (servicio main)
	{
		m=main;
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
				cacheDir = new File(Environment.getExternalStorageDirectory(),"NordaTor");
        }
        else
            cacheDir = m.getCacheDir();
        
        if (cacheDir.exists()==false)
        	cacheDir.mkdirs();

	}
	
	public void saveImage(String imageStr)
	{
		try {
			// String.hashCode can be negative, so a file name may begin with a minus sign.
			File cacheFile = new File(cacheDir,String.valueOf(imageStr.hashCode()));
			if (cacheFile.exists()==false)
			{
				URL wallpaperURL = new URL(imageStr);
				
				Log.i("NORDATOR", "FileCache->saveImage->" + imageStr);
 
				wallpaperURL.openConnection();
				InputStream inputStream = new BufferedInputStream(wallpaperURL.openStream(), 10240);
				FileOutputStream outputStream = new FileOutputStream(cacheFile);
 
				byte buffer[] = new byte[1024];
				int dataSize;
				int loadedSize = 0;
				// Copies the stream in 1024-byte chunks until read returns -1 at the end of the
				// stream.
				while ((dataSize = inputStream.read(buffer)) != -1) {
					loadedSize += dataSize;
					outputStream.write(buffer, 0, dataSize);
				}
				outputStream.close();
			}
			} catch (MalformedURLException e) {
			e.printStackTrace();
			} catch (IOException e) {
			e.printStackTrace();
			}
	}
	
	public String loadImage(String imageStr)
	{
		File cacheFile = new File(cacheDir,String.valueOf(imageStr.hashCode()));
		return cacheFile.getAbsolutePath();
	}
	
	
	public boolean fileexists(String imageStr)
	{
		File cacheFile = new File(cacheDir,String.valueOf(imageStr.hashCode()));
		return cacheFile.exists();
	}
}
