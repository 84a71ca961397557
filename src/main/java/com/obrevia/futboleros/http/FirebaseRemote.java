/*
 * Wraps Firebase Remote Config for the API base URL and the values the update check uses. The
 * constructor takes the shared Remote Config instance and turns on developer mode in debug builds.
 * verificarAsignarValoresPorDefecto registers defaults, keeping any non-empty value already
 * readable and otherwise using this class's constants. actualizarDatosFirebaseRemote fetches from
 * the server and activates the result on success. The getters read the active values and fall back
 * to a constant only when getString returns null.
 */
package com.obrevia.futboleros.http;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obrevia.futboleros.Futboleros;
import com.obrevia.futboleros.Otros.ClassGenerica;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemote {

    private ClassGenerica classGenerica;
    /**
     * This is the log tag passed to every debugLogcat call in this class.
     */
    private static String TAG_FIREBASE_REMOTE = "FirebaseRemote";

    private Context cnt;
    private FirebaseRemoteConfig fbRemoteConfig;

    /**
     * These are Remote Config keys, and each one has a matching fallback value constant below.
     */
    private static final String FBRemoteKeyFBAPIUrl                         = "api_url";
    private static final String FBRemoteKeyFBAndroidUpdateRequired          = "android_update_required";
    private static final String FBRemoteKeyFBAndroidUpdateCurrentVersion    = "android_update_current_version";
    private static final String FBRemoteKeyFBAndroidUpdateCurrentVersionBuild = "android_update_current_version_build";
    private static final String FBRemoteKeyFBAndroidUpdateStoreUrl          = "android_update_store_url";
    private static final String FBRemoteKeyFBIOSUpdateStoreUrl              = "ios_update_store_url";

    /**
     * These are local fallback values, used by the defaults method when a key reads empty and by
     * the getters when it reads null.
     */
    private static final String ValFBAPIUrl                         = "http://203.0.113.10/futbol_api/public/v1";
    /**
     * No code reads this constant; the boolean is never replaced by a fallback.
     */
    private static final Boolean ValFBAndroidUpdateRequired          = false;
    private static final String ValFBAndroidUpdateCurrentVersion    = "1.0";
    private static final String ValFBAndroidUpdateCurrentVersionBuild = "6";
    private static final String ValFBAndroidUpdateStoreUrl          = "https://play.google.com/store/apps/details?id=com.obrevia.futboleros&hl=es";
    private static final String ValFBIOSUpdateStoreUrl              = "https://itunes.apple.com/us/app/futboleros-app/id1369972191?mt=8";

    public FirebaseRemote() {
        classGenerica = new ClassGenerica();

        cnt = Futboleros.getAppContext();
        // All FirebaseRemote objects share this singleton, so settings, defaults and activated
        // values set through one are seen by every other, including the one ForzarActualizar
        // creates.
        fbRemoteConfig = FirebaseRemoteConfig.getInstance();

        // In debug builds, developer mode makes actualizarDatosFirebaseRemote use a zero cache
        // expiration.
        if(classGenerica.appEstaEnDebug()){
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(true)
                    .build();
            fbRemoteConfig.setConfigSettings(configSettings);
            classGenerica.debugLogcat(TAG_FIREBASE_REMOTE, "Activa modo desarrollador");
        }
    }

    public void verificarAsignarValoresPorDefecto(){

        // Current values are read first, so activated server values or earlier defaults win over
        // the constants when this method runs again.
        String verApi               = fbRemoteConfig.getString(FBRemoteKeyFBAPIUrl);
        // The boolean is kept as read; with no default or server value it reads false, matching
        // ValFBAndroidUpdateRequired.
        Boolean valRequired         = fbRemoteConfig.getBoolean(FBRemoteKeyFBAndroidUpdateRequired);
        String verCurrent = fbRemoteConfig.getString(FBRemoteKeyFBAndroidUpdateCurrentVersion);
        String verCurrentBuild = fbRemoteConfig.getString(FBRemoteKeyFBAndroidUpdateCurrentVersionBuild);
        String androidStoreUrl = fbRemoteConfig.getString(FBRemoteKeyFBAndroidUpdateStoreUrl);
        String iosStoreUrl = fbRemoteConfig.getString(FBRemoteKeyFBIOSUpdateStoreUrl);

        // An empty string marks a key with no value. For example, an empty api_url becomes
        // ValFBAPIUrl.
        if(verApi == null || verApi.length() == 0){ verApi = ValFBAPIUrl; }
        if(verCurrent == null || verCurrent.length() == 0){ verCurrent = ValFBAndroidUpdateCurrentVersion; }
        if(verCurrentBuild == null || verCurrentBuild.length() == 0){ verCurrentBuild = ValFBAndroidUpdateCurrentVersionBuild; }
        if(androidStoreUrl == null || androidStoreUrl.length() == 0){ androidStoreUrl = ValFBAndroidUpdateStoreUrl; }
        if(iosStoreUrl == null || iosStoreUrl.length() == 0){ iosStoreUrl = ValFBIOSUpdateStoreUrl; }

        Map<String, Object> firebaseDefaultMap = new HashMap<>();
        firebaseDefaultMap.put(FBRemoteKeyFBAPIUrl, verApi);
        firebaseDefaultMap.put(FBRemoteKeyFBAndroidUpdateRequired, valRequired);
        firebaseDefaultMap.put(FBRemoteKeyFBAndroidUpdateCurrentVersion, verCurrent);
        firebaseDefaultMap.put(FBRemoteKeyFBAndroidUpdateCurrentVersionBuild, verCurrentBuild);
        firebaseDefaultMap.put(FBRemoteKeyFBAndroidUpdateStoreUrl, androidStoreUrl);
        firebaseDefaultMap.put(FBRemoteKeyFBIOSUpdateStoreUrl, iosStoreUrl);
        // All six keys are in the map, so every getter in this class has a default to fall back
        // on.
        fbRemoteConfig.setDefaults(firebaseDefaultMap);

        classGenerica.debugLogcat(TAG_FIREBASE_REMOTE, "Asigna valores por defecto");
    }

    public void actualizarDatosFirebaseRemote() {
        // With 3600 seconds, a fetch inside that window after the last successful one reuses the
        // cached values instead of calling the server.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // In developer mode cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (fbRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // The fetch runs asynchronously, so getters called before it completes return the
        // previously active values.
        fbRemoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Fetched values take effect only after this call; without it the getters
                        // keep returning the older set.
                        fbRemoteConfig.activateFetched();
                        classGenerica.debugLogcat(TAG_FIREBASE_REMOTE, "Servidor - Asigna valores del servidor");
                    } else {
                        classGenerica.debugLogcat(TAG_FIREBASE_REMOTE, "Servidor - No pudo recuperar valores del servidor");
                    }
                }
            })
            .addOnFailureListener(new OnFailureListener() {

                @Override
                public void onFailure(@NonNull Exception e) {

                    // A failure is only logged, and the active values and defaults stay as they
                    // were.
                    classGenerica.debugLogcat(TAG_FIREBASE_REMOTE, "Servidor - NO" + e.getMessage());
                }
            });
    }

    public String obtenerValorKeyFBAPIUrl(){
        String valor = fbRemoteConfig.getString(FBRemoteKeyFBAPIUrl);
        // Only null is replaced here; an empty string is returned as is. That is why
        // verificarAsignarValoresPorDefecto fills empty keys beforehand.
        if(valor == null){ valor = ValFBAPIUrl; }
        return valor;
    }

    /**
     * With neither a default nor a server value this returns false, so ForzarActualizar.check()
     * does nothing.
     */
    public Boolean obtenerValorKeyFBAndroidUpdateRequired(){
        return fbRemoteConfig.getBoolean(FBRemoteKeyFBAndroidUpdateRequired);
    }

    public String obtenerValorKeyFBAndroidUpdateCurrentVersion(){
        String valor = fbRemoteConfig.getString(FBRemoteKeyFBAndroidUpdateCurrentVersion);
        if(valor == null){ valor = ValFBAndroidUpdateCurrentVersion; }
        return valor;
    }

    public String obtenerValorKeyFBAndroidUpdateCurrentVersionBuild(){
        String valor = fbRemoteConfig.getString(FBRemoteKeyFBAndroidUpdateCurrentVersionBuild);
        // ForzarActualizar.check() parses this string as an integer, so the server value must be a
        // plain number such as "7".
        if(valor == null){ valor = ValFBAndroidUpdateCurrentVersionBuild; }
        return valor;
    }

    public String obtenerValorKeyFBAndroidUpdateStoreUrl(){
        String valor = fbRemoteConfig.getString(FBRemoteKeyFBAndroidUpdateStoreUrl);
        if(valor == null){ valor = ValFBAndroidUpdateStoreUrl; }
        return valor;
    }

    public String obtenerValorKeyFBIOSUpdateStoreUrl(){
        String valor = fbRemoteConfig.getString(FBRemoteKeyFBIOSUpdateStoreUrl);
        if(valor == null){ valor = ValFBIOSUpdateStoreUrl; }
        return valor;
    }
}
