/*
 * Signs a user in either with a username and password or through Facebook. On success it stores
 * the account's team, category and league in the "user_futboleros" preferences, registers a push
 * token and opens `MainDrawerActivity` in a fresh task. Each path shows a `ProgressDialog`, gives
 * it to a new `HTTP_Futboleros` kept in `http_handler`, and reads `getResultados()` from that
 * field in the dialog's dismiss listener. The Facebook path chains the SDK login callback, a Graph
 * "me" request and `fbLoginIniciarSesionAPI`. Each time the screen resumes it refreshes remote
 * config and runs a version check that may call `onUpdateNeeded`.
 */
package com.obrevia.futboleros.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obrevia.futboleros.Otros.ForzarActualizar;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends AppCompatActivity implements ForzarActualizar.OnUpdateNeededListener {

    Activity act;

    /**
     * Facebook login callbacks are delivered only because `onActivityResult` forwards every result
     * to this manager.
     */
    CallbackManager fbCallbackManager = CallbackManager.Factory.create();
    private String fbID = null;
    private String fbEmail = null;
    private String fbNombre = null;
    private String fbApellido = null;
    private String fbToken = null;
    private Boolean fbActivo = false;

    /**
     * Replaced for each request; the dismiss listeners read results from whatever instance this
     * field holds when the dialog closes.
     */
    private HTTP_Futboleros http_handler;
    private EditText mUserView;
    private EditText mPasswordView;
    private String user;
    private String password;

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        // Not cancelable, so the user must either open the update URL or close this screen.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_nueva_version))
                .setMessage(getString(R.string.dialog_msg_nueva_version))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_ok_nueva_version),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                redirigirAStore(updateUrl);
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_cancel_nueva_version),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
        dialog.show();
    }

    private void redirigirAStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // NEW_TASK opens the store or browser outside this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        act = this;

        mUserView = (EditText) findViewById(R.id.user);
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Logs in when the keyboard action id equals the sign-in button's id or is
                // `IME_NULL`, the value sent for a plain Enter key.
                if (id == R.id.sign_in_button || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // Rejects any whitespace typed into the password field
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // If any character in the inserted range is whitespace, the whole insertion is
                // dropped by returning ""; for example, pasting "ab c" inserts nothing. Returning
                // null keeps the input as typed.
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        mPasswordView.setFilters(new InputFilter[]{filter});

        Button mSignInButton = (Button) findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user = ((TextView) act.findViewById(R.id.user)).getText().toString();
                password = ((TextView) act.findViewById(R.id.password)).getText().toString();
                attemptLogin();
            }
        });

        Button registerBtt = (Button) findViewById(R.id.register_button);
        registerBtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act, RegistAct.class);
                startActivity(intent);
            }
        });

        Button olvideContrasenaButton = (Button) findViewById(R.id.olvide_contrasena_button);
        olvideContrasenaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act, OlvidePassAct.class);
                startActivity(intent);
            }
        });

        LoginButton fbLoginButton = (LoginButton) findViewById(R.id.fb_login_button);
        // Requests the "email" permission because `fbLoginObtenerDatos` reads the email from the
        // Graph response.
        fbLoginButton.setReadPermissions("email", "public_profile");

        // The layout's own button forwards taps to the SDK `LoginButton`, so the SDK flow and the
        // callback registered below run.
        Button fbLoginButtonObj = (Button) findViewById(R.id.login_btt_facebook);
        fbLoginButtonObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fbLoginButton.performClick();
            }
        });

        fbLoginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                fbLoginObtenerDatos(loginResult);

            }

            @Override
            public void onCancel() {
                Toast.makeText(act, "Se canceló inicio de sesión con Facebook", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(act, "Error al conectarse a Facebook, reintente", Toast.LENGTH_SHORT).show();
            }
        });

        // Ends any Facebook session left from before, so a Facebook login here always starts from
        // the SDK dialog.
        fbLogout();
    }


    @Override
    protected void onResume() {
        super.onResume();
        FirebaseRemote firebaseRemote = new FirebaseRemote();
        firebaseRemote.actualizarDatosFirebaseRemote();

        // Runs on every resume, so the update prompt can reappear each time the screen returns to
        // the foreground.
        ForzarActualizar.with(this).onUpdateNeeded(this).check();
    }


    private void attemptLogin() {
        user = mUserView.getText().toString();
        password = mPasswordView.getText().toString();
        mUserView.setError(null);
        mPasswordView.setError(null);

        // Rejects an empty username or one made only of spaces, such as "   ". The password only
        // needs to be non-empty, since the filter already blocks whitespace.
        if (TextUtils.isEmpty(user) || mUserView.getText().toString().trim().equals("")) {
            mUserView.setError("Debe llenar este campo");
            mUserView.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError("Debe llenar este campo");
            mPasswordView.requestFocus();
            return;
        }

        // The dialog serves as both the progress indicator and the completion signal, because the
        // result is handled when it is dismissed.
        final ProgressDialog dialog = new ProgressDialog(act);
        dialog.setMessage("Ingresando...");
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A null result ends the attempt without any message.
                Hashtable resultados = http_handler.getResultados();
                if (resultados == null) {
                    return;
                }
                // Any "mensaje" other than "Ok" shows the server's "excepcion" text and stays on
                // this screen.
                if (!resultados.get("mensaje").equals("Ok")) {
                    Toast.makeText(act, (String) resultados.get("excepcion"), Toast.LENGTH_SHORT).show();
                    return;
                }

                String user = "" + mUserView.getText();
                String password = "" + mPasswordView.getText();
                int user_id = 0, user_equipo_id = 0, user_categoria_id = 0, user_liga_id = 0;
                String user_equipo = null, user_categoria = null, user_liga = null;

                // "datos" is itself a `Hashtable`, and `get(0)` autoboxes to an Integer key, so
                // the first account record is expected under key 0.
                Hashtable hash_datos = (Hashtable) ((Hashtable) resultados.get("datos")).get(0);

                // The integer fields are unboxed, so each of these keys must hold an Integer; a
                // missing key throws `NullPointerException` here.
                user_id = (Integer) hash_datos.get("id");
                user_equipo_id = (Integer) hash_datos.get("id_equipo");
                user_equipo = (String) hash_datos.get("equipo");
                user_categoria_id = (Integer) hash_datos.get("id_categoria");
                user_categoria = (String) hash_datos.get("categoria");
                user_liga_id = (Integer) hash_datos.get("id_liga");
                user_liga = (String) hash_datos.get("liga");

                // Saves the credentials and profile, marks the login as non-Facebook, and sets
                // notifications and sound to 1 (enabled).
                SharedPreferences.Editor editor = getSharedPreferences("user_futboleros", MODE_PRIVATE).edit();

                editor.putInt("id_user", user_id);
                editor.putString("username", user);
                editor.putString("password", password);
                editor.putString("equipo", user_equipo);
                editor.putString("categoria", user_categoria);
                editor.putString("liga", user_liga);
                editor.putInt("id_equipo", user_equipo_id);
                editor.putInt("id_categoria", user_categoria_id);
                editor.putInt("id_liga", user_liga_id);
                editor.putBoolean("facebook", false);
                editor.putInt("activarNotificaciones", 1);
                editor.putInt("activarSonido", 1);
                editor.apply();

                // Prefers a token already saved in preferences and otherwise asks
                // `FirebaseInstanceId`. If neither returns one yet, registration is skipped and
                // login still continues.
                String token = getSharedPreferences("user_futboleros", MODE_PRIVATE).getString("token", null);
                if (token == null) {
                    token = FirebaseInstanceId.getInstance().getToken();
                }
                if (token != null) {
                    // Uses a handler without a dialog, so this call triggers no dismiss listener;
                    // it replaces `http_handler` only after the results have been read.
                    http_handler = new HTTP_Futboleros(act);
                    http_handler.guardarToken(String.valueOf(user_id), token);
                }

                Intent intent = new Intent(act, MainDrawerActivity.class);
                // Clearing the task means Back from the main screen does not return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // The listener is attached before the request starts, so a dismiss caused by the request
        // finds it in place.
        http_handler = new HTTP_Futboleros(act, dialog);
        http_handler.login(user, password);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the Facebook SDK first, which is how `LoginButton`
        // completes its flow.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void fbLoginObtenerDatos(LoginResult loginResult) {
        // Asks the Graph API for the signed-in user's profile asynchronously with the token from
        // the login result; the callback then starts the app's own login.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // `fbToken` comes from the SDK's current token; if there is none, it keeps
                        // its previous value, which may be null.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        if (accessToken != null) {
                            fbToken = accessToken.getToken();
                        }
                        try {
                            // A null profile object means the Graph request failed; the session is
                            // closed without a message.
                            if (object == null) {
                                fbLogout();
                                return;
                            }
                            fbID = object.getString("id");
                            // Throws `JSONException` if "email" is absent, for example when the
                            // user declined the email permission; the catch then logs out and
                            // shows a retry message.
                            fbEmail = object.getString("email");
                            fbActivo = false;
                            fbLoginIniciarSesionAPI(fbEmail, fbID, fbToken);
                        } catch (JSONException e) {
                            e.getMessage();
                            fbLogout();
                            Toast.makeText(act, "Error al iniciar sesión con Facebook, reintente", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Only "id" and "email" are read from the requested fields.
        parameters.putString("fields", "id,first_name,last_name,email,birthday,address");
        request.setParameters(parameters);
        request.executeAsync();
    }


    private void fbLoginIniciarSesionAPI(final String fbEmail, final String fbID, final String fbToken) {
        final ProgressDialog dialog = new ProgressDialog(act);
        dialog.setMessage("Ingresando...");
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Hashtable resultados = http_handler.getResultados();
                // A missing "estado" is treated as a connection error. Unlike the password path,
                // this assumes `getResultados()` is non-null.
                if (resultados.get("estado") == null) {
                    Toast.makeText(act, "Error de conexión", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Status "2" opens `FacebookRegisterDatosActivity` so the user can choose their
                // data. There is no return, so the "mensaje" check below still runs afterwards.
                if (resultados.get("estado").equals("2")) {
                    Toast.makeText(act, "Elegir datos del usuario", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(act, FacebookRegisterDatosActivity.class);
                    intent.putExtra("fbEmail", fbEmail);
                    // The name and surname extras carry the email, the only profile field kept
                    // from the Graph response.
                    intent.putExtra("fbNombre", fbEmail);
                    intent.putExtra("fbApellido", fbEmail);
                    intent.putExtra("fbID", fbID);
                    intent.putExtra("fbToken", fbToken);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // On failure the Facebook session is also closed, so the next attempt starts from
                // the SDK dialog again.
                if (!resultados.get("mensaje").equals("Ok")) {
                    Toast.makeText(act, (String) resultados.get("excepcion"), Toast.LENGTH_SHORT).show();
                    fbLogout();
                    return;
                }

                String user = fbEmail;
                int user_id = 0, user_equipo_id = 0, user_categoria_id = 0, user_liga_id = 0;
                String user_equipo = null, user_categoria = null, user_liga = null;

                // Same record layout as the password login: the first entry of "datos" under key
                // 0.
                Hashtable hash_datos = (Hashtable) ((Hashtable) resultados.get("datos")).get(0);

                user_id = (Integer) hash_datos.get("id");
                user_equipo_id = (Integer) hash_datos.get("id_equipo");
                user_equipo = (String) hash_datos.get("equipo");
                user_categoria_id = (Integer) hash_datos.get("id_categoria");
                user_categoria = (String) hash_datos.get("categoria");
                user_liga_id = (Integer) hash_datos.get("id_liga");
                user_liga = (String) hash_datos.get("liga");

                // Differs from the password path: it stores an empty password, sets facebook to
                // true and saves `fbID` and `fbToken`, while writing neither "id_user" nor
                // "activarNotificaciones".
                SharedPreferences.Editor editor = getSharedPreferences("user_futboleros", MODE_PRIVATE).edit();

                editor.putString("username", user);
                editor.putString("password", "");
                editor.putString("equipo", user_equipo);
                editor.putString("categoria", user_categoria);
                editor.putString("liga", user_liga);
                editor.putInt("id_equipo", user_equipo_id);
                editor.putInt("id_categoria", user_categoria_id);
                editor.putInt("id_liga", user_liga_id);
                editor.putInt("activarSonido", 1);
                editor.putBoolean("facebook", true);
                editor.putString("fbID", fbID);
                editor.putString("fbToken", fbToken);
                editor.apply();

                String token = getSharedPreferences("user_futboleros", MODE_PRIVATE).getString("token", null);
                if (token == null) {
                    token = FirebaseInstanceId.getInstance().getToken();
                }
                if (token != null) {
                    http_handler = new HTTP_Futboleros(act);
                    http_handler.guardarToken(String.valueOf(user_id), token);
                }

                Intent intent = new Intent(act, MainDrawerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        http_handler = new HTTP_Futboleros(act, dialog);
        http_handler.loginFacebook(fbEmail, fbID, fbToken);
    }


    /**
     * Always resets `fbActivo`, but calls the SDK logout only when a current Facebook access token
     * exists.
     */
    private void fbLogout() {
        fbActivo = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null) {
            return;
        }
        LoginManager.getInstance().logOut();
    }

}
