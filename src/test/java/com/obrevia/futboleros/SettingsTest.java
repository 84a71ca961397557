/*
 * Opens the configuration and contact sections of MainDrawerActivity for a signed-in user and
 * checks each control's local effect alongside the exact request body recorded by StubServer.
 * Local effects are the preferences read through user(), switch labels, the drawer header and
 * toasts. Each test starts from the drawer's default section and moves with tap, while click,
 * type, select and team drive the widgets.
 */
package com.obrevia.futboleros;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.obrevia.futboleros.Activities.MainDrawerActivity;
import com.obrevia.futboleros.Fragments.FixturesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.obrevia.futboleros.DrawerTest.drawer;
import static com.obrevia.futboleros.DrawerTest.section;
import static com.obrevia.futboleros.DrawerTest.tap;
import static com.obrevia.futboleros.SectionsTest.text;
import static com.obrevia.futboleros.StubServer.click;
import static com.obrevia.futboleros.StubServer.request;
import static com.obrevia.futboleros.StubServer.select;
import static com.obrevia.futboleros.StubServer.team;
import static com.obrevia.futboleros.StubServer.started;
import static com.obrevia.futboleros.StubServer.type;
import static com.obrevia.futboleros.StubServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Settings (switches, change of team, Facebook page) and the contact form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StubServer {

    @Before
    public void signIn() {
        // Runs before each test so both sections act for the signed-in user.
        signedIn();
    }

    @Test
    public void switchesTeamChangeAndFacebookPage() throws Exception {
        MainDrawerActivity act = drawer(null);
        tap(act, R.id.menu_btt_configuracion);
        Switch notifications = act.findViewById(R.id.switchNotificaciones);
        // Notifications start on, so the click turns them off.
        assertTrue(notifications.isChecked());
        click(act, R.id.switchNotificaciones);
        // The -1 default separates a missing key from a stored 0.
        assertEquals(0, user().getInt("activarNotificaciones", -1));
        // The flag is sent as the string "0", next to the username.
        assertNotNull(request("usersApp/setNotificaciones {\"username\": \"juan@example.com\", \"notificaciones\": \"0\"}"));
        click(act, R.id.switchSonido);
        assertEquals(0, user().getInt("activarSonido", -1));
        // The sound switch's label follows its state.
        assertEquals("Sonido Desactivado", ((Switch) act.findViewById(R.id.switchSonido)).getText().toString());

        click(act, R.id.btt_facebook);
        // The Facebook button starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        team(act, 6);
        click(act, R.id.btt_cambiarequipo);
        // The change sends username, password and id_equipo "6" as strings. The name and id are
        // stored afterwards, the header shows the new team and the drawer goes back to fixtures.
        assertNotNull(request("usersApp/modificacion {\"username\": \"juan@example.com\", \"password\": \"clave123\", \"id_equipo\": \"6\"}"));
        assertEquals("Real Plaza", user().getString("equipo", null));
        assertEquals(6, user().getInt("id_equipo", 0));
        NavigationView nav = act.findViewById(R.id.nav_view);
        assertEquals("Real Plaza", text(nav.getHeaderView(0), R.id.menu_equipo));
        assertTrue(section(act) instanceof FixturesFragment);
    }

    @Test
    public void contactChecksAndSendsMessage() throws Exception {
        MainDrawerActivity act = drawer(null);
        tap(act, R.id.menu_btt_contacto);
        Spinner types = act.findViewById(R.id.spinner_tipo_consulta);
        // The spinner holds one entry per item of R.array.tipos_consulta.
        assertEquals(act.getResources().getStringArray(R.array.tipos_consulta).length, types.getAdapter().getCount());
        // An empty message is answered with a toast.
        click(act, R.id.btt_enviar_consulta);
        assertEquals("El mensaje no debe ser vacío.", ShadowToast.getTextOfLatestToast());
        // new char[501] is filled with '\0', which replace turns into 501 'a's, one past the 500
        // limit.
        type(act, R.id.txt_consulta, new String(new char[501]).replace('\0', 'a'));
        click(act, R.id.btt_enviar_consulta);
        assertEquals("Se admite un máximo de 500 caracteres.", ShadowToast.getTextOfLatestToast());

        select(act, R.id.spinner_tipo_consulta, 2);
        type(act, R.id.txt_consulta, "Hola, ¿a qué hora juega?");
        click(act, R.id.btt_enviar_consulta);
        String type = types.getSelectedItem().toString();
        assertNotNull(request("usersApp/postEnviarConsulta {\"username\": \"juan@example.com\", \"mensaje\": \"Hola, \\u00bfa qu\\u00e9 hora juega?\", \"tipo_consulta\": \"" + type + "\"}"));
        assertEquals("Consulta enviada. Nos contactaremos a la brevedad.", ShadowToast.getTextOfLatestToast());
        // After a successful send the message field is emptied.
        assertEquals("", ((EditText) act.findViewById(R.id.txt_consulta)).getText().toString());
    }
}
