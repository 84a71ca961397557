/*
 * Checks the lower layers the screens depend on against a local com.sun HttpServer that records
 * each path asked and answers it with the next body from answers. config writes a settings text
 * through StubServer.setting and applies it with StubServer.remoteConfig, pointing api_url at a
 * chosen port and fixing the update flags; tests that talk to the server call it first. chain
 * links HTTP_Futboleros requests behind one ProgressDialog and runs them to the end, while section
 * opens a drawer section with given answers. The remaining tests call the update check,
 * FirebaseRemote and ClassGenerica's text and date helpers directly.
 */
package com.obrevia.futboleros;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrevia.futboleros.Activities.FotosActivity;
import com.obrevia.futboleros.Activities.MainDrawerActivity;

import com.obrevia.futboleros.Otros.ClassGenerica;
import com.obrevia.futboleros.Otros.ForzarActualizar;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import static com.obrevia.futboleros.StubServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: answer handling, the update check, Remote Config fallbacks, dates and texts. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The %d is the server port, the first %s the update-required flag and the second %s the
     * remote build, so config(port, "true", "7") yields android_update_required=true and build 7.
     */
    private static final String SETTINGS = "api_url=http://127.0.0.1:%d/v1\nandroid_update_required=%s\n"
            + "android_update_current_version_build=%s\nandroid_update_store_url=https://store.example.org/app\n";
    /**
     * Started once for the whole class on a port the system picks and stopped in stopAnswers.
     */
    private static HttpServer server;
    /** Bodies answered in turn, and the paths asked, in order. */
    private static String[] answers;
    /**
     * Synchronized because the handler adds from the server's own thread while tests read and
     * clear it from the test thread.
     */
    private static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void answers() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is picked before the path is recorded, so request n (counting from 0) gets
            // body n and any later request gets the last body again. With three bodies, a fourth
            // request receives the third body. answers must hold at least one body.
            byte[] body = answers[Math.min(asked.size(), answers.length - 1)].getBytes(StandardCharsets.UTF_8);
            asked.add(exchange.getRequestURI().getPath());
            // The length sent is the UTF-8 byte count, so bodies with accents are announced with
            // their real size.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopAnswers() {
        server.stop(0);
        // Clears the settings property that remoteConfigFallbacks points at a missing file, so it
        // does not carry over into other classes run in the same JVM.
        System.clearProperty("standins.settings");
    }

    private static void config(int port, String required, String build) throws Exception {
        StubServer.setting(String.format(SETTINGS, port, required, build));
        StubServer.remoteConfig();
    }

    /** Sends a chain of requests named a, b, c ... behind one dialog, answered in turn, and waits for it. */
    private static HTTP_Futboleros[] chain(String... bodies) throws Exception {
        // Update checks are turned off ("false", build "6") so only the chained requests reach the
        // server.
        config(server.getAddress().getPort(), "false", "6");
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(act);
        dialog.show();
        HTTP_Futboleros[] requests = new HTTP_Futboleros[bodies.length];
        // Built from last to first so requests[i + 1] already exists when request i is linked to
        // it; only request 0 gets the dialog.
        for (int i = requests.length - 1; i >= 0; i--) {
            requests[i] = i == 0 ? new HTTP_Futboleros(act, dialog) : new HTTP_Futboleros(act);
            requests[i].getNotificacion_noex(String.valueOf(i));
            // The names become the keys of the shared result table: index 0 gives "a", 1 gives
            // "b", 2 gives "c".
            requests[i].nombre = String.valueOf((char) ('a' + i));
            requests[i].nextRequest = i + 1 < requests.length ? requests[i + 1] : null;
        }
        // Answers are set and asked is cleared only now, right before the first request runs, so
        // body i answers request i.
        answers = bodies;
        asked.clear();
        requests[0].execute();
        assertFalse("the dialog can't be cancelled while the chain runs", shadowOf(dialog).isCancelable());
        settle();
        // After settle the hidden dialog shows the whole chain has finished.
        assertFalse(dialog.isShowing());
        return requests;
    }

    @Test
    public void answerHandlingObjectArrayPagingAndAccents() throws Exception {
        // Three bodies: "a" carries an object datos and cantPaginas, "b" an array holding a bare
        // number, and "c" a string datos.
        HTTP_Futboleros[] r = chain(
                "{\"mensaje\":\"Ok\",\"estado\":1,\"excepcion\":\"\",\"cantPaginas\":3,\"datos\":{\"id\":7,\"nombre\":\"P\u00e9rez\"}}",
                "{\"mensaje\":\"Ok\",\"estado\":1,\"excepcion\":\"\",\"datos\":[{\"id\":1},5,{\"id\":3}]}",
                "{\"mensaje\":\"Ok\",\"estado\":1,\"excepcion\":\"\",\"datos\":\"nada\"}");
        Hashtable totals = r[2].getResultados_totales();
        Hashtable a = (Hashtable) totals.get("a");
        // estado and cantPaginas come back as strings, while fields inside datos keep their JSON
        // types, as id 7 below shows.
        assertEquals("1", a.get("estado"));
        assertEquals("3", a.get("cantPaginas"));
        assertNull("paging stops at the first missing field", a.get("cantItems"));
        // An object datos is stored as a one-row table under key 0, the same shape as the first
        // element of an array.
        Hashtable row = (Hashtable) ((Hashtable) a.get("datos")).get(0);
        assertEquals(7, row.get("id"));
        assertEquals("P\u00e9rez", row.get("nombre"));
        Hashtable b = (Hashtable) ((Hashtable) totals.get("b")).get("datos");
        // From [{id:1}, 5, {id:3}] the bare 5 is dropped while the other rows keep positions 0 and
        // 2, giving two entries rather than three.
        assertEquals(2, b.size());
        assertTrue(b.containsKey(0) && b.containsKey(2));
        // A string datos leaves no "datos" key at all.
        assertFalse(((Hashtable) totals.get("c")).containsKey("datos"));
        assertSame("one table travels along the chain", totals, r[0].getResultados_totales());
    }

    /**
     * Left without its closing brace so callers can append further fields and then "}".
     */
    private static final String OK = "{\"mensaje\":\"Ok\",\"estado\":1,\"excepcion\":\"\"";

    private static MainDrawerActivity section(String fragment, String... bodies) throws Exception {
        config(server.getAddress().getPort(), "false", "6");
        StubServer.signedIn();
        answers = bodies;
        // Answers are in place before DrawerTest.drawer so the requests the section sends on
        // opening get them.
        asked.clear();
        return DrawerTest.drawer(fragment);
    }

    private static int count(MainDrawerActivity act, int list) {
        ListAdapter adapter = ((ListView) act.findViewById(list)).getAdapter();
        // A missing adapter counts as 0, so a list never filled and a list filled with no rows
        // read the same.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void listsTakeRowsAfterASkippedOneAndOkWithoutRows() throws Exception {
        String row = "{\"id\":1,\"fecha\":\"2026-11-20\",\"titulo\":\"Primero\",\"descripcion\":\"d\","
                + "\"ganadores\":\"\",\"mensaje\":\"m\",\"url_imagen\":\"\"}";
        // One bare number ahead of two identical rows; the first row shown must be the first
        // object, "Primero".
        String rows = OK + ",\"datos\":[5," + row + "," + row + "]}";
        MainDrawerActivity act = section("sorteos", rows);
        ListView list = act.findViewById(R.id.sorteos_lista);
        assertEquals("Primero", SectionsTest.text(SectionsTest.row(list, 0), R.id.sorteo_item_titulo));
        act = section("notificaciones", rows);
        list = act.findViewById(R.id.notificaciones_lista);
        // The notification rows reuse the draw item's title view id.
        assertEquals("Primero", SectionsTest.text(SectionsTest.row(list, 0), R.id.sorteo_item_titulo));

        // One body without datos, which with the repeat rule answers every request that follows.
        answers = new String[]{OK + "}"};
        DrawerTest.tap(act, R.id.menu_btt_canchas);
        assertEquals(0, count(act, R.id.canchas_lista));
        DrawerTest.tap(act, R.id.menu_btt_sanciones);
        assertEquals(0, count(act, R.id.sanciones_lista));
    }

    private static String photos(int count, int page) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) rows.append(i == 0 ? "" : ",").append("{\"url_imagen\":\"\"}");
        // Each page claims two pages of ten items; photos(10, 1) fills page 1 and photos(0, 2)
        // gives an empty page 2.
        return OK + ",\"cantPaginas\":2,\"pagActual\":" + page + ",\"cantItems\":10,\"datos\":[" + rows + "]}";
    }

    @Test
    public void anEmptyLaterPageKeepsThePhotosShown() throws Exception {
        config(server.getAddress().getPort(), "false", "6");
        answers = new String[]{photos(10, 1), photos(0, 2)};
        asked.clear();
        FotosActivity fotos = Robolectric.buildActivity(FotosActivity.class,
                new Intent().putExtra("id_fecha", 2).putExtra("fecha", "2026-12-01")).setup().get();
        settle();
        RecyclerView grid = fotos.findViewById(R.id.fotos_recycler);
        // A scroll far past the end reaches the last item and makes the grid ask for the next
        // page.
        grid.scrollBy(0, 100000);
        settle();
        // One request per page: page 1 on opening, page 2 after the scroll.
        assertEquals(2, asked.size());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The empty page 2 neither hides the grid nor clears the ten items already shown.
        assertEquals(10, grid.getAdapter().getItemCount());
    }

    @Test
    public void missingRequiredKeyEndsTheChain() throws Exception {
        // The first body lacks "excepcion". The chain stops after request "a": only one path is
        // asked and nothing is stored under "a", yet getResultados still holds the parsed message.
        HTTP_Futboleros[] r = chain("{\"mensaje\":\"Ok\",\"estado\":1,\"datos\":[]}", "{\"mensaje\":\"Ok\",\"estado\":1,\"excepcion\":\"\"}");
        assertEquals(1, asked.size());
        assertFalse(r[0].getResultados_totales().containsKey("a"));
        assertEquals("Ok", r[0].getResultados().get("mensaje"));
    }

    @Test
    public void failedCallGivesNoConnectionDefaults() throws Exception {
        int closed;
        // The socket is bound to take a free port and closed at the end of the block, so nothing
        // listens there when login connects.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        config(closed, "false", "6");
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(act);
        dialog.show();
        HTTP_Futboleros http = new HTTP_Futboleros(act, dialog);
        http.login("juan@example.com", "clave123");
        settle();
        assertFalse(dialog.isShowing());
        // A failed connection leaves an empty mensaje and the no-connection text in excepcion.
        assertEquals("", http.getResultados().get("mensaje"));
        assertEquals("No hay conexión a internet", http.getResultados().get("excepcion"));
    }

    @Test
    public void updateOnlyWhenFlagOnAndRemoteBuildNewer() throws Exception {
        int port = server.getAddress().getPort();
        // Each case is {flag, remote build, expected url}. With the flag off even build 7 gives no
        // call; with it on, "6", "5" and "06" give none and only "7" passes the store url.
        String[][] cases = {{"false", "7", null}, {"true", "6", null}, {"true", "5", null}, {"true", "06", null},
                {"true", "7", "https://store.example.org/app"}};
        for (String[] c : cases) {
            config(port, c[0], c[1]);
            // A one-slot array so the lambda can record the url; it shadows the static asked list
            // within this loop.
            final String[] asked = {null};
            // An activity that is built but never set up is enough for the check.
            ForzarActualizar.with(Robolectric.buildActivity(Activity.class).get()).onUpdateNeeded(url -> asked[0] = url).check();
            // The message joins flag and build so a failure names its case.
            assertEquals(c[0] + " " + c[1], c[2], asked[0]);
        }
    }

    @Test
    public void remoteConfigFallbacks() throws Exception {
        FirebaseRemote remote = new FirebaseRemote();
        // api_url is present but empty here, and the getter hands the empty string back as it is.
        StubServer.setting("api_url=\nandroid_update_required=true\n");
        StubServer.remoteConfig();
        assertEquals("only null falls back in the getter", "", remote.obtenerValorKeyFBAPIUrl());
        assertTrue(remote.obtenerValorKeyFBAndroidUpdateRequired());
        // With api_url absent after the empty value was active, the getter returns the built-in
        // default.
        StubServer.setting("android_update_required=false\n");
        StubServer.remoteConfig();
        assertEquals("an empty value became the built-in default", "http://203.0.113.10/futbol_api/public/v1",
                remote.obtenerValorKeyFBAPIUrl());
        assertEquals("6", remote.obtenerValorKeyFBAndroidUpdateCurrentVersionBuild());

        StubServer.setting("api_url=http://127.0.0.1:1/v1\n");
        StubServer.remoteConfig();
        // With a non-empty api_url active before, a settings text without the key keeps that
        // value.
        StubServer.setting("android_update_required=false\n");
        StubServer.remoteConfig();
        assertEquals("the last active value stays as default", "http://127.0.0.1:1/v1", remote.obtenerValorKeyFBAPIUrl());
        // The property now points to a missing settings file, so the fetch fails; stopAnswers
        // clears it.
        System.setProperty("standins.settings", "stubs/none.properties");
        remote.actualizarDatosFirebaseRemote();
        assertEquals("a failed fetch keeps the active values", "http://127.0.0.1:1/v1", remote.obtenerValorKeyFBAPIUrl());
    }

    @Test
    public void textAndDateConversions() {
        ClassGenerica g = new ClassGenerica();
        // Each word becomes capitalized with the rest lowercase, and a space follows every word,
        // so "hola MUNDO" gives "Hola Mundo ". null gives "".
        assertEquals("Hola Mundo ", g.hacerPrimeraLetraMayuscula("hola MUNDO"));
        assertEquals("", g.hacerPrimeraLetraMayuscula(null));
        assertEquals("18:30", g.convertirHoraConSegundosStringAHoraSinSegundosString("18:30:00"));
        // Input not in the expected pattern yields null rather than an exception, here and for the
        // slash date below.
        assertNull(g.convertirHoraConSegundosStringAHoraSinSegundosString("18h"));
        assertEquals("09-03-2018", g.convertirFechaInvertidaStringACorrectoString("2018-03-09"));
        assertNull(g.convertirFechaInvertidaStringACorrectoString("09/03/2018"));
        assertEquals("09-03-2018 18:30", g.convertirFechaHoraInvertidaStringACorrectoString("2018-03-09 18:30"));
        // A dd-MM-yyyy date read back in yyyy-MM-dd form shows both formats map to the same day.
        Date date = g.convertirFechaNormalStringADate("09-03-2018");
        assertEquals("2018-03-09", g.convertirFechaInvertidaDateAString(date));
        assertEquals("09-03-2018", g.convertirFechaInvertidaDateAStringNormal(g.convertirFechaInvertidaStringADate("2018-03-09")));
        // Compared through the default time zone, the same one SimpleDateFormat uses here.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                g.convertirFechaInvertidaDateAString(g.obtenerFechaHoraActualInvertidaDate()));
    }

    @Test
    public void differencesTruncateTowardZeroAndKeepSign() {
        ClassGenerica g = new ClassGenerica();
        Date start = g.convertirFechaHoraInvertidaStringADate("2018-03-09 00:00");
        // Starting from midnight, 36 hours later is one day and twelve hours ahead.
        Date later = new Date(start.getTime() + 36 * 3600_000L);
        // 36 hours truncates to 1 day, and swapping the dates gives -1, so the sign follows the
        // argument order.
        assertEquals(1, g.compararDosFechasObtenerDiasDiferencia(start, later));
        assertEquals(-1, g.compararDosFechasObtenerDiasDiferencia(later, start));
        // 90 minutes gives 1 hour, 90 minutes 59 seconds gives 90 minutes, and 1.5 seconds gives 1
        // second: each unit drops its remainder.
        assertEquals(1, g.compararDosFechasObtenerHorasDiferencia(start, new Date(start.getTime() + 90 * 60_000L)));
        assertEquals(90, g.compararDosFechasObtenerMinutosDiferencia(start, new Date(start.getTime() + 90 * 60_000L + 59_000L)));
        assertEquals(1, g.compararDosFechasObtenerSegundosDiferencia(start, new Date(start.getTime() + 1500)));
        // 23 hours after midnight is still the same calendar day, so it is not "different"; 36
        // hours later is.
        assertFalse(g.compararDistintoDiaFechasSinHoraDate(start, new Date(start.getTime() + 23 * 3600_000L)));
        assertTrue(g.compararDistintoDiaFechasSinHoraDate(start, later));
    }
}
