package com.obrevia.futboleros.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrevia.futboleros.Objetos.Categoria;
import com.obrevia.futboleros.Objetos.Equipo;
import com.obrevia.futboleros.Objetos.Liga;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Search screen with three chained spinners: league, then category, then team. Each level is
 * filled only after the previous one has a real choice. The search button opens FixturesFragment
 * for the chosen team.
 */
public class BuscarEquipoFragment extends Fragment {

    FragmentActivity act;
    boolean paused = false;
    ImageView imv_footer;

    private HTTP_Futboleros http_handler;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activar Drawer
        DrawerLayout mDrawerLayout=(DrawerLayout) act.findViewById(R.id.drawer);
        // Any menu item toggles the left drawer, whatever item was pressed.
        if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // cerrarlo
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
        // The result comes from the activity's handler, not from the Fragment default.
        return super.getActivity().onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buscar_equipo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act = getActivity();

        act.setTitle("Buscar Equipo");

        // Llamar al boton para buscar el equipo
        Button btt_buscar = (Button) act.findViewById(R.id.btt_buscar);
        imv_footer = (ImageView) act.findViewById(R.id.imv_footer);

        // Establecer Click Listeners

        // Buscar
        btt_buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // llamar al spinner de equipo
                Spinner spin_equipo = (Spinner) act.findViewById(R.id.spin_equipo);
                Spinner spin_liga = (Spinner) act.findViewById(R.id.spin_liga);

                // Ver que un item este seleccionado y a la vista
                if (spin_equipo.getSelectedItem() == null || spin_equipo.getSelectedItemId() == 0
                        || act.findViewById(R.id.layout_equipo).getVisibility() == View.GONE) {
                    return;
                }

                // Establecer valores
                Integer id_equipo = ((Equipo) spin_equipo.getSelectedItem()).getId();
                // The league spinner has a selection here, because the team spinner is only filled
                // after a league with a non-zero id was picked.
                String liga = ((Liga) spin_liga.getSelectedItem()).getNombre();
                String equipo = ((Equipo) spin_equipo.getSelectedItem()).getNombre();

                // Establecer bundle
                Bundle bundle = new Bundle();
                // The team id travels as a String, not an int, under these three keys.
                bundle.putString("BUSCAR_EQUIPO_id_equipo", String.valueOf(id_equipo));
                bundle.putString("BUSCAR_EQUIPO_liga", liga);
                bundle.putString("BUSCAR_EQUIPO_equipo", equipo);

                // Establecer fragmento
                FixturesFragment fragment = new FixturesFragment();

                fragment.setArguments(bundle);

                // Inserto el fragmento
                FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction();
                // The transaction is not added to the back stack, so Back does not return to this
                // search screen.
                transaction.replace(R.id.content_layout, fragment);
                transaction.commit();
            }
        });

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
        // Makes the next onResume fetch again.
        paused=true;
    }

    /**
     * Chains two requests, footer then leagues, behind one progress dialog.
     */
    public void obtener_datos(){
        // Obtener footer y ligas; categorias y equipos se piden al seleccionar

        // Barra de progreso
        ProgressDialog pDialog = new ProgressDialog(act);
        pDialog.setMessage("Obteniendo Datos...");
        pDialog.show();

        // Al terminar la barra de progreso, ejecutar acciones
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Footer recibido
                footer_recibido();

                // Llenar el spinner de ligas
                llenar_ligas();
            }
        });

        // Obtener footer
        HTTP_Futboleros footer_handler = new HTTP_Futboleros(act, pDialog);
        footer_handler.getFooter_noex();
        // These nombre values are the keys that footer_recibido and llenar_ligas look up in
        // getResultados_totales().
        footer_handler.nombre = "footer";

        // Obtener ligas
        http_handler = new HTTP_Futboleros(act);
        http_handler.getLigasTodo_noex();
        http_handler.nombre = "ligas";

        // Siguientes request
        footer_handler.nextRequest = http_handler;

        // Ejecutar
        footer_handler.execute();
    }

    /**
     * Fills the league spinner from the "ligas" entry of the chained results. It returns without
     * touching the spinner when the entry is missing, empty, or its mensaje is not "Ok".
     */
    public void llenar_ligas(){
        // llenar el spinner de ligas
        final Spinner spinner_liga = (Spinner) act.findViewById(R.id.spin_liga);
        final LinearLayout layout_categoria = (LinearLayout) act.findViewById(R.id.layout_categoria);
        final LinearLayout layout_equipo = (LinearLayout) act.findViewById(R.id.layout_equipo);

        //Cargo la respuesta del WebService
        Hashtable ht_resp= http_handler.getResultados_totales();
        ht_resp =  (Hashtable)ht_resp.get("ligas");
        if (ht_resp==null) return;
        if (ht_resp.isEmpty()) return; //Si no hay resultados no sigue ejecutando
        if (!ht_resp.get("mensaje").equals("Ok")) return; //Si no es Ok no continua

        //Si es ok, comienzo a recorrerlo para cargar la informacion del spinner
        //me traigo los datos
        Hashtable ht_datos= (Hashtable)ht_resp.get("datos");
        ArrayList<Liga> list = new ArrayList<Liga>();

        //primer opcion para asegurar que no seleccione opcion por defecto
        list.add(0,new Liga(0,"Seleccionar"));

        for(int i=0;i<ht_datos.size();i++){
            Hashtable ht_fila =(Hashtable)ht_datos.get(i);
            Integer id = (Integer)ht_fila.get("id");
            String nombre =(String)ht_fila.get("nombre");
            final Liga liga = new Liga(id,nombre);
            //le paso el dato al adaptador de los spinner

            list.add(i+1,liga);

        }
        //Asignacion de cada View perteneciente a cada Spinner
        ArrayAdapter<Liga> spinnerArrayAdapter = new ArrayAdapter<Liga>(act,R.layout.item_spinner, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        spinner_liga.setAdapter(spinnerArrayAdapter);

        // Recibimos los datos para el spinner de ligas
        spinner_liga.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Liga entrada = (Liga) spinner_liga.getItemAtPosition(position);
                        Integer id_liga = entrada.getId();

                        // Una vez que recibo la entrada, puedo llenar el spinner de categorias
                        layout_categoria.setVisibility(View.GONE);
                        layout_equipo.setVisibility(View.GONE);

                        // Si no hay ningun elemento seleccionado no se continua la tarea
                        if (id_liga == 0) return;

                        // Si hay una seleccion, procedo a obtener las categorias de la liga
                        ProgressDialog pDialog = new ProgressDialog(act);
                        pDialog.setMessage("Obteniendo Datos...");
                        pDialog.show();

                        // Al cerrarse el dialogo, codigo a seguir
                        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Cargo en el spinner las categorias obtenidas
                                llenar_categorias();
                            }
                        });

                        // Obtengo la lista de categorias pertenecientes a la liga
                        http_handler = new HTTP_Futboleros(act, pDialog);
                        http_handler.getCategoriasDeLiga(id_liga.toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
    }

    /**
     * Fills the category spinner for the chosen league. The category row is shown only after the
     * response is "Ok".
     */
    public void llenar_categorias(){
        // llenar el spinner de las categorias
        final Spinner spinner_categoria = (Spinner) act.findViewById(R.id.spin_categoria);
        LinearLayout layout_categoria = (LinearLayout) act.findViewById(R.id.layout_categoria);
        final LinearLayout layout_equipo = (LinearLayout) act.findViewById(R.id.layout_equipo);

        //Cargo la respuesta del WebService
        Hashtable ht_resp= http_handler.getResultados();
        if (ht_resp==null) return;
        if (ht_resp.isEmpty()) return; //Si no hay resultados no sigue ejecutando
        if (!ht_resp.get("mensaje").equals("Ok")) return; //Si no es Ok no continua
        layout_categoria.setVisibility(View.VISIBLE);

        //Si es ok, comienzo a recorrerlo para cargar la informacion del spinner
        //me traigo los datos
        Hashtable ht_datos= (Hashtable)ht_resp.get("datos");
        ArrayList<Categoria> list = new ArrayList<Categoria>();

        //primer opcion para asegurar que no seleccione opcion por defecto
        list.add(0,new Categoria(0,"Seleccionar"));
        for(int i=0;i<ht_datos.size();i++){
            Hashtable ht_fila =(Hashtable)ht_datos.get(i);
            Integer id = (Integer)ht_fila.get("id");
            String nombre =(String)ht_fila.get("nombre");
            final Categoria categoria = new Categoria(id,nombre);
            //le paso el dato al adaptador de los spinner

            list.add(i+1,categoria);

        }
        //Asignacion de cada View perteneciente a cada Spinner
        ArrayAdapter<Categoria> spinnerArrayAdapter = new ArrayAdapter<Categoria>(act,R.layout.item_spinner, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);

        spinner_categoria.setAdapter(spinnerArrayAdapter);

        // Detectar selección de categoria
        spinner_categoria.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Categoria entrada = (Categoria) spinner_categoria.getItemAtPosition(position);
                        Integer id_categoria = entrada.getId();

                        // Una vez que recibo la entrada, puedo llenar el spinner de equipos
                        layout_equipo.setVisibility(View.GONE);

                        // Si no hay ningun elemento seleccionado no se continua la tarea
                        if (id_categoria == 0) return;

                        // Si hay una seleccion, procedo a obtener los equipos de la categoria
                        ProgressDialog pDialog = new ProgressDialog(act);
                        pDialog.setMessage("Obteniendo Datos...");
                        pDialog.show();

                        // Al cerrarse el dialogo, codigo a seguir
                        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Cargo en el spinner los equipos obtenidos
                                llenar_equipos();
                            }
                        });

                        // Obtengo la lista de equipos pertenecientes a la categoria
                        http_handler = new HTTP_Futboleros(act, pDialog);
                        http_handler.getEquiposDeCategoria(id_categoria.toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

    }

    /**
     * Fills the team spinner. It has no listener: the choice is read only when the search button
     * is pressed.
     */
    public void llenar_equipos(){
        // llenar el spinner de los equipos
        Spinner spinner_equipo = (Spinner) act.findViewById(R.id.spin_equipo);
        LinearLayout layout_equipo = (LinearLayout) act.findViewById(R.id.layout_equipo);

        //Cargo la respuesta del WebService
        Hashtable ht_resp= http_handler.getResultados();
        if (ht_resp==null) return;
        if (ht_resp.isEmpty()) return; //Si no hay resultados no sigue ejecutando
        if (!ht_resp.get("mensaje").equals("Ok")) return; //Si no es Ok no continua
        layout_equipo.setVisibility(View.VISIBLE);

        //Si es ok, comienzo a recorrerlo para cargar la informacion del spinner
        //me traigo los datos
        Hashtable ht_datos= (Hashtable)ht_resp.get("datos");
        ArrayList<Equipo> list = new ArrayList<Equipo>();

        //primer opcion para asegurar que no seleccione opcion por defecto
        list.add(0,new Equipo(0,"Seleccionar"));
        for(int i=0;i<ht_datos.size();i++){
            Hashtable ht_fila =(Hashtable)ht_datos.get(i);
            Integer id = (Integer)ht_fila.get("id");
            String nombre =(String)ht_fila.get("nombre");
            final Equipo equipo = new Equipo(id,nombre);
            //le paso el dato al adaptador de los spinner

            list.add(i+1,equipo);

        }
        //Asignacion de cada View perteneciente a cada Spinner
        ArrayAdapter<Equipo> spinnerArrayAdapter = new ArrayAdapter<Equipo>(act,R.layout.item_spinner, list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);

        spinner_equipo.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Every failure path hides the footer image: missing entry, empty entry, mensaje not "Ok", or
     * no datos. Only the first datos entry is used.
     */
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

        Hashtable ht=(Hashtable)ht_datos.get(0);
        String url_imagen = (String)ht.get("url_imagen");
        String url_externo = "";
        try {
            // A non-String value makes the cast throw, and url_externo keeps "". A missing key
            // gives null without throwing.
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

                // The webview container is made visible before the page loads, so loading happens
                // in view.
                fragment.setVisibility(View.VISIBLE);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.setWebViewClient(new WebViewClient());
                webview.loadUrl(url_externo_final);

                Toast.makeText(act,"Cargando página web. Espere",Toast.LENGTH_SHORT).show();
            }
        });

        // Null placeholder, error and fallback mean nothing is drawn while loading, on failure, or
        // for a null url. ALL caches both the source and the resized image on disk.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(null)
                .error(null)
                .fallback(null)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(act).load(url_imagen).apply(requestOptions).into(imv_footer);
    }
}
