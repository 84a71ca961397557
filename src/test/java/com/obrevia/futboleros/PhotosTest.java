/*
 * Exercises the photo screens. In the drawer it covers the list of dates and its filter dialog. In
 * FotosActivity it covers the grid that asks for the next page as it scrolls, the full-screen
 * fragment moved by horizontal swipes, Back and Up navigation, and recreation. PhoneToast is
 * installed through @Config for the whole class. Results are read from adapter counts, the
 * requests found by request, and a private field of FotosFullscreenFragment reached by reflection.
 */
package com.obrevia.futboleros;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevia.futboleros.Activities.FotosActivity;
import com.obrevia.futboleros.Activities.MainDrawerActivity;
import com.obrevia.futboleros.Fragments.FotosFullscreenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.obrevia.futboleros.DrawerTest.drawer;
import static com.obrevia.futboleros.SectionsTest.row;
import static com.obrevia.futboleros.StubServer.request;
import static com.obrevia.futboleros.StubServer.settle;
import static com.obrevia.futboleros.StubServer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos: dates of the league, the date filter, the paged grid and the full-screen photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotosTest.PhoneToast.class)
public class PhotosTest extends StubServer {

    /**
     * A phone running the app's targetSdk 28 gives a text toast its view, which ClassGenerica
     * reads; Robolectric's toast has none.
     */
    @Implements(Toast.class)
    public static class PhoneToast extends ShadowToast {
        /**
         * Returns Robolectric's own view when one is set, otherwise a bare TextView with id
         * android.R.id.message so a lookup by that id finds it.
         */
        @Implementation
        @Override
        protected View getView() {
            TextView message = new TextView(RuntimeEnvironment.getApplication());
            message.setId(android.R.id.message);
            return super.getView() != null ? super.getView() : message;
        }
    }

    @Before
    public void signIn() {
        signedIn();
    }

    @Test
    public void datesFilterAndClear() throws Exception {
        // The controller is kept so the test can pause and resume the same activity later.
        ActivityController<MainDrawerActivity> drawer = Robolectric.buildActivity(MainDrawerActivity.class,
                new Intent().putExtra("fragment", "fotos")).setup();
        settle();
        MainDrawerActivity act = drawer.get();
        ListView list = act.findViewById(R.id.fechasfotos_lista);
        // Before filtering, the league has three photo dates.
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(act).clickMenuItem(R.id.options_filtrar);
        settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        EditText desde = filter.findViewById(R.id.edit_desde);
        String previous = desde.getText().toString();
        // With desde empty, applying shows a toast and leaves the dialog open.
        desde.setText("");
        filter.findViewById(R.id.btn_aplicar).performClick();
        assertEquals("Seleccione una fecha", ShadowToast.getTextOfLatestToast());
        assertTrue(filter.isShowing());
        // Putting back the prefilled value sends a range from today to today in dd-MM-yyyy for
        // league 1, and no date falls in it.
        desde.setText(previous);
        filter.findViewById(R.id.btn_aplicar).performClick();
        settle();
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertNotNull(request("fechasfotos/getPorIdLigaFiltrado {\"id\": \"1\", \"fecha_inicio\": \"" + today
                + "\", \"fecha_fin\": \"" + today + "\"}"));
        assertEquals(0, list.getAdapter().getCount());
        // After a pause and resume the list still shows the filtered result, not the full one.
        drawer.pause().resume();
        settle();
        assertEquals("the filter stays after a pause", 0, list.getAdapter().getCount());

        shadowOf(act).clickMenuItem(R.id.options_filtrar);
        settle();
        // Clearing the filter brings back all three dates.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_limpiar).performClick();
        settle();
        assertEquals(3, list.getAdapter().getCount());
    }

    /** A drag from one x through the others, one move event each, lifted at the last. */
    private static void swipe(View view, float from, float... to) {
        // All events share one down time, with the moves 10 ms later and the lift at 20 ms. y
        // stays at 100, so only the horizontal distance changes.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
        for (float x : to) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, to[to.length - 1], 100, 0));
    }

    @Test
    public void pagedGridFullScreenSwipeAndBack() throws Exception {
        MainDrawerActivity act = drawer("fotos");
        ListView list = act.findViewById(R.id.fechasfotos_lista);
        // The second row, at index 1, holds the date whose id is 2.
        row(list, 1).findViewById(R.id.fechafoto).performClick();
        Intent intent = started();
        assertEquals(2, intent.getIntExtra("id_fecha", 0));

        // The recorded intent is used to build FotosActivity, since starting an activity here only
        // records it.
        ActivityController<FotosActivity> controller = Robolectric.buildActivity(FotosActivity.class, intent).setup();
        FotosActivity fotos = controller.get();
        settle();
        RecyclerView grid = fotos.findViewById(R.id.fotos_recycler);
        // The first page holds 10 photos, and no second page is asked for before scrolling.
        assertEquals(10, grid.getAdapter().getItemCount());
        assertNull(request("\"nro_pagina\": \"2\"", 10));
        // Each long scroll reaches the last row and asks for the next page. Pages of 10, 10 and 3
        // give the 23 asserted below.
        for (int page = 2; page <= 3; page++) {
            grid.scrollBy(0, 100000);
            settle();
            assertNotNull(request("\"nro_pagina\": \"" + page + "\""));
        }
        assertEquals(23, grid.getAdapter().getItemCount());
        // A further scroll asks for no fourth page.
        grid.scrollBy(0, 100000);
        settle();
        assertNull("after the last page nothing more is asked", request("\"nro_pagina\": \"4\"", 10));

        grid.scrollToPosition(0);
        settle();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv_foto).performClick();
        settle();
        Fragment full = fotos.getSupportFragmentManager().findFragmentByTag("fotos_fullscreen");
        Field shown = FotosFullscreenFragment.class.getDeclaredField("num_url_actual");
        shown.setAccessible(true);
        // The full-screen fragment receives every loaded URL, all 23, not just the current page.
        assertEquals(23, full.getArguments().getStringArray("urls_imagen").length);
        // Dragging right from 100 to 600 moves back, and at index 0 there is nothing before it.
        // Dragging left from 600 to 100 moves forward to 1.
        swipe(fotos.findViewById(R.id.imv_foto), 100, 600);
        assertEquals("no photo before the first", 0, shown.getInt(full));
        swipe(fotos.findViewById(R.id.imv_foto), 600, 100);
        assertEquals(1, shown.getInt(full));
        swipe(fotos.findViewById(R.id.imv_foto), 100, 600);
        assertEquals(0, shown.getInt(full));
        // Four moves of 50 px each, 200 px in all, leave the photo unchanged.
        swipe(fotos.findViewById(R.id.imv_foto), 600, 550, 500, 450, 400);
        assertEquals("a short slow drag keeps the photo", 0, shown.getInt(full));

        // Back from full screen returns to the gallery fragment, and Up starts the drawer with the
        // "fotos" extra.
        fotos.onBackPressed();
        settle();
        assertNotNull(fotos.getSupportFragmentManager().findFragmentByTag("fotos_galeria"));
        fotos.onSupportNavigateUp();
        Intent up = started();
        assertEquals(MainDrawerActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("fotos", up.getStringExtra("fragment"));

        // After recreation exactly one fragment is tagged fotos_galeria, so restoring the screen
        // must not add a second gallery.
        controller.recreate();
        settle();
        int galleries = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if ("fotos_galeria".equals(f.getTag())) galleries++;
        }
        assertEquals("a recreated screen keeps one gallery", 1, galleries);
    }
}
