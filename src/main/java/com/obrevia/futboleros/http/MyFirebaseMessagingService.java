/*
 * Turns incoming Firebase data messages into a system notification for logged-in users.
 * onMessageReceived reads the body and checks for a stored username. handleNow then picks the
 * screen to open from the tipo field and wraps it in a PendingIntent. It posts the notification on
 * the channel named by ClassGenerica, with the default sound only when activarSonido is nonzero.
 */
package com.obrevia.futboleros.http;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrevia.futboleros.Activities.DetalleNotificacionActivity;
import com.obrevia.futboleros.Activities.DetalleSorteoActivity;
import com.obrevia.futboleros.Activities.MainDrawerActivity;
import com.obrevia.futboleros.Otros.ClassGenerica;
import com.obrevia.futboleros.R;

import java.util.Map;



public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    private static final Integer ID_NOTIFICACION = 4040;
    private static final String TITULO_NOTIFICACION = "Futboleros - Mensaje Nuevo";
    private ClassGenerica classGenerica;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String mensaje = "";
        // The text comes from the body key of the data payload, not from a notification payload; a
        // missing key leaves it null.
        mensaje = message.getData() == null ? "" : message.getData().get("body");

        // Only messages with at least one data entry are handled, and only while a username is
        // stored, meaning someone is logged in.
        if(message.getData().size() > 0){

            SharedPreferences sp = getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
            String username = sp.getString("username", null);

            if(username != null) {
                handleNow(mensaje, message.getData());
            }

        }
    }

    private void handleNow(String mensaje, Map<String, String> extraInfo) {
        Intent intent;


        // tipo picks the target: sorteo and notificacion open their detail screens with the id as
        // an int extra, while fixture and other values open MainDrawerActivity; a missing id gives
        // 0.
        String tipoData = extraInfo.get("tipo");
        // 0, which is also the default when unset, means silent: sonidoNoti stays null.
        int activarSonido = getSharedPreferences("user_futboleros", Context.MODE_PRIVATE).getInt("activarSonido", 0);
        String tituloNoti = extraInfo.get("title")!=null? String.valueOf(extraInfo.get("title")):"";
        if(tipoData.equals("fixture")){
            intent = new Intent(this, MainDrawerActivity.class);
        }else if(tipoData.equals("sorteo")){
            Integer idSorteo = extraInfo.get("id")!=null? Integer.valueOf(extraInfo.get("id")):0;
            intent = new Intent(this, DetalleSorteoActivity.class);
            Bundle b = new Bundle();
            b.putInt("id_sorteo", idSorteo);
            intent.putExtras(b);
        }else if(tipoData.equals("notificacion")){
            Integer idNotif = extraInfo.get("id")!=null? Integer.valueOf(extraInfo.get("id")):0;
            intent = new Intent(this, DetalleNotificacionActivity.class);
            Bundle b = new Bundle();
            b.putInt("id_notificacion", idNotif);
            intent.putExtras(b);
        }else{
            intent = new Intent(this, MainDrawerActivity.class);
        }

        // If the target activity is already in the task, the activities above it are closed and it
        // is brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code and the notification ID are the same fixed 4040, so each new message
        // replaces the notification already shown, and FLAG_UPDATE_CURRENT gives it this message's
        // extras. FLAG_ONE_SHOT lets the intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, MyFirebaseMessagingService.ID_NOTIFICACION, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        classGenerica = new ClassGenerica();

        Uri sonidoNoti = null;
        if( activarSonido!=0 ) {
            sonidoNoti = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // setAutoCancel removes the notification once it is tapped, which also uses up the
        // one-shot intent.
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, classGenerica.obtenerIDChannelNotif())
                .setSmallIcon(R.drawable.ic_notificacion)
                .setContentTitle(tituloNoti)
                .setContentText(mensaje)
                .setAutoCancel(true)
                .setSound(sonidoNoti)
                .setContentIntent(pendingIntent)
                .setChannelId(classGenerica.obtenerIDChannelNotif())
                ;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from Android 8.0 on; creating one whose ID already exists keeps that
        // channel, so repeating this for each message registers it only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(classGenerica.obtenerIDChannelNotif(), "Notificaciones", NotificationManager.IMPORTANCE_DEFAULT);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        notificationManager.notify(MyFirebaseMessagingService.ID_NOTIFICACION, notifBuilder.build());
    }
}
