/*
 * Shows the sanctions list for the team stored in the "user_futboleros" preferences, along with
 * the team's logo and a footer banner. obtener_datos links three HTTP_Futboleros requests (footer,
 * then team, then sanctions) and attaches a ProgressDialog whose dismiss listener renders all
 * three results, reading every key from the sanctions handler kept in http_handler. The fragment
 * fetches once in onActivityCreated, again on each swipe-to-refresh, and again when it resumes
 * after a pause. The sanctions view also sets up a share button that sends the list as plain text.
 */
package com.obrevia.futboleros.Fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrevia.futboleros.Adapters.SancionListAdapter;
import com.obrevia.futboleros.Objetos.Sancion;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.ArrayList;
import java.util.Hashtable;

public class SancionesFragment extends Fragment {


    /**
     * Footer banner; it is hidden when the footer result is missing, empty or not "Ok", otherwise
     * it shows the image and opens the external link on tap.
     */
    ImageView imv_footer;
    ListView lista_sanciones;
    /**
     * Host activity, set in onActivityCreated; every view lookup and request in this class goes
     * through it, so none of them may run before that callback.
     */
    FragmentActivity act;
    /**
     * Set by onPause so that onResume can tell a return from the background apart from the first
     * resume, which follows the initial fetch in onActivityCreated.
     */
    boolean paused = false;

    /**
     * Any menu item toggles the left navigation drawer, closing it when open and opening it when
     * closed, and then the default handling still runs.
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

    /**
     * Sanctions request, kept as a field because the dismiss listener reads the footer, team and
     * sanction results from it after the chain has been started.
     */
    private HTTP_Futboleros http_handler;


    public SancionesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        View view = inflater.inflate(R.layout.fragment_sanciones, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity rather than through the fragment's own view, so
        // these ids must be unique within the activity's whole layout.
        act = getActivity();
        act.setTitle("Sanciones");


        lista_sanciones = act.findViewById(R.id.sanciones_lista);
        lista_sanciones.setEmptyView(act.findViewById(R.id.empty));
        imv_footer = act.findViewById(R.id.imv_footer);

        // Category and team name come from stored preferences; if either key is absent the text is
        // set to null and that view shows nothing.
        SharedPreferences preferences = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
        String categoria = preferences.getString("categoria",null);
        String equipo = preferences.getString("equipo",null);

        TextView textView_categoria = act.findViewById(R.id.txt_categoria);
        TextView textView_equipo = act.findViewById(R.id.txt_equipo);

        textView_categoria.setText(categoria);
        textView_equipo.setText(equipo);

        final SwipeRefreshLayout swipe_refresh = act.findViewById(R.id.swiperefresh);
        // A pull starts a fresh fetch and stops the swipe spinner at once; progress is shown by
        // the ProgressDialog instead.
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
        // Refetches only after a real pause, since the first resume follows the fetch already made
        // in onActivityCreated; the act check keeps obtener_datos from running before act is set.
        if ((act != null)&&(paused)){
            obtener_datos();
            paused = false;
        }

        // A new FirebaseRemote is created and asked to update on every resume, whether or not the
        // data was refetched.
        FirebaseRemote firebaseRemote = new FirebaseRemote();
        firebaseRemote.actualizarDatosFirebaseRemote();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * The team id defaults to 0 when none is stored and is sent as its decimal string, so a stored
     * 15 becomes "15".
     */
    public void obtener_datos(){
        SharedPreferences preferences = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
        int id_equipo = preferences.getInt("id_equipo", 0);


        final String id_club = String.valueOf(id_equipo);

        //dialog para progreso
        ProgressDialog progressDialog = new ProgressDialog(act);
        progressDialog.setMessage("Obteniendo sanciones...");
        progressDialog.show();
        // Rendering is tied to the dialog's dismissal, and the three methods run in team,
        // sanctions, footer order.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                equipo_recibido();
                sanciones_recibidas();
                footer_recibido();
            }
        });

        //tareas en orden
        HTTP_Futboleros http_handler_footer = new HTTP_Futboleros(act, progressDialog);
        http_handler_footer.getFooter_noex();
        http_handler_footer.nombre = "footer";

        HTTP_Futboleros http_handler_equipo = new HTTP_Futboleros(act);
        http_handler_equipo.getEquipo_noex(id_club);
        http_handler_equipo.nombre = "equipo";

        http_handler = new HTTP_Futboleros(act);
        http_handler.getSancionesDeEquipo_noex(id_club);
        http_handler.nombre = "sanciones";

        //ejecutar
        http_handler_footer.nextRequest = http_handler_equipo;
        http_handler_equipo.nextRequest = http_handler;
        http_handler_footer.execute();
    }


    /**
     * Opens the system share chooser with the text as body and "Futboleros" as subject; if no app
     * can take it, a short toast is shown instead.
     */
    private void compartirDatos(String datos){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Futboleros");
        sendIntent.putExtra(Intent.EXTRA_TEXT,datos);
        try {
            startActivity(Intent.createChooser(sendIntent, "Compartir con..."));
        }catch (ActivityNotFoundException ex){
            Toast.makeText(act,"Debe instalar una app para poder compartir",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds Sancion objects from the "sanciones" result, which must carry mensaje "Ok" and a
     * datos table keyed 0, 1, 2 and so on; any other result returns early and leaves the list as
     * it was.
     */
    private void sanciones_recibidas(){
        final ArrayList<Sancion> sanciones = new ArrayList<>();
        Hashtable<String, Object> resultados = (Hashtable<String, Object>) http_handler.getResultados_totales().get("sanciones");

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

        // Entries are read by integer key from 0 to size-1, and a null datos table yields no
        // entries; add(i, ...) appends because i always equals the list's current size.
        for (int i = 0; datos != null && i < datos.size(); i++) {
            Hashtable<String, Object> datos_item = (Hashtable<String, Object>) datos.get(i);
            String nombre_jugador = (String) datos_item.get("nombre_jugador");
            String cantidad_fechas = (String) datos_item.get("cantidad_fechas");
            String motivo = (String) datos_item.get("motivo");
            sanciones.add(i, new Sancion(nombre_jugador, cantidad_fechas,motivo));
        }

        // With no sanctions the adapter is removed, so the list's empty view shows.
        if (sanciones.size() == 0){
            lista_sanciones.setAdapter(null);
            return;
        }

        SancionListAdapter adapter = new SancionListAdapter(act, sanciones);
        lista_sanciones.setAdapter(adapter);

        //botón compartir
        ImageButton button_compartir = act.findViewById(R.id.sanciones_btt_compartir);
        button_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sanciones_completo = "";
                for (int i = 0; i < sanciones.size(); i++) {
                    String jugador =sanciones.get(i).getNombre_jugador();
                    String fechas = sanciones.get(i).getFechas();
                    String motivo = sanciones.get(i).getMotivo();

                    // Each sanction adds one block followed by a blank line, e.g. "Jugador: X -
                    // Motivo: Y - Cantidad de Fechas: 2", and the whole message starts with
                    // "Sanciones:" on its own line.
                    sanciones_completo += "Jugador: "+jugador+" - Motivo: "+motivo+" - Cantidad de Fechas: "+fechas+" \n \n";
                }
                String sanciones_mensaje = "Sanciones: \n"+sanciones_completo;
                compartirDatos(sanciones_mensaje);
            }
        });
    }

    /**
     * Shows the first footer entry; as soon as any step finds the result missing, empty, not "Ok"
     * or without entries, the banner is hidden and the method stops.
     */
    private void footer_recibido(){
        Hashtable<String, Object> resultados = (Hashtable<String, Object>) http_handler.getResultados_totales().get("footer");


        if (resultados== null){
            imv_footer.setVisibility(View.GONE);
            return;
        }
        if (resultados.isEmpty()){
            imv_footer.setVisibility(View.GONE);
            return;
        }
        if (!resultados.get("mensaje").equals("Ok")){
            imv_footer.setVisibility(View.GONE);
            return;
        }
        Hashtable<Integer, Object> dataResult = (Hashtable<Integer, Object>) resultados.get("datos");
        if (dataResult == null){
            imv_footer.setVisibility(View.GONE);
            return;
        }
        if (dataResult.size() == 0){
            imv_footer.setVisibility(View.GONE);
            return;
        }

        Hashtable<String, Object> datos_item0 = (Hashtable<String, Object>) dataResult.get(0);
        final String url_imagen = (String) datos_item0.get("url_imagen");
        // A value that is not a String throws ClassCastException, which is swallowed, leaving the
        // empty string.
        String url_externo = "";
        try {
            url_externo = (String) datos_item0.get("url_externo");
        }catch (Exception ex){

        }
        final String url_externo_final = url_externo;

        // Tapping the banner reveals the activity's web view container and loads the external link
        // there with JavaScript on; the plain WebViewClient keeps navigation inside that WebView.
        imv_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View webView_fragment = act.findViewById(R.id.fragment_webview);
                WebView webView = act.findViewById(R.id.webview);
                webView_fragment.setVisibility(View.VISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url_externo_final);
                Toast.makeText(act ,"Cargando página web. Espere",Toast.LENGTH_SHORT).show();
            }
        });

        // With null placeholder, error and fallback no substitute image is drawn while loading or
        // on failure; the image is fitted inside the view and cached on disk.
        RequestOptions options = new RequestOptions()
                .placeholder(null)
                .error(null)
                .fallback(null)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(act)
                .load(url_imagen)
                .apply(options)
                .into(imv_footer);
    }

    /**
     * Loads the team's logo from the first "equipo" entry's url_imagen; a result that is missing,
     * empty, not "Ok" or without entries leaves the logo untouched.
     */
    private void equipo_recibido() {
        Hashtable<String, Object> resultados = (Hashtable<String, Object>) http_handler.getResultados_totales().get("equipo");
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
        if (datos == null){
            return;
        }
        if (datos.size() == 0){
            return;
        }


        Hashtable<String, Object> datos_item = (Hashtable<String, Object>) datos.get(0);
        try {
            String logo = (String) datos_item.get("url_imagen");

            ImageView imv_logo = act.findViewById(R.id.imv_logo);

            // The bundled escudo1_prueba drawable is shown while loading, on error and when the
            // URL is null.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.escudo1_prueba)
                    .error(R.drawable.escudo1_prueba)
                    .fallback(R.drawable.escudo1_prueba)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(act)
                    .load(logo)
                    .apply(options)
                    .into(imv_logo);
        }catch (Exception ex){
            ;
        }

    }

}
