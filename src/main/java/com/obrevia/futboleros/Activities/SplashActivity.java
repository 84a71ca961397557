/*
 * Shows a splash screen for five seconds while remote config is set up, then opens the next
 * screen. It goes to login if no username is saved in the "user_futboleros" preferences, and to
 * the main screen otherwise. For a saved user with no stored token, it first fetches the Firebase
 * token and sends it with the stored user id.
 */
package com.obrevia.futboleros.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

public class SplashActivity extends AppCompatActivity {

    Activity act;
    private HTTP_Futboleros http_handler;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        act = this;
        iniciarFirebaseRemote();

        // Runs for 5000 ms with a tick every 1000 ms. The ticks do nothing, and only onFinish
        // acts.
        timer = new CountDownTimer(5000,1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {

                SharedPreferences pref = getSharedPreferences("user_futboleros",Context.MODE_PRIVATE);
                String username = pref.getString("username",null);

                Intent intent;
                // "username" is written on successful registration, so null means no saved
                // session.
                if (username == null)
                    intent = new Intent(act,LoginAct.class);
                else {
                    // Defaults to 0 if no id was saved.
                    Integer id_user = pref.getInt("id_user",0);
                    String token = pref.getString("token", null);
                    if (token == null) {
                        token = FirebaseInstanceId.getInstance().getToken();
                        if (token != null) {
                            //enviar el token al servidor
                            http_handler = new HTTP_Futboleros(act);
                            http_handler.guardarToken(String.valueOf(id_user), token);
                        }
                    }
                    intent = new Intent(act,MainDrawerActivity.class);
                }

                // Clearing the task also removes this splash screen from the back stack, even
                // though finish is not called.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen stops the timer, so the next screen is not opened after it.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The defaults are set before the update is requested, so values exist even before any remote
     * data arrives.
     */
    public void iniciarFirebaseRemote() {
        FirebaseRemote firebaseRemote = new FirebaseRemote();
        firebaseRemote.verificarAsignarValoresPorDefecto();
        firebaseRemote.actualizarDatosFirebaseRemote();
    }

}
