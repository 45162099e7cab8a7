package NORDATOR.COM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

public class Notificar {

    private Notification notification;


    public void Notificar(String Texto,String Summary,String Avisar){
        int icon = R.drawable.logoazul;
        long when = System.currentTimeMillis();
        CharSequence contentTitle = "NordaTor";
        CharSequence contentText = Texto.replace("^|","'").replace("/*/"," ");
        Intent notificationIntent = new Intent(servicio.getInstance().getServicio(),Main.class    );
        PendingIntent contentIntent = PendingIntent.getActivity(servicio.getInstance().getServicio(), 0, notificationIntent,notificationIntent.getFlags());

        Notification.Builder mBuilder =
                new Notification.Builder(servicio.getInstance().getServicio())
                        .setSmallIcon(icon);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(servicio.getInstance().getServicio().getResources(), R.drawable.logoazul2));

        mBuilder.setContentTitle(contentTitle);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setContentText(contentText);
        mBuilder.setLights(4, 200, 200);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSubText(Summary);
        mBuilder.build();


        // Building InboxStyle on mBuilder attaches the style to the builder, so the build below
        // includes these lines.
        Notification.InboxStyle nis = new Notification.InboxStyle(mBuilder);

        String[] Datos = Texto.replace("^|","'").split("//--//");
        for (int i=0;i<Datos.length;i++) {
            String[] Datos2 = Datos[i].split("/-/");
            for (int ii=0;ii<Datos2.length;ii++){
                nis.addLine(Datos2[ii]);
            }
        }
        nis.setSummaryText(Summary);

        notification = mBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Only the exact string "1" adds sound and vibration, and any other value posts silently.
        if (Avisar.equals("1")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) servicio.getInstance().getServicio().getSystemService(ns);
        // The id is always 0, so each new notification overwrites the last one.
        int mId = 0;
        mNotificationManager.notify(mId, notification);


    }




}
