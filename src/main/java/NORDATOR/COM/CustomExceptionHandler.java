package NORDATOR.COM;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to an error file in the NordaTor folder and
 * hands the exception on to the handler that was in place before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Context context;

    public CustomExceptionHandler(Context ctx) {
        context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("NORDATOR", "CustomExceptionHandler->uncaughtException->" + context.getClass().getSimpleName(), e);
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "NordaTor");
            dir.mkdirs();
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "error" + System.currentTimeMillis() + ".txt")));
            e.printStackTrace(pw);
            pw.close();
        } catch (Exception e1) {}
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }
}
