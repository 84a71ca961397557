/*
 * Drives log-in, registration, forgotten password and Facebook screens through Robolectric against
 * the StubServer base class. Each test builds an activity, fills fields with type, presses buttons
 * with click, and picks entries with team or select. It then checks the profile read through
 * user(), the last started Intent, field errors, toasts, or the requests found by request. Tests
 * that need other server answers rewrite the settings text with setting, and config puts the first
 * text back before the next test. Helpers call settle() after building a form so its lists are
 * filled before a team is picked.
 */
package com.obrevia.futboleros;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obrevia.futboleros.Activities.FacebookRegisterDatosActivity;
import com.obrevia.futboleros.Activities.LoginAct;
import com.obrevia.futboleros.Activities.MainDrawerActivity;
import com.obrevia.futboleros.Activities.OlvidePassAct;
import com.obrevia.futboleros.Activities.RegistAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.obrevia.futboleros.StubServer.click;
import static com.obrevia.futboleros.StubServer.request;
import static com.obrevia.futboleros.StubServer.select;
import static com.obrevia.futboleros.StubServer.team;
import static com.obrevia.futboleros.StubServer.started;
import static com.obrevia.futboleros.StubServer.type;
import static com.obrevia.futboleros.StubServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log-in, forced update, registration, forgotten password and the Facebook sign-in and sign-up. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StubServer {

    /**
     * Static, so it outlives the per-test instances JUnit creates and keeps the text read on the
     * first config call as the baseline.
     */
    private static String settings;

    /** Each test starts from the settings this class's server began with. */
    @Override
    public void config() throws Exception {
        // Read only while null, so later tests get the original text even after an earlier test
        // replaced the live settings.
        if (settings == null) settings = settingsText();
        setting(settings);
        super.config();
    }

    /**
     * Returns the activity so callers can read field errors after the sign-in press.
     */
    private LoginAct login(String username, String password) throws InterruptedException {
        LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
        type(act, R.id.user, username);
        type(act, R.id.password, password);
        click(act, R.id.sign_in_button);
        return act;
    }

    /**
     * Returns null when the field carries no error.
     */
    private static CharSequence error(android.app.Activity act, int field) {
        return ((EditText) act.findViewById(field)).getError();
    }

    @Test
    public void loginStoresProfileSendsTokenAndOpensDrawer() throws Exception {
        // These credentials match user id 1, whose profile supplies the team and league names
        // asserted below.
        login("juan@example.com", "clave123");
        assertEquals(1, user().getInt("id_user", 0));
        assertEquals("Los Halcones", user().getString("equipo", null));
        assertEquals("Liga Norte", user().getString("liga", null));
        // The default is true, so this passes only when false was actually stored, not when the
        // key is missing.
        assertFalse(user().getBoolean("facebook", true));
        assertEquals(MainDrawerActivity.class.getName(), started().getComponent().getClassName());
        // Matched as a prefix, so only the opening of the token request, with the id sent as the
        // string "1", is checked.
        assertNotNull(request("usersApp/guardarToken {\"id_user\": \"1\""));
    }

    @Test
    public void loginRefusals() throws Exception {
        // Three refusals in turn: empty user, empty password, and a wrong password that the server
        // rejects with a toast.
        LoginAct act = login("", "clave123");
        assertEquals("Debe llenar este campo", error(act, R.id.user));
        act = login("juan@example.com", "");
        assertEquals("Debe llenar este campo", error(act, R.id.password));
        login("juan@example.com", "otra");
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // Still null, so a refused log-in writes nothing to the profile.
        assertNull(user().getString("username", null));
    }

    /** The registration form filled in for a new account on the second team. */
    private static RegistAct registerForm(String mail) throws InterruptedException {
        RegistAct act = Robolectric.buildActivity(RegistAct.class).setup().get();
        // Lets the form's lists load before team picks an entry, which would otherwise find
        // nothing to select.
        StubServer.settle();
        team(act, 2);
        type(act, R.id.regist_txt_mail, mail);
        type(act, R.id.regist_txt_edad, "30");
        type(act, R.id.regist_txt_password, "abc123");
        type(act, R.id.regist_txt_checkpassword, "abc123");
        return act;
    }

    @Test
    public void keyboardActionSendsTheTypedFields() throws Exception {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        type(login, R.id.user, "juan@example.com");
        type(login, R.id.password, "clave123");
        ((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_NULL);
        StubServer.settle();
        assertEquals("juan@example.com", user().getString("username", null));

        RegistAct act = registerForm("teclado@example.com");
        ((EditText) act.findViewById(R.id.regist_txt_checkpassword)).onEditorAction(EditorInfo.IME_NULL);
        StubServer.settle();
        assertEquals("teclado@example.com", user().getString("username", null));
    }

    @Test
    public void newerRemoteBuildForcesUpdate() throws Exception {
        // Turns the required flag on and raises the remote build from 6 to 7.
        StubServer.setting(settings.replace("android_update_required=false", "android_update_required=true")
                .replace("android_update_current_version_build=6", "android_update_current_version_build=7"));
        // Applied before the login screen is built, since the dialog is already showing right
        // after setup.
        StubServer.remoteConfig();
        LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so Back cannot dismiss it and only its two buttons leave it.
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button opens the store listing with ACTION_VIEW, and the negative one
        // finishes the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.settle();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.obrevia.futboleros"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubServer.settle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void registerCascadeStoresProfileAndOpensDrawer() throws Exception {
        RegistAct act = registerForm("nuevo@example.com");
        click(act, R.id.regist_btt_registrar);
        assertEquals("nuevo@example.com", user().getString("username", null));
        // The second team chosen in registerForm is the one saved as equipo.
        assertEquals("Deportivo Centro", user().getString("equipo", null));
        assertEquals(MainDrawerActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void registerFieldChecksAndTakenMail() throws Exception {
        RegistAct act = Robolectric.buildActivity(RegistAct.class).setup().get();
        StubServer.settle();
        // Each fix exposes the next error, in the order mail, age, then matching passwords.
        type(act, R.id.regist_txt_mail, "juan");
        // Zero fails because the age must be above 0.
        type(act, R.id.regist_txt_edad, "0");
        type(act, R.id.regist_txt_password, "abc");
        type(act, R.id.regist_txt_checkpassword, "abd");
        click(act, R.id.regist_btt_registrar);
        assertEquals("El correo no tiene el formato correcto. Ejemplo: xxxx@gmail.com", error(act, R.id.regist_txt_mail));
        type(act, R.id.regist_txt_mail, "juan@example.com");
        click(act, R.id.regist_btt_registrar);
        assertEquals("La edad debe ser mayor que 0", error(act, R.id.regist_txt_edad));
        type(act, R.id.regist_txt_edad, "30");
        click(act, R.id.regist_btt_registrar);
        assertEquals("Las contraseñas dadas no son iguales", error(act, R.id.regist_txt_checkpassword));
        type(act, R.id.regist_txt_checkpassword, "abc");
        click(act, R.id.regist_btt_registrar);
        // Null here means no registration request was found: with every field valid but no team
        // chosen, the form sends nothing.
        assertNull("no team chosen, nothing sent", request("usersApp/registracion {", 20));
        team(act, 1);
        click(act, R.id.regist_btt_registrar);
        assertEquals("El correo ya está registrado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPassword() throws Exception {
        OlvidePassAct act = Robolectric.buildActivity(OlvidePassAct.class).setup().get();
        click(act, R.id.olvide_btt_enviar);
        assertEquals("Debe llenar este campo", error(act, R.id.olvide_txt_mail));
        // No domain after the @, so the format error shows before any request is sent.
        type(act, R.id.olvide_txt_mail, "juan@");
        click(act, R.id.olvide_btt_enviar);
        assertEquals("El correo no tiene el formato correcto. Ejemplo: xxxx@gmail.com", error(act, R.id.olvide_txt_mail));
        type(act, R.id.olvide_txt_mail, "nadie@example.com");
        click(act, R.id.olvide_btt_enviar);
        assertEquals("El correo no está registrado", ShadowToast.getTextOfLatestToast());
        type(act, R.id.olvide_txt_mail, "ana@example.com");
        click(act, R.id.olvide_btt_enviar);
        assertEquals("No se puede recuperar la contraseña, debes iniciar sesión con Facebook", ShadowToast.getTextOfLatestToast());
        type(act, R.id.olvide_txt_mail, "juan@example.com");
        click(act, R.id.olvide_btt_enviar);
        assertEquals("Mensaje enviado. Revise su correo.", ShadowToast.getTextOfLatestToast());
        // A successful send clears the field.
        assertEquals("", ((EditText) act.findViewById(R.id.olvide_txt_mail)).getText().toString());
        assertNotNull(request("MAIL to juan@example.com"));
    }

    /**
     * The Facebook answer the button gets comes from the facebook.* keys in the settings.
     */
    private LoginAct facebook() throws InterruptedException {
        LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
        click(act, R.id.login_btt_facebook);
        return act;
    }

    @Test
    public void facebookKnownUserGoesIn() throws Exception {
        facebook();
        assertNotNull(request("usersApp/loginFacebook {\"fbEmail\": \"ana@example.com\", \"fbID\": \"10001\""));
        assertEquals("ana@example.com", user().getString("username", null));
        // The default is false, so only a stored true passes.
        assertTrue(user().getBoolean("facebook", false));
        assertEquals("10001", user().getString("fbID", null));
        assertEquals(MainDrawerActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void facebookUnknownUserCancelAndError() throws Exception {
        // An id and e-mail the server does not know send the user to FacebookRegisterDatosActivity
        // with both in the extras, and nothing is saved.
        StubServer.setting(settings.replace("facebook.id=10001", "facebook.id=20002")
                .replace("facebook.email=ana@example.com", "facebook.email=luis@example.com"));
        facebook();
        Intent next = started();
        assertEquals(FacebookRegisterDatosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20002", next.getStringExtra("fbID"));
        assertEquals("luis@example.com", next.getStringExtra("fbEmail"));
        assertNull(user().getString("username", null));

        // An empty facebook.id is reported as a cancelled sign-in.
        StubServer.setting(settings.replace("facebook.id=10001", "facebook.id="));
        facebook();
        assertEquals("Se canceló inicio de sesión con Facebook", ShadowToast.getTextOfLatestToast());

        // With the settings property pointed at another file, the sign-in reports a connection
        // error instead.
        System.setProperty("standins.settings", "stubs/none.properties");
        facebook();
        assertEquals("Error al conectarse a Facebook, reintente", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the Facebook sign-up screen from the extras it reads: the e-mail fills the first and
     * last name too, and the token is derived from the id. Then it waits for the lists to load and
     * picks the third team.
     */
    private FacebookRegisterDatosActivity signUp(String id, String email) throws InterruptedException {
        Intent intent = new Intent().putExtra("fbEmail", email).putExtra("fbNombre", email).putExtra("fbApellido", email)
                .putExtra("fbID", id).putExtra("fbToken", "token-" + id);
        FacebookRegisterDatosActivity act = Robolectric.buildActivity(FacebookRegisterDatosActivity.class, intent).setup().get();
        StubServer.settle();
        team(act, 3);
        return act;
    }

    @Test
    public void facebookSignUpStoresProfileAndOpensDrawer() throws Exception {
        FacebookRegisterDatosActivity act = signUp("30003", "eva@example.com");
        // Switching to another league clears the chosen team, so the press sends nothing until
        // team(act, 3) picks it again.
        select(act, R.id.spin_liga, 2);
        type(act, R.id.regist_txt_edad, "25");
        click(act, R.id.regist_btt_registrar);
        assertNull("another league hides the team, nothing sent", request("usersApp/registracionFacebook", 20));
        team(act, 3);
        type(act, R.id.regist_txt_edad, "0");
        click(act, R.id.regist_btt_registrar);
        assertEquals("La edad debe ser mayor que 0", error(act, R.id.regist_txt_edad));
        type(act, R.id.regist_txt_edad, "25");
        click(act, R.id.regist_btt_registrar);
        assertEquals("eva@example.com", user().getString("username", null));
        assertEquals("Atlético Barrio", user().getString("equipo", null));
        assertTrue(user().getBoolean("facebook", false));
        assertEquals(MainDrawerActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void facebookSignUpOfKnownAccountIsRefused() throws Exception {
        // This id and e-mail already have an account, so the server refuses: some toast shows and
        // the profile stays empty.
        FacebookRegisterDatosActivity act = signUp("10001", "ana@example.com");
        type(act, R.id.regist_txt_edad, "25");
        click(act, R.id.regist_btt_registrar);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(user().getString("username", null));
    }
}
