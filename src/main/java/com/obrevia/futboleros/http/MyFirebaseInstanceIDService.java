/*
 * Sends a refreshed Firebase messaging token to the backend for the logged-in user: when a
 * username is stored, the token is saved in preferences and posted with the user id through
 * HTTP_Futboleros.guardarToken.
 */
package com.obrevia.futboleros.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    private HTTP_Futboleros http_handler;
    Activity act;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        SharedPreferences sp = getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
        String username = sp.getString("username", null);

        // Without a stored username no one is logged in, so the token is neither stored nor sent;
        // a missing id_user is sent as "0".
        if(username != null){
            String id_user = String.valueOf(sp.getInt("id_user", 0));
            SharedPreferences.Editor sharePref = getSharedPreferences("user_futboleros", MODE_PRIVATE).edit();

            sharePref.putString("token", token).commit();

            http_handler = new HTTP_Futboleros(act);
            http_handler.guardarToken(id_user, token);
        }
    }
}
