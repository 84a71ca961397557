/*
 * Lists the user's notifications, fetched through HTTP_Futboleros with the username stored in
 * shared preferences. obtener_datos starts the request with a progress dialog whose dismiss
 * listener calls notificaciones_recibidos. That method turns the response into Notificacion
 * objects and sets a new adapter on the list. Data is requested when the activity is created, on
 * pull-to-refresh, and on each resume that follows a pause; every resume also triggers a Firebase
 * remote data update.
 */
package com.obrevia.futboleros.Fragments;

import android.app.ProgressDialog;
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

import com.obrevia.futboleros.Adapters.NotificacionListAdapter;
import com.obrevia.futboleros.Objetos.Notificacion;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.ArrayList;
import java.util.Hashtable;

public class NotificacionesFragment extends Fragment {

    FragmentActivity act;
    private HTTP_Futboleros http_handler;
    ListView lista_notificaciones;
    /**
     * Set in onPause and checked in onResume, so coming back to the screen reloads, while the
     * first resume after creation does not repeat the load made in onActivityCreated.
     */
    boolean paused = false;

    public NotificacionesFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every selected item toggles the left drawer; no item id is checked.
        DrawerLayout mDrawerLayout= (DrawerLayout) act.findViewById(R.id.drawer);
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_notificaciones, container, false);
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        act = this.getActivity();
        act.setTitle("Notificaciones");

        lista_notificaciones = (ListView) act.findViewById(R.id.notificaciones_lista);
        // The ListView shows empty2 while it has no adapter or an empty one.
        lista_notificaciones.setEmptyView(act.findViewById(R.id.empty2));

        final SwipeRefreshLayout swipe_refresh = (SwipeRefreshLayout) act.findViewById(R.id.swiperefresh);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                obtener_datos();
                // The swipe spinner is stopped right away; progress is shown instead by the dialog
                // obtener_datos opens.
                swipe_refresh.setRefreshing(false);
            }
        });

        obtener_datos();

    }
    @Override
    public void onResume(){
        super.onResume();
        // act is null until onActivityCreated has run, so no reload is attempted before the views
        // have been found.
        if (act != null){
            if(paused){
                obtener_datos();
                paused = false;
            }
        }
        FirebaseRemote firebaseRemote = new FirebaseRemote();
        firebaseRemote.actualizarDatosFirebaseRemote();

    }

    @Override
    public void onPause(){
        super.onPause();
        paused = true;
    }

    public void obtener_datos(){

        final SharedPreferences userPreferences = act.getSharedPreferences("user_futboleros", act.MODE_PRIVATE);
        // A missing username is passed on to the request as null.
        final String username = userPreferences.getString("username",null);

        ProgressDialog diag = new ProgressDialog(act);
        diag.setMessage("Obteniendo notificaciones...");
        diag.show();
        diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notificaciones_recibidos();
            }
        });

        http_handler = new HTTP_Futboleros(act,diag);
        http_handler.getNotificaciones_noex(username);
        // nombre matches the "notificaciones" key read back in notificaciones_recibidos.
        http_handler.nombre = "notificaciones";
        http_handler.execute();

    }

    private void notificaciones_recibidos(){

        ArrayList<Notificacion> notificacion_obj_arrayList = new ArrayList<Notificacion>();

        Hashtable resultados = (Hashtable) http_handler.getResultados_totales().get("notificaciones");

        if(resultados == null){
            return;
        }
        if(resultados.isEmpty()){
            return;
        }

        Object mensaje = resultados.get("mensaje");

        if (!mensaje.equals("Ok")){
            return;
        }

        // datos is read by Integer keys 0..size-1, so notifications keep the server's order.
        Hashtable datos = (Hashtable) resultados.get("datos");
        for (int i = 0; i < datos.size(); i++){

            Hashtable datos_h = (Hashtable) datos.get(i);
            // Indices with no entry are skipped instead of producing a Notificacion.
            if (datos.get(i) == null){continue;}

            String titulo = (String) datos_h.get("titulo");
            String mensaje2 = (String) datos_h.get("mensaje");
            String fecha = (String) datos_h.get("fecha");
            String url_imagen = (String) datos_h.get("url_imagen");

            notificacion_obj_arrayList.add(new Notificacion(titulo,mensaje2,fecha,url_imagen));

        }
        // With no notifications the current adapter is kept, so a refresh that returns nothing
        // leaves the earlier list, or the empty view, on screen.
        if (notificacion_obj_arrayList.size() == 0){return;}
        NotificacionListAdapter adapter = new NotificacionListAdapter(act, notificacion_obj_arrayList);

        // A new adapter replaces the previous one on each load, so rows are not duplicated across
        // refreshes.
        lista_notificaciones.setAdapter(adapter);

    }

}
