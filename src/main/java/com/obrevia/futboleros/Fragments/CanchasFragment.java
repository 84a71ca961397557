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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrevia.futboleros.Adapters.CanchaListAdapter;
import com.obrevia.futboleros.Objetos.Cancha;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Shows the fields of the league stored in the "user_futboleros" preferences, together with the
 * team crest and the footer image.
 */
public class CanchasFragment extends Fragment {

    FragmentActivity act;
    boolean paused = false;
    ImageView imv_footer;
    private HTTP_Futboleros http_handler;

    // Definir Views
    ListView lista_canchas;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activar Drawer
        DrawerLayout mDrawerLayout=(DrawerLayout) act.findViewById(R.id.drawer);
        if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // cerrarlo
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
        // The Fragment default returns false, so the event still reaches other handlers after the
        // drawer toggle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_canchas, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act = getActivity();

        // Title
        act.setTitle("Canchas");

        // Obtener lista de canchas
        lista_canchas = (ListView) act.findViewById(R.id.canchas_lista);

        // Que hacer con la lista cuando es vacia (empty=vacio)
        lista_canchas.setEmptyView(act.findViewById(R.id.empty));

        // Setear footer
        imv_footer = (ImageView) act.findViewById(R.id.imv_footer);

        // Obtener datos desde shared preferences
        SharedPreferences sp = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
        // Missing keys give null, which TextView.setText shows as empty text.
        String categoria = sp.getString("categoria", null);
        String liga = sp.getString("liga", null);

        // obtener views
        TextView txt_categoria = (TextView) act.findViewById(R.id.txt_categoria);
        TextView txt_liga = (TextView) act.findViewById(R.id.txt_liga);

        txt_categoria.setText(categoria);
        txt_liga.setText(liga);

        // Obtener swipe refresh layout
        final SwipeRefreshLayout swipe_refresh = (SwipeRefreshLayout) act.findViewById(R.id.swiperefresh);
        swipe_refresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Si se barrio hacia abajo se llama a la funcion que obtiene los datos
                        obtener_datos();
                        // The refresh indicator is cleared at once. The progress dialog shows the
                        // loading state, while the requests continue in the background.
                        swipe_refresh.setRefreshing(false);
                    }
                }
        );

        // Obtener datos desde web
        obtener_datos();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Si se volvio de otro fragment fyh los datos deben actualizarse
        if(act!=null && paused){
            // updating the information
            obtener_datos();

            // Seteo a falso
            paused=false;
        }

        // Actualizar datos de firebase remote
        final FirebaseRemote fbr = new FirebaseRemote();
        fbr.actualizarDatosFirebaseRemote();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused=true;
    }

    public void obtener_datos(){
        // Obtengo datos desde API
        // Obtengo listado de canchas asociado a una liga
        SharedPreferences sp = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
        // Default 0 when nothing is stored, and it is then sent as "0".
        int id_liga = sp.getInt("id_liga", 0);
        int id_equipo = sp.getInt("id_equipo", 0);

        // Only footer_handler holds the dialog. The three readers in onDismiss need the dismissal
        // to come after the whole chain has finished.
        ProgressDialog pDialog = new ProgressDialog(act);
        pDialog.setMessage("Obteniendo canchas...");
        pDialog.show();

        // Al cerrarse el dialogo, codigo a seguir
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Se obtuvo el equipo
                equipo_recibido();

                // Cargo en la lista las canchas obtenidas
                canchas_recibidas();

                // Footer recibido
                footer_recibido();
            }
        });

        // Obtener footer
        HTTP_Futboleros footer_handler = new HTTP_Futboleros(act, pDialog);
        footer_handler.getFooter_noex();
        footer_handler.nombre = "footer";

        // Obtengo el equipo
        HTTP_Futboleros http_handler_equipo = new HTTP_Futboleros(act);
        http_handler_equipo.getEquipo_noex(String.valueOf(id_equipo));
        http_handler_equipo.nombre = "equipo";

        // Obtener canchas de liga
        http_handler = new HTTP_Futboleros(act);
        http_handler.getCanchasDeLiga_noex(String.valueOf(id_liga));
        http_handler.nombre = "canchas";

        // Siguientes request
        footer_handler.nextRequest = http_handler_equipo;
        // Order of execution: footer, then team, then fields.
        http_handler_equipo.nextRequest = http_handler;

        // Ejecutar
        footer_handler.execute();
    }

    /**
     * Builds the list from the "canchas" entry. It returns early, leaving the current adapter in
     * place, when the response is missing, not "Ok", or has no items.
     */
    private void canchas_recibidas(){
        // Lista de canchas
        ArrayList<Cancha> lista = new ArrayList<>();

        //Cargo la respuesta del WebService
        Hashtable ht_resp= http_handler.getResultados_totales();
        ht_resp =  (Hashtable)ht_resp.get("canchas");

        if (ht_resp==null) return;
        if (ht_resp.isEmpty()) return; //Si no hay resultados no sigue ejecutando
        if (!ht_resp.get("mensaje").equals("Ok")) return; //Si no es Ok no continua

        //Si es ok, comienzo a recorrerlo para cargar la informacion de la lista
        //me traigo los datos
        Hashtable ht_datos= (Hashtable)ht_resp.get("datos");

        // Todavia no llene la lista
        for(int i=0;ht_datos!=null && i<ht_datos.size();i++){

            //me traigo los datos desde el WebService
            Hashtable ht_fila =(Hashtable)ht_datos.get(i);
            String nombre =(String)ht_fila.get("nombre");
            // The address shown comes from the "geolocalizacion" field.
            String direccion = (String)ht_fila.get("geolocalizacion");

            //creo un nuevo objeto cancha con los datos correspondientes
            final Cancha cancha = new Cancha(nombre, direccion);

            lista.add(i, cancha);
        }
        // With no fields the previous adapter stays. The empty view shows only while no adapter,
        // or an empty one, is set.
        if(lista.size()==0) {
            return;
        }

        // Crear Custom Adapter
        CanchaListAdapter adapter = new CanchaListAdapter(act, lista);
        lista_canchas.setAdapter(adapter);
    }


    private void footer_recibido(){

        Hashtable ht_resp= http_handler.getResultados_totales();
        ht_resp =  (Hashtable)ht_resp.get("footer");

        if (ht_resp==null) {
            imv_footer.setVisibility(View.GONE);
            return;
        }
        if (ht_resp.isEmpty()) {
            imv_footer.setVisibility(View.GONE);
            return;
        }
        if (!ht_resp.get("mensaje").equals("Ok")) {
            imv_footer.setVisibility(View.GONE);
            return;
        }


        Hashtable ht_datos= (Hashtable)ht_resp.get("datos");
        if (ht_datos == null) {
            imv_footer.setVisibility(View.GONE);
            return;
        }
        if (ht_datos.size() == 0) {
            imv_footer.setVisibility(View.GONE);
            return;
        }

        // Only the first footer entry is used.
        Hashtable ht=(Hashtable)ht_datos.get(0);
        String url_imagen = (String)ht.get("url_imagen");
        String url_externo = "";
        // A cast failure leaves url_externo as "". A missing key gives null.
        try {
            url_externo = (String)ht.get("url_externo");
        } catch (Exception e) {
        }

        // Copia final para usar en el listener
        final String url_externo_final = url_externo;

        imv_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the web
                View fragment = act.findViewById(R.id.fragment_webview);
                WebView webview = (WebView) act.findViewById(R.id.webview);

                fragment.setVisibility(View.VISIBLE);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.setWebViewClient(new WebViewClient());
                webview.loadUrl(url_externo_final);

                Toast.makeText(act,"Cargando página web. Espere",Toast.LENGTH_SHORT).show();
            }
        });

        // Nothing is drawn while loading, on failure, or for a null url.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(null)
                .error(null)
                .fallback(null)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(act).load(url_imagen).apply(requestOptions).into(imv_footer);
    }

    /**
     * Loads the crest of the stored team from the first "equipo" entry. It leaves imv_logo
     * unchanged on any failed check.
     */
    private void equipo_recibido() {

        //Cargo la respuesta del WebService
        Hashtable ht_resp= http_handler.getResultados_totales();
        ht_resp =  (Hashtable)ht_resp.get("equipo");

        if (ht_resp==null) return;
        if (ht_resp.isEmpty()) return; //Si no hay resultados no sigue ejecutando
        if (!ht_resp.get("mensaje").equals("Ok")) return; //Si no es Ok no continua

        //Si es ok, comienzo a recorrerlo para cargar la informacion
        Hashtable ht_datos= (Hashtable)ht_resp.get("datos");

        if (ht_datos == null) return;
        if (ht_datos.size() == 0) return;

        Hashtable ht_fila =(Hashtable)ht_datos.get(0);

        // Introducir imagen de equipo seleccionado
        // Evitar error
        try {
            final String url_imagen =(String)ht_fila.get("url_imagen");

            // Obtengo el imageView
            ImageView equipoView = (ImageView) act.findViewById(R.id.imv_logo);
            // libreria glide

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.escudo1_prueba)
                    .error(R.drawable.escudo1_prueba)
                    .fallback(R.drawable.escudo1_prueba)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(act).load(url_imagen).apply(requestOptions).into(equipoView);
        } catch (Exception e) {
        }
    }
}
