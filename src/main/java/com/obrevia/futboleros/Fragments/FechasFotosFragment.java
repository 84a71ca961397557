/*
 * Shows the list of photo dates for the user's league and lets the user narrow it to a date range
 * chosen in a dialog. Every load, whether from obtener_datos or a confirmed filter, opens a
 * ProgressDialog and runs an HTTP_Futboleros request. When that dialog is dismissed,
 * fechasfotos_recibidos reads the response from the same handler and rebuilds the list adapter.
 * The filter fields persist across calls, so swipe refresh and resume repeat the filtered query
 * while a filter is active. onActivityCreated must run before any load, because it sets act and
 * classGenerica.
 */
package com.obrevia.futboleros.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrevia.futboleros.Adapters.FechaFotoListAdapter;
import com.obrevia.futboleros.Objetos.FechaFoto;
import com.obrevia.futboleros.Otros.ClassGenerica;
import com.obrevia.futboleros.Otros.DialogFechasFotosFiltro;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class FechasFotosFragment extends Fragment implements DialogFechasFotosFiltro.DialogFechasFotosFiltroListener{
    /**
     * Set in onActivityCreated and null before it, which is what onResume checks.
     */
    FragmentActivity act;

    ListView lista_fechasfotos;

    /**
     * Both null until the filter dialog is first opened, and reset to null when the filter is
     * cleared.
     */
    private Date filtroFechaDesde, filtroFechaHasta;
    /**
     * While true, obtener_datos repeats the filtered request instead of the plain one.
     */
    private boolean filtroActivo = false;

    /**
     * Set in onPause, so onResume reloads only after a real pause and not on the first resume
     * after creation.
     */
    boolean paused = false;

    /**
     * Replaced on every request; fechasfotos_recibidos reads results from whichever handler was
     * created last.
     */
    private HTTP_Futboleros http_handler;
    private ClassGenerica classGenerica;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_fechasfotos, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The filter item opens the dialog and consumes the event; any other item toggles the left
        // drawer.
        if (id == R.id.options_filtrar) {
            mostrarDialogFechasFotosFiltro();
            return true;
        }

        DrawerLayout mDrawerLayout = ((DrawerLayout) act.findViewById(R.id.drawer));

        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }

        return super.onOptionsItemSelected(item);
    }

    private void mostrarDialogFechasFotosFiltro() {
        // On the first open both ends default to the current moment, so the dialog starts with
        // today for both fields.
        if (filtroFechaDesde==null){
            filtroFechaDesde = Calendar.getInstance().getTime();
            filtroFechaHasta = Calendar.getInstance().getTime();
        }
        String fechadesde_string = classGenerica.convertirFechaInvertidaDateAString(filtroFechaDesde);
        String fechahasta_string = classGenerica.convertirFechaInvertidaDateAString(filtroFechaHasta);
        DialogFechasFotosFiltro filtro = new DialogFechasFotosFiltro();

        Bundle bundle = new Bundle();
        bundle.putString("PREVIO_FECHADESDE", fechadesde_string);
        bundle.putString("PREVIO_FECHAHASTA", fechahasta_string);
        filtro.setArguments(bundle);
        // Makes this fragment the dialog's target with request code 1, which lets the dialog reach
        // the listener methods of this class.
        filtro.setTargetFragment(FechasFotosFragment.this, 1);
        String fragment = "DialogFechasFotosFiltroListener";
        // The tag lookup stops a second dialog from being stacked if one is already showing, for
        // example after a double tap.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(fragment) == null) {
            filtro.show(getActivity().getSupportFragmentManager().beginTransaction(), fragment);
        }
    }

    public FechasFotosFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the filter item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fechas_fotos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act = getActivity();
        classGenerica = new ClassGenerica();
        act.setTitle("Fotos");

        lista_fechasfotos = (ListView) act.findViewById(R.id.fechasfotos_lista);
        // The empty view appears whenever the list has no rows, including before the first adapter
        // is set.
        lista_fechasfotos.setEmptyView(act.findViewById(R.id.empty));

        SwipeRefreshLayout swipe_refresh = (SwipeRefreshLayout) act.findViewById(R.id.swiperefresh);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                obtener_datos();
                // The spinner stops at once; the ProgressDialog opened by obtener_datos shows the
                // load instead.
                swipe_refresh.setRefreshing(false);
            }
        });

        obtener_datos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // act is null until onActivityCreated has run, so no load is attempted before the views
        // exist.
        if (act != null) {
            if (paused) {
                obtener_datos();
                paused = false;
            }
        }
        FirebaseRemote firebaseRemote = new FirebaseRemote();
        firebaseRemote.actualizarDatosFirebaseRemote();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /*LISTENERS*/

    @Override
    public void onDialogFechasFotosFiltroPositiveClick(final DialogFragment df, Date fechadesde, Date fechahasta) {
        //CON FILTRO
        filtroActivo = true;
        // df is not used here, and obtener_datos passes null for it when it reapplies a stored
        // filter.
        filtroFechaDesde = fechadesde;
        filtroFechaHasta = fechahasta;

        // Day, month and four-digit year joined by dashes, with two digits each for day and month.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        // getTime yields epoch milliseconds, and DateFormat.format accepts that Number as well as
        // a Date.
        String desde = dateFormat.format(filtroFechaDesde.getTime());
        String hasta = dateFormat.format(filtroFechaHasta.getTime());

        SharedPreferences user_futboleros = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
        // A missing league id becomes 0.
        Integer id_liga = user_futboleros.getInt("id_liga", 0);

        final ProgressDialog progressDialog = new ProgressDialog(act);

        progressDialog.setMessage("Obteniendo fechas...");
        progressDialog.show();
        // The list is built only in this dismiss callback, so the results are read once the
        // progress dialog closes.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fechasfotos_recibidos();
            }
        });

        http_handler = new HTTP_Futboleros(act, progressDialog);
        http_handler.getFechasFotosFiltrado_noex(id_liga.toString(), desde, hasta);
        // The same key that fechasfotos_recibidos looks up in the result map.
        http_handler.nombre = "fechasfotos";

        http_handler.execute();
    }

    @Override
    public void onDialogFechasFotosFiltroNegativeClick(DialogFragment df) {
        // Clearing the filter also resets the dates, so the next dialog open defaults to today
        // again.
        filtroActivo = false;
        filtroFechaDesde = null;
        filtroFechaHasta = null;
        obtener_datos();

    }

    /*MY METHODS*/

    public void obtener_datos(){
        // A refresh or a reload keeps the date filter that is in use.
        if (filtroActivo) {
            // Reuses the positive-click path with the stored dates, so filtered and plain loads
            // share one request path.
            onDialogFechasFotosFiltroPositiveClick(null, filtroFechaDesde, filtroFechaHasta);
            return;
        }
        SharedPreferences user_futboleros = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
        Integer id_liga = user_futboleros.getInt("id_liga", 0);

        final ProgressDialog progressDialog = new ProgressDialog(act);

        progressDialog.setMessage("Obteniendo fechas...");
        progressDialog.show();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fechasfotos_recibidos();
            }
        });

        http_handler = new HTTP_Futboleros(act, progressDialog);
        http_handler.getFechasFotos_noex(id_liga.toString());
        http_handler.nombre = "fechasfotos";

        http_handler.execute();

    }

    //RESULTADOS PEDIDOS A ACTIVITY CUANDO TERMINEN
    private void fechasfotos_recibidos(){
        ArrayList<FechaFoto> fechasfotos_array = new ArrayList<>();

        // On a null table, an empty table or a mensaje other than "Ok", the method returns and the
        // previous adapter stays in place.
        Hashtable fechasfotos_table = (Hashtable) http_handler.getResultados_totales().get("fechasfotos");

        if(fechasfotos_table == null){
            return;
        }
        if(fechasfotos_table.isEmpty()){
            return;
        }
        if(!fechasfotos_table.get("mensaje").equals("Ok")){
            return;
        }

        Hashtable fechasfotos_datos = (Hashtable) fechasfotos_table.get("datos");

        // Rows are looked up by Integer keys from 0 to size minus 1, and any index with no entry
        // is skipped.
        for (int i = 0; i<fechasfotos_datos.size(); i++){
            if (fechasfotos_datos.get(i) != null) {
                Hashtable resultados_fila = (Hashtable) fechasfotos_datos.get(i);

                String fecha_db = (String) resultados_fila.get("fecha");
                Integer id = (Integer) resultados_fila.get("id");
                String url_imagen= (String) resultados_fila.get("url_imagen");

                FechaFoto fechaFoto = new FechaFoto(id, fecha_db, url_imagen);

                fechasfotos_array.add(fechaFoto);
            }
        }

        // A new adapter replaces the old one on every successful load.
        FechaFotoListAdapter fechaFotoListAdapter = new FechaFotoListAdapter(act, fechasfotos_array);
        lista_fechasfotos.setAdapter(fechaFotoListAdapter);

    }
}
