/*
 * Decides whether the installed build must be replaced by a newer one, using values read through
 * FirebaseRemote. check() reads the remote "update required" flag. When it is set, check()
 * compares the remote build number with the fixed local build code and passes the store URL to the
 * OnUpdateNeededListener. Builder collects the context and listener, and its check() creates an
 * instance and runs the check at once.
 */
package com.obrevia.futboleros.Otros;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obrevia.futboleros.http.FirebaseRemote;

public class ForzarActualizar {
    private static final String TAG = "ForzarActualizar";

    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;
    private FirebaseRemote fbRemote;
    private ClassGenerica classGenerica;

    public ForzarActualizar(@NonNull Context context, OnUpdateNeededListener onUpdateNeededListener) {
        fbRemote = new FirebaseRemote();
        classGenerica = new ClassGenerica();
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    public void check() {
        if(fbRemote == null){
            fbRemote = new FirebaseRemote();
        }

        // This is unboxed by the if below, so it holds either the remote flag or whatever default
        // Remote Config currently has for that key.
        Boolean valForzar = fbRemote.obtenerValorKeyFBAndroidUpdateRequired();
        if(valForzar){

            String verAppApi = fbRemote.obtenerValorKeyFBAndroidUpdateCurrentVersionBuild();
            String verAppAct = getAppVersionCode();
            String urlTienda = fbRemote.obtenerValorKeyFBAndroidUpdateStoreUrl();

            // Equal strings skip parsing, so local "6" against remote "6" ends here. Otherwise
            // both strings must be numeric or Integer.valueOf throws NumberFormatException. For
            // example, "6" against "7" gives 6 < 7 and fires the listener, while "6" against "5"
            // does nothing.
            if(! verAppAct.equalsIgnoreCase(verAppApi)){
                Integer valorVerAppAct = Integer.valueOf(verAppAct);
                Integer valorVerAppApi = Integer.valueOf(verAppApi);

                // Only ask for an update when the local build is older than the remote one
                if(valorVerAppAct < valorVerAppApi){
                    // The listener must be supplied through the constructor or
                    // Builder.onUpdateNeeded, since it is invoked here with no null check, on the
                    // caller's thread.
                    onUpdateNeededListener.onUpdateNeeded(urlTienda);
                }
            }
        }
    }

    public static Builder with(@NonNull Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context context;
        private OnUpdateNeededListener onUpdateNeededListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.onUpdateNeededListener = onUpdateNeededListener;
            return this;
        }

        public ForzarActualizar build() {
            return new ForzarActualizar(context, onUpdateNeededListener);
        }

        /**
         * This is the same as build() followed by check(); the returned instance can run check()
         * again later.
         */
        public ForzarActualizar check() {
            ForzarActualizar forzarUpdate = build();
            forzarUpdate.check();
            return forzarUpdate;
        }
    }

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String urlTienda);
    }

    private String getAppVersionName() {
        return "1.0";
    }

    /**
     * This fixed local build code is the value compared against the remote build string in
     * check().
     */
    private String getAppVersionCode() {
        return String.valueOf(6);
    }
}
