/*
 * Shows the list of draws for the user name stored in the "user_futboleros" preferences.
 * obtener_datos starts one HTTP_Futboleros request that carries a ProgressDialog, and the dialog's
 * dismiss listener turns the "sorteos" result into the list adapter. Data is fetched in
 * onActivityCreated, on each swipe-to-refresh, and on resume after a pause.
 */
package com.obrevia.futboleros.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrevia.futboleros.Adapters.SorteoListAdapter;
import com.obrevia.futboleros.Objetos.Sorteo;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.ArrayList;
import java.util.Hashtable;

public class SorteosFragment extends Fragment {


    ListView lista_sorteos;
    FragmentActivity act;
    private HTTP_Futboleros http_handler;
    /**
     * Set by onPause; onResume refetches only when it is true, so the first resume does not repeat
     * the fetch made in onActivityCreated.
     */
    boolean paused = false;

    /**
     * Any menu item toggles the left navigation drawer, and then the default handling still runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DrawerLayout drawer = act.findViewById(R.id.drawer);

        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            drawer.openDrawer(Gravity.LEFT);
        }

        return super.onOptionsItemSelected(item);
    }

    public SorteosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_sorteos, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act = getActivity();
        act.setTitle("Sorteos");

        // Views are looked up through the activity, so these ids must be unique within its whole
        // layout.
        lista_sorteos = act.findViewById(R.id.sorteos_lista);
        lista_sorteos.setEmptyView(act.findViewById(R.id.empty));

        // The swipe spinner stops right after the fetch starts; the ProgressDialog shows progress
        // instead.
        final SwipeRefreshLayout swipe_refresh = act.findViewById(R.id.swiperefresh);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                               @Override


                                               public void onRefresh() {
                                                   obtener_datos();
                                                   swipe_refresh.setRefreshing(false);
                                               }
                                           }
        );
        obtener_datos();

    }

    @Override
    public void onResume() {
        super.onResume();
        if ((act != null)&&(paused)){
            obtener_datos();
            paused = false;
        }
        // A new FirebaseRemote is asked to update on every resume, whether or not a refetch
        // happened.
        FirebaseRemote firebaseRemote = new FirebaseRemote();
        firebaseRemote.actualizarDatosFirebaseRemote();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * The user name is null when none is stored and is passed to the request as it is.
     */
    public void obtener_datos(){
        SharedPreferences preferences = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
        String username = preferences.getString("username", null);

        ProgressDialog progressDialog = new ProgressDialog(act);
        progressDialog.setMessage("Obteniendo sorteos...");
        progressDialog.show();
        // Rendering happens when the dialog is dismissed and reads from http_handler, which is
        // assigned below before the request is executed.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sorteos_recibidos();
            }
        });

        http_handler = new HTTP_Futboleros(act, progressDialog);
        http_handler.getSorteos_noex(username);
        http_handler.nombre = "sorteos";

        http_handler.execute();
    }


    /**
     * Needs a "sorteos" result with mensaje "Ok" and a datos table keyed 0, 1, 2 and so on; any
     * other result returns early and keeps the current adapter.
     */
    private void sorteos_recibidos(){
        final ArrayList<Sorteo> sorteos = new ArrayList<>();
        Hashtable<String, Object> resultados = (Hashtable<String, Object>) http_handler.getResultados_totales().get("sorteos");

        if (resultados== null){
            return;
        }
        if (resultados.isEmpty()){
            return;
        }
        if (!resultados.get("mensaje").equals("Ok")){
            return;
        }
        Hashtable<Integer, Object> datos = (Hashtable<Integer, Object>) resultados.get("datos");

        // Keys 0 to size-1 are read in order, and a key with no entry is skipped, so the list
        // keeps the key order of the entries found.
        for (int i = 0; i < datos.size(); i++) {
            if (datos.get(i) == null){
                continue;
            }
            Hashtable<String, Object> datos_item = (Hashtable<String, Object>) datos.get(i);
            String fecha = (String) datos_item.get("fecha");
            String titulo = (String) datos_item.get("titulo");
            String descripcion = (String) datos_item.get("descripcion");
            String ganadores = (String) datos_item.get("ganadores");
            String imagen = (String) datos_item.get("url_imagen");

            sorteos.add(new Sorteo(fecha, titulo, descripcion, ganadores, imagen));
        }

        // With no draws the adapter is removed, so the empty view shows.
        if (sorteos.size() == 0){
            lista_sorteos.setAdapter(null);
            return;
        }

        // A new adapter replaces the old one on each successful fetch.
        SorteoListAdapter adapter = new SorteoListAdapter(act, sorteos);
        lista_sorteos.setAdapter(adapter);

    }
}
