/*
 * Opens each league-data section of MainDrawerActivity through DrawerTest's helpers for a
 * signed-in user, then checks rows, labels, shared texts and outgoing intents against the data
 * StubServer serves. text and row read views from inflated layouts, with row asking the adapter
 * for a row directly instead of laying out the list. shared unwraps the chooser the app starts to
 * get the shared text. Requests are checked through StubServer.request. Detail activities are
 * opened both from the intents a list starts and from a bare id extra, as a push would open them.
 */
package com.obrevia.futboleros;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevia.futboleros.Activities.DetalleNotificacionActivity;
import com.obrevia.futboleros.Activities.DetalleSorteoActivity;
import com.obrevia.futboleros.Activities.MainDrawerActivity;
import com.obrevia.futboleros.Fragments.BuscarEquipoFragment;
import com.obrevia.futboleros.Fragments.FixturesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.obrevia.futboleros.DrawerTest.drawer;
import static com.obrevia.futboleros.DrawerTest.section;
import static com.obrevia.futboleros.DrawerTest.tap;
import static com.obrevia.futboleros.StubServer.click;
import static com.obrevia.futboleros.StubServer.request;
import static com.obrevia.futboleros.StubServer.select;
import static com.obrevia.futboleros.StubServer.team;
import static com.obrevia.futboleros.StubServer.settle;
import static com.obrevia.futboleros.StubServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The drawer's sections that show league data: fixtures, team search, standings, venues, sanctions, draws, notifications. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest extends StubServer {

    @Before
    public void signIn() {
        // Runs before each test so every section loads as it would for a signed-in user.
        signedIn();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        // getView with a null convertView inflates a fresh row for that position, so rows can be
        // read without laying the list out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The text the app hands to the share chooser. */
    static String shared() {
        Intent chooser = started();
        // The chooser carries the real share intent in EXTRA_INTENT, and the text sits on that
        // inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void fixturesOfCategoryWithUserMatchBannerSponsorShareAndRefresh() throws Exception {
        MainDrawerActivity act = drawer(null);
        View content = act.findViewById(R.id.content_layout);
        assertEquals("Liga Norte", text(content, R.id.fixtures_liga));
        ListView list = act.findViewById(R.id.fixtures_lista);
        // Thirteen rows in total. The group header shows on rows 0 and 4 and is hidden on row 1,
        // so it marks the first row of each group.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.fixture_header).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.fixture_header).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.fixture_header).getVisibility());
        assertEquals("Los Halcones", text(content, R.id.fixtures_equipo1));
        assertEquals("2 - 1", text(content, R.id.fixtures_res));
        assertEquals(View.VISIBLE, act.findViewById(R.id.imv_auspiciante).getVisibility());

        act.findViewById(R.id.fixtures_btt_compartir).performClick();
        // The shared text is "team VS team - dd/MM/yyyy RESULTADO: score".
        assertEquals("Los Halcones VS Deportivo Centro - 28/11/2026 RESULTADO: 2 - 1", shared());

        View banner = act.findViewById(R.id.fragment_publicidad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A tap on the banner hides it and shows the web view instead.
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.fragment_webview).getVisibility());

        // A fresh drawer is needed because the first one's banner is already hidden.
        act = drawer(null);
        click(act, R.id.btt_cerrar_publicidad);
        assertEquals(View.GONE, act.findViewById(R.id.fragment_publicidad).getVisibility());

        // The log is cleared so the request check below can only match the one the refresh sends.
        StubServer.log.clear();
        SwipeRefreshLayout swipe = act.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        // The refresh asks again for category 1's fixtures.
        assertNotNull(request("fixtures/getPorIdCategoriaNombres {\"id\": \"1\"}"));
    }

    @Test
    public void teamSearchOpensThatTeamsFixtures() throws Exception {
        MainDrawerActivity act = drawer(null);
        tap(act, R.id.menu_btt_buscarequipo);
        assertEquals(View.VISIBLE, act.findViewById(R.id.imv_footer).getVisibility());
        // With team 5 chosen and the league then switched to index 2, the team is no longer
        // selectable and the search stays put.
        team(act, 5);
        select(act, R.id.spin_liga, 2);
        click(act, R.id.btt_buscar);
        assertTrue("another league hides the team, no search", section(act) instanceof BuscarEquipoFragment);
        // Picking the team again under the new league lets the search go through to that team's
        // fixtures.
        team(act, 5);
        click(act, R.id.btt_buscar);
        assertTrue(section(act) instanceof FixturesFragment);
        assertNotNull(request("fixtures/getPorIdEquipoNombres {\"id\": \"5\"}"));
        ListView list = act.findViewById(R.id.fixtures_lista);
        // Each of the three rows has the team on one side or the other.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertTrue((text(row, R.id.fixture_item_e1_nombre) + text(row, R.id.fixture_item_e2_nombre)).contains("Estrella Roja"));
        }
    }

    @Test
    public void standingsRowPerTeamWithZoneHeaders() throws Exception {
        MainDrawerActivity act = drawer(null);
        tap(act, R.id.menu_btt_posiciones);
        LinearLayout rows = act.findViewById(R.id.ll_posiciones_regulares);
        // Eight rows for the regular standings. The zone header is hidden on row 1 and shown on
        // row 4, where zone B begins.
        assertEquals(8, rows.getChildCount());
        assertEquals("Los Halcones", text(rows.getChildAt(0), R.id.equipo));
        assertEquals("6", text(rows.getChildAt(0), R.id.pts));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.cabecera).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(4).findViewById(R.id.cabecera).getVisibility());
        assertEquals("B", text(rows.getChildAt(4), R.id.zona));
        assertEquals("Juventud Unida", text(rows.getChildAt(4), R.id.equipo));
    }

    @Test
    public void venuesAndSanctions() throws Exception {
        MainDrawerActivity act = drawer(null);
        tap(act, R.id.menu_btt_canchas);
        // Read from the decor view because the labels sit outside the section's list.
        assertEquals("Liga Norte", text(act.getWindow().getDecorView(), R.id.txt_liga));
        assertEquals("Primera Libre", text(act.getWindow().getDecorView(), R.id.txt_categoria));
        ListView list = act.findViewById(R.id.canchas_lista);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Complejo Norte", text(row(list, 0), R.id.cancha_item_nombre));
        assertEquals(View.VISIBLE, act.findViewById(R.id.imv_footer).getVisibility());
        // Opening venues also asks for team 1 by id.
        assertNotNull(request("equipos/getPorId {\"id\": \"1\"}"));

        tap(act, R.id.menu_btt_sanciones);
        assertEquals("Los Halcones", text(act.getWindow().getDecorView(), R.id.txt_equipo));
        list = act.findViewById(R.id.sanciones_lista);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Carlos Gómez", text(row(list, 0), R.id.sancion_item_jugador));
        act.findViewById(R.id.sanciones_btt_compartir).performClick();
        // The shared text opens with a header line followed by one "Jugador: ... - Motivo: ..."
        // line per sanction.
        assertTrue(shared().startsWith("Sanciones: \nJugador: Carlos Gómez - Motivo: "));
    }

    @Test
    public void drawsListLabelsAndDetailWithoutMailDomains() throws Exception {
        MainDrawerActivity act = drawer("sorteos");
        ListView list = act.findViewById(R.id.sorteos_lista);
        assertEquals(3, list.getAdapter().getCount());
        // The label depends on the draw's date: upcoming draws read "A sortear", past ones
        // "Sorteado".
        assertEquals("A sortear el día: ", text(row(list, 0), R.id.sorteo_item_lbl_fecha));
        View past = row(list, 2);
        assertEquals("Sorteado el día: ", text(past, R.id.sorteo_item_lbl_fecha));
        assertEquals("20/11/2026", text(past, R.id.sorteo_item_fecha));
        // The click target is the row's inner "sorteo" view, and the intent it starts is handed to
        // the detail activity unchanged.
        past.findViewById(R.id.sorteo).performClick();
        Intent detail = started();
        assertEquals(DetalleSorteoActivity.class.getName(), detail.getComponent().getClassName());
        DetalleSorteoActivity shown = Robolectric.buildActivity(DetalleSorteoActivity.class, detail).setup().get();
        // Opened from the list, the winners are shown one per line.
        assertEquals("juan\npedro", text(shown.getWindow().getDecorView(), R.id.sorteo_item_ganadores));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.sorteo_item_llganadores).getVisibility());
    }

    @Test
    public void notificationsListAndDetail() throws Exception {
        MainDrawerActivity act = drawer("notificaciones");
        ListView list = act.findViewById(R.id.notificaciones_lista);
        assertEquals(4, list.getAdapter().getCount());
        View first = row(list, 0);
        // Dates are shown as dd/MM/yyyy.
        assertEquals("10/12/2026", text(first, R.id.sorteo_item_fecha));
        first.findViewById(R.id.notificacion).performClick();
        Intent detail = started();
        DetalleNotificacionActivity shown = Robolectric.buildActivity(DetalleNotificacionActivity.class, detail).setup().get();
        // The detail shows the same title and message as the row it was opened from.
        assertEquals(text(first, R.id.sorteo_item_titulo), text(shown.getWindow().getDecorView(), R.id.sorteo_item_titulo));
        assertEquals(text(first, R.id.notificacion_item_mensaje), text(shown.getWindow().getDecorView(), R.id.notificacion_item_mensaje));
    }

    @Test
    public void detailsByIdAsAPushOpensThem() throws Exception {
        // Only the id is passed, so the detail loads the draw itself, and settle waits for that
        // answer.
        DetalleSorteoActivity draw = Robolectric.buildActivity(DetalleSorteoActivity.class,
                new Intent().putExtra("id_sorteo", 1)).setup().get();
        settle();
        assertEquals("Sorteo de camisetas", text(draw.getWindow().getDecorView(), R.id.sorteo_item_titulo));
        assertEquals(View.VISIBLE, draw.findViewById(R.id.sorteo_item_llganaste).getVisibility());
        // Loaded by id, the winners are separated by a space rather than a line break.
        assertEquals("juan pedro", text(draw.getWindow().getDecorView(), R.id.sorteo_item_ganadores));

        DetalleNotificacionActivity note = Robolectric.buildActivity(DetalleNotificacionActivity.class,
                new Intent().putExtra("id_notificacion", 3)).setup().get();
        settle();
        assertEquals("Primera Libre", text(note.getWindow().getDecorView(), R.id.sorteo_item_titulo));
        // Only a non-empty message is required here.
        assertTrue(text(note.getWindow().getDecorView(), R.id.notificacion_item_mensaje).length() > 0);
    }
}
