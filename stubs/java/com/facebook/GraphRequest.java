/*
 * Makes no network call: fields come from the settings file, and a read failure gives a null
 * object with an empty response, where the Graph SDK reports errors on the response.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Properties;

import standins.Settings;

/**
 * Stand-in for a Graph API "me" request: answers on the main thread with the requested fields of
 * the stand-ins' Facebook account, or null when no token is current.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = me();
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null || AccessToken.getCurrentAccessToken() != accessToken) {
            return null;
        }
        try {
            Properties account = Settings.read();
            JSONObject object = new JSONObject();
            for (String field : parameters.getString("fields", "id").split(",")) {
                String value = account.getProperty("facebook." + field.trim(), "");
                if (!value.isEmpty()) {
                    object.put(field.trim(), value);
                }
            }
            return object;
        } catch (Exception e) {
            return null;
        }
    }
}
