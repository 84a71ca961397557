/*
 * Builds a standings table for the category id stored in shared preferences. obtener_datos
 * requests the data through HTTP_Futboleros behind a progress dialog. When the dialog is
 * dismissed, posiciones_regulares_recibidos converts each returned row into a Posicion and
 * inflates one row view per entry into ll_posiciones. It alternates background colours and hides a
 * row's zone header when the zone repeats. Rows are only appended, so onResume clears the
 * container before reloading after a pause; every resume also triggers a Firebase remote data
 * update.
 */
package com.obrevia.futboleros.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevia.futboleros.Objetos.Posicion;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.ArrayList;
import java.util.Hashtable;

public class PosicionesFragment extends Fragment {

    FragmentActivity act;

    private HTTP_Futboleros http_handler;
    LinearLayout ll_posiciones;

    /**
     * Set by onPause; onResume reloads only when it is true, so the first resume after
     * onActivityCreated does not load twice.
     */
    boolean paused = false;

    public PosicionesFragment() {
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
        View v = inflater.inflate(R.layout.fragment_posiciones, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        act = this.getActivity();
        act.setTitle("Posiciones");

        ll_posiciones = (LinearLayout) act.findViewById(R.id.ll_posiciones_regulares);

        obtener_datos();

    }

    @Override
    public void onResume(){
        super.onResume();
        if (act != null){
            if(paused){
                // The container is emptied first because posiciones_regulares_recibidos only adds
                // views.
                ll_posiciones.removeAllViews();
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
        // id_categoria defaults to 0 when it is not stored, and that 0 is sent as the category.
        final int id_category = userPreferences.getInt("id_categoria", 0);

        ProgressDialog diag = new ProgressDialog(act);
        diag.setMessage("Obteniendo posiciones...");
        diag.show();
        diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                posiciones_regulares_recibidos();
            }
        });

        http_handler = new HTTP_Futboleros(act,diag);
        http_handler.getPosicionesRegularesVigentesDeCategoria_noex(String.valueOf(id_category));
        // nombre matches the "posiciones" key read back in posiciones_regulares_recibidos.
        http_handler.nombre = "posiciones";
        http_handler.execute();

    }

    private void posiciones_regulares_recibidos(){

        ArrayList<Posicion> posicion_obj_arrayList = new ArrayList<Posicion>();

        Hashtable resultados = (Hashtable) http_handler.getResultados_totales().get("posiciones");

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

        Hashtable datos = (Hashtable) resultados.get("datos");

        // datos is read by Integer keys 0..size-1, so rows keep the server's order; String.valueOf
        // turns a missing field into the text "null" rather than throwing.
        for (int i = 0; i < datos.size(); i++){

            Hashtable datos_h = (Hashtable) datos.get(i);

            String etapa = String.valueOf(datos_h.get("instancia"));
            String zona = String.valueOf(datos_h.get("zona"));
            String pos = String.valueOf(datos_h.get("posicion"));
            String equipo = String.valueOf(datos_h.get("equipo"));
            String pg = String.valueOf(datos_h.get("ganados"));
            String pp = String.valueOf(datos_h.get("perdidos"));
            String gf = String.valueOf(datos_h.get("goles_a_favor"));
            String gc = String.valueOf(datos_h.get("goles_en_contra"));
            String pe = String.valueOf(datos_h.get("empatados"));
            String pj = String.valueOf(datos_h.get("jugados"));
            String pts =  String.valueOf(datos_h.get("puntos"));

            // The constructor takes jugados right after equipo, then ganados, empatados and
            // perdidos, which is not the order the fields are read above.
            posicion_obj_arrayList.add(i, new Posicion(etapa,zona,pos,equipo,pj,pg,pe,pp,gf,gc,pts));

        }

        // An empty result leaves the container as it is.
        if (posicion_obj_arrayList.size() == 0){return;}

        for (int i = 0; i < posicion_obj_arrayList.size(); i++){

            // Inflating with a null parent ignores the row layout's own root layout params;
            // addView then gives the row the container's defaults before its fields are filled.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_posiciones_regulares, null);
            ll_posiciones.addView(v);

            TextView etapa = (TextView)v.findViewById(R.id.etapa);
            TextView zona = (TextView)v.findViewById(R.id.zona);
            TextView pos = (TextView)v.findViewById(R.id.pos);
            TextView equipo = (TextView)v.findViewById(R.id.equipo);
            TextView pj = (TextView)v.findViewById(R.id.pj);
            TextView pg = (TextView)v.findViewById(R.id.pg);
            TextView pe = (TextView)v.findViewById(R.id.pe);
            TextView pp = (TextView)v.findViewById(R.id.pp);
            TextView gf = (TextView)v.findViewById(R.id.gf);
            TextView gc = (TextView)v.findViewById(R.id.gc);
            TextView pts = (TextView)v.findViewById(R.id.pts);

            Posicion posicion = posicion_obj_arrayList.get(i);

            etapa.setText(posicion.getInstancia());
            zona.setText(posicion.getZona());
            pos.setText(posicion.getPos());
            equipo.setText(posicion.getEquipo());
            pj.setText(posicion.getPj());
            pg.setText(posicion.getPg());
            pe.setText(posicion.getPe());
            pp.setText(posicion.getPp());
            gf.setText(posicion.getGf());
            gc.setText(posicion.getGc());
            pts.setText(posicion.getPts());

            //Alternar el color de fondo de las líneas:
            if (i % 2 == 0){
                v.setBackgroundResource(R.color.colorPrimaryDark);

            } else {
                v.setBackgroundResource(R.color.colorPrimary);
            }

            //Mostrar u ocultar el encabezado si el nombre de la zona cambia:
            LinearLayout zonaEncabezado = (LinearLayout)v.findViewById(R.id.cabecera);
            // Row 0 keeps the header visibility set in its layout; each later row compares its
            // zone text with the previous row's, e.g. zones A, A, B hide the header on row 1 and
            // show it on row 2.
            if (i != 0){

                Posicion posicionAnterior = posicion_obj_arrayList.get(i - 1);

                if(posicion.getZona().equals(posicionAnterior.getZona())){
                    zonaEncabezado.setVisibility(View.GONE);
                } else {
                    zonaEncabezado.setVisibility(View.VISIBLE);
                }

            }

        }

    }

}
