package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Properties;
import java.util.UUID;

import standins.Settings;

/**
 * Stand-in for Facebook's login button. A click signs in as the account named in the stand-ins'
 * settings (facebook.id): the current token is set and onSuccess follows. With no account set the
 * user cancels; an unreadable settings file is an error.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        if (callback == null) {
            return;
        }
        String id;
        try {
            Properties account = Settings.read();
            id = account.getProperty("facebook.id", "").trim();
        } catch (Exception e) {
            callback.onError(new FacebookException("No se pudo leer la cuenta de Facebook", e));
            return;
        }
        if (id.isEmpty()) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString());
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
