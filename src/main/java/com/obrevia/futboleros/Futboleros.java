package com.obrevia.futboleros;

import android.app.Application;
import android.content.Context;

/**
 * Application class registered in the manifest. It keeps the application context for classes
 * that have no activity at hand, such as FirebaseRemote and ClassGenerica.
 */
public class Futboleros extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
