/*
 * Drives the two Firebase services directly under Robolectric and checks what each leaves behind.
 * For a data message, that is a posted notification whose title, text and tap target follow its
 * "tipo" and "id" fields; for a token refresh, it is a stored preference and a recorded request.
 * push builds a data-only message, hands it to a newly set-up messaging service and reads back
 * whatever the shadow NotificationManager holds under id 4040. opens unwraps that notification's
 * content PendingIntent. State comes from StubServer, and signedIn is called before the pushes and
 * the refresh that are expected to take effect.
 */
package com.obrevia.futboleros;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obrevia.futboleros.Activities.DetalleNotificacionActivity;
import com.obrevia.futboleros.Activities.DetalleSorteoActivity;
import com.obrevia.futboleros.Activities.MainDrawerActivity;
import com.obrevia.futboleros.http.MyFirebaseInstanceIDService;
import com.obrevia.futboleros.http.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static com.obrevia.futboleros.StubServer.request;
import static com.obrevia.futboleros.StubServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the host hands to the two Firebase services: push messages and token refreshes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends StubServer {

    /**
     * Returns null when nothing was posted under id 4040, which the first assertion in the message
     * test relies on.
     */
    private static Notification push(String tipo, String id) {
        Map<String, String> data = new HashMap<>();
        data.put("tipo", tipo);
        data.put("id", id);
        data.put("title", "Aviso " + tipo);
        data.put("body", "Hay novedades");
        // A new service instance is set up for every call, so each push goes through the service's
        // full start-up before its message arrives.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push is read from the same fixed id, so the value returned is the notification the
        // latest push posted there.
        return shadowOf(manager).getNotification(4040);
    }

    private static Intent opens(Notification notification) {
        // getSavedIntent yields the Intent inside the PendingIntent, so the checks see the
        // activity and extras a tap would start without performing the tap.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    // The sound choice can't be seen here: on Android 8 and later the channel decides the sound,
    // and NotificationCompat leaves a channel notification without one.
    @Test
    public void messageOpensByTipoForTheSignedInUser() {
        // Before sign-in the service posts nothing, so push returns null.
        assertNull("nobody signed in", push("sorteo", "1"));
        StubServer.signedIn();
        Notification draw = push("sorteo", "1");
        assertEquals("Aviso sorteo", shadowOf(draw).getContentTitle().toString());
        assertEquals("Hay novedades", shadowOf(draw).getContentText().toString());
        assertEquals(DetalleSorteoActivity.class.getName(), opens(draw).getComponent().getClassName());
        // The "id" field travels as the string "1" and arrives as the int extra 1, so the service
        // parses it.
        assertEquals(1, opens(draw).getIntExtra("id_sorteo", 0));
        // A second draw push replaces the first under the same id, and its extra is 2, not the
        // earlier 1.
        assertEquals("a newer draw opens its own id", 2, opens(push("sorteo", "2")).getIntExtra("id_sorteo", 0));

        Notification note = push("notificacion", "3");
        assertEquals(DetalleNotificacionActivity.class.getName(), opens(note).getComponent().getClassName());
        assertEquals(3, opens(note).getIntExtra("id_notificacion", 0));
        // A tipo other than "sorteo" or "notificacion" opens the main drawer, and the id "0" plays
        // no part in that check.
        assertEquals(MainDrawerActivity.class.getName(), opens(push("fixture", "0")).getComponent().getClassName());
    }

    @Test
    public void tokenRefreshIsStoredAndSentForTheSignedInUser() throws Exception {
        StubServer.signedIn();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The token read back from FirebaseInstanceId after the refresh must match both the stored
        // "token" preference and the body sent to guardarToken.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, user().getString("token", null));
        // The contains check depends on the exact spacing of "token": " in the body the app
        // writes.
        assertTrue(request("usersApp/guardarToken").contains("\"token\": \"" + token + "\""));
    }
}
