/*
 * Opens MainDrawerActivity for a signed-in user and checks which fragment sits in content_layout.
 * The "fragment" extra picks the first section, and each navigation item replaces it. Back goes
 * from a section to fixtures, then hides the web view, then finishes. Log-out clears the profile
 * only after the dialog is confirmed. drawer, tap and section are static so other test classes can
 * reuse them.
 */
package com.obrevia.futboleros;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obrevia.futboleros.Activities.LoginAct;
import com.obrevia.futboleros.Activities.MainDrawerActivity;
import com.obrevia.futboleros.Fragments.BuscarEquipoFragment;
import com.obrevia.futboleros.Fragments.CanchasFragment;
import com.obrevia.futboleros.Fragments.ConfiguracionFragment;
import com.obrevia.futboleros.Fragments.ContactoFragment;
import com.obrevia.futboleros.Fragments.FechasFotosFragment;
import com.obrevia.futboleros.Fragments.FixturesFragment;
import com.obrevia.futboleros.Fragments.NotificacionesFragment;
import com.obrevia.futboleros.Fragments.PosicionesFragment;
import com.obrevia.futboleros.Fragments.SancionesFragment;
import com.obrevia.futboleros.Fragments.SorteosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.obrevia.futboleros.StubServer.settle;
import static com.obrevia.futboleros.StubServer.started;
import static com.obrevia.futboleros.StubServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main drawer: header, first section, every menu item, Back and log-out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends StubServer {

    @Before
    public void signIn() {
        signedIn();
    }

    /**
     * A null fragment name opens fixtures, and names such as "sorteos" or "fotos" open that
     * section instead.
     */
    static MainDrawerActivity drawer(String fragment) throws InterruptedException {
        MainDrawerActivity act = Robolectric.buildActivity(MainDrawerActivity.class,
                new Intent().putExtra("fragment", fragment)).setup().get();
        settle();
        return act;
    }

    static void tap(MainDrawerActivity act, int item) throws InterruptedException {
        NavigationView nav = act.findViewById(R.id.nav_view);
        // Fires the item's action as a tap would, without opening the drawer.
        nav.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    static Fragment section(MainDrawerActivity act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    @Test
    public void headerFirstSectionAndEveryMenuItem() throws Exception {
        MainDrawerActivity act = drawer(null);
        View header = ((NavigationView) act.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Los Halcones", ((TextView) header.findViewById(R.id.menu_equipo)).getText().toString());
        assertEquals("juan@example.com", ((TextView) header.findViewById(R.id.menu_username)).getText().toString());
        assertTrue(section(act) instanceof FixturesFragment);
        assertTrue(section(drawer("sorteos")) instanceof SorteosFragment);
        assertTrue(section(drawer("fotos")) instanceof FechasFotosFragment);

        // Parallel to sections: item i must open sections[i], so entries are added to both arrays
        // at the same index. The last item leads back to fixtures.
        int[] items = {R.id.menu_btt_posiciones, R.id.menu_btt_canchas, R.id.menu_btt_sanciones, R.id.menu_btt_sorteos,
                R.id.menu_btt_notificaciones, R.id.menu_btt_fotos, R.id.menu_btt_buscarequipo,
                R.id.menu_btt_configuracion, R.id.menu_btt_contacto, R.id.menu_btt_principal};
        Class<?>[] sections = {PosicionesFragment.class, CanchasFragment.class, SancionesFragment.class, SorteosFragment.class,
                NotificacionesFragment.class, FechasFotosFragment.class, BuscarEquipoFragment.class,
                ConfiguracionFragment.class, ContactoFragment.class, FixturesFragment.class};
        for (int i = 0; i < items.length; i++) {
            tap(act, items[i]);
            assertEquals(sections[i], section(act).getClass());
        }
    }

    @Test
    public void backGoesToFixturesThenHidesWebThenLeaves() throws Exception {
        // Starting from another section, the first Back goes to fixtures rather than leaving the
        // screen.
        MainDrawerActivity act = drawer("notificaciones");
        act.onBackPressed();
        settle();
        assertTrue(section(act) instanceof FixturesFragment);
        View web = act.findViewById(R.id.fragment_webview);
        // Made visible by hand so the second Back has a web view to hide, which uses up that press
        // without finishing.
        web.setVisibility(View.VISIBLE);
        act.onBackPressed();
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void logOutAsksAndClearsProfile() throws Exception {
        MainDrawerActivity act = drawer(null);
        tap(act, R.id.menu_btt_cerrarsesion);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("juan@example.com", user().getString("username", null));
        tap(act, R.id.menu_btt_cerrarsesion);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(user().getString("username", null));
        // With -1 as the default, reading 0 shows that log-out writes 0 to id_equipo rather than
        // removing the key.
        assertEquals(0, user().getInt("id_equipo", -1));
        assertEquals(LoginAct.class.getName(), started().getComponent().getClassName());
    }
}
