/*
 * Shows match fixtures, either for one team passed in the fragment arguments or for the user's
 * stored category. It also shows a banner and a sponsor image, and fills a header card with the
 * user's team's match, or with the first match if the team has none. Each load builds three
 * HTTP_Futboleros requests for banner, sponsor and fixtures, linked through nextRequest, and
 * executes only the first. When the shared ProgressDialog is dismissed, three processors read
 * their parts from http_handler's result map. The team arguments are consumed on first use, so
 * later refreshes and resumes show the category fixtures.
 */
package com.obrevia.futboleros.Fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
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
import com.obrevia.futboleros.Adapters.FixtureListAdapter;
import com.obrevia.futboleros.Objetos.Fixture;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class FixturesFragment extends Fragment {
    FragmentActivity act;

    ListView lista_fixtures;
    ImageView imv_banner;
    ImageView imv_footer;
    ImageView imv_auspiciante;
    View frag_banner;

    /**
     * Set in onPause so that onResume reloads and re-checks the drawer item only after a real
     * pause.
     */
    boolean paused = false;

    DataFromActivityToFragment dataFromActivityToFragment;

    private HTTP_Futboleros http_handler;
    NavigationView navigationView ;

    /**
     * Every item selection, whatever its id, toggles the left drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        DrawerLayout mDrawerLayout = ((DrawerLayout) act.findViewById(R.id.drawer));

        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fixtures, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();

        navigationView = (NavigationView) act.findViewById(R.id.nav_view);
        // Marks the first navigation entry as checked for this screen; onResume does it again
        // after a pause.
        navigationView.getMenu().getItem(0).setChecked(true);

        lista_fixtures = (ListView) act.findViewById(R.id.fixtures_lista);
        imv_banner = (ImageView) act.findViewById(R.id.imv_banner);
        imv_footer = (ImageView) act.findViewById(R.id.imv_footer);
        imv_auspiciante = (ImageView) act.findViewById(R.id.imv_auspiciante);
        // banner_recibido looks up the same view again into a local variable.
        frag_banner = act.findViewById(R.id.fragment_publicidad);

        SwipeRefreshLayout swipe_refresh = (SwipeRefreshLayout) act.findViewById(R.id.swiperefresh);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                obtener_datos();
                swipe_refresh.setRefreshing(false);
            }
        });

        obtener_datos();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (act != null) {
            if (paused) {
                navigationView.getMenu().getItem(0).setChecked(true);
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

    /*MY METHOD*/
    public interface DataFromActivityToFragment{
        public void sendData(ArrayList<Fixture> fixtures);
    }

    public void obtener_datos(){
        SharedPreferences user_futboleros = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
        // A missing category id becomes the string "0".
        String id_categoria = String.valueOf(user_futboleros.getInt("id_categoria", 0));


        String id_equipo;
        String liga;
        String equipo;

        // Team mode needs all three values; if any one is absent, the category branch runs.
        if (getArguments() != null) {
            id_equipo = getArguments().getString("BUSCAR_EQUIPO_id_equipo");
            liga = getArguments().getString("BUSCAR_EQUIPO_liga");
            equipo = getArguments().getString("BUSCAR_EQUIPO_equipo");
        } else {
            id_equipo = null;
            liga = null;
            equipo = null;
        }

        final ProgressDialog progressDialog = new ProgressDialog(act);

        progressDialog.setMessage("Obteniendo fixtures...");
        progressDialog.show();
        // The fixtures are processed first, then the banner, then the sponsor, all from
        // http_handler's result map.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fixtures_recibidos();
                banner_recibido();
                auspiciante_recibido();
            }
        });

        if ((id_equipo != null) && (liga != null) && (equipo != null)) {

            // The banner and sponsor requests receive the progress dialog, but the fixtures
            // handler is built without it.
            HTTP_Futboleros http_request1 = new HTTP_Futboleros(act, progressDialog);
            http_request1.getBanner_noex();
            http_request1.nombre = "banner";

            HTTP_Futboleros http_request4 = new HTTP_Futboleros(act, progressDialog);
            http_request4.getAuspiciante_noex();
            http_request4.nombre = "auspiciante";

            http_handler = new HTTP_Futboleros(act);
            http_handler.getFixturesDeEquipo_noex(id_equipo);
            http_handler.nombre = "fixtures";

            // Order of the chain is banner, sponsor, fixtures; only the banner request is executed
            // directly, and the other two are linked after it.
            http_request1.nextRequest = http_request4;
            http_request4.nextRequest = http_handler;

            http_request1.execute();

            TextView tv_fixture_liga = (TextView) act.findViewById(R.id.fixtures_liga);
            // The heading shows the league passed in with the team search.
            tv_fixture_liga.setText(liga);

            // Removing the keys makes the next refresh or resume fall back to the category branch.
            if (getArguments() != null) {
                getArguments().remove("BUSCAR_EQUIPO_id_equipo");
                getArguments().remove("BUSCAR_EQUIPO_liga");
                getArguments().remove("BUSCAR_EQUIPO_equipo");
            }


        } else {
            HTTP_Futboleros http_request1 = new HTTP_Futboleros(act, progressDialog);
            http_request1.getBanner_noex();
            http_request1.nombre = "banner";

            HTTP_Futboleros http_request4 = new HTTP_Futboleros(act, progressDialog);
            http_request4.getAuspiciante_noex();
            http_request4.nombre = "auspiciante";

            http_handler = new HTTP_Futboleros(act);
            http_handler.getFixturesDeCategoria_noex(id_categoria);
            http_handler.nombre = "fixtures";

            http_request1.nextRequest = http_request4;
            http_request4.nextRequest = http_handler;

            http_request1.execute();

            // The category heading comes from preferences and may be null.
            String liga_recibido = user_futboleros.getString("liga", null);

            TextView tv_fixture_liga = (TextView) act.findViewById(R.id.fixtures_liga);
            tv_fixture_liga.setText(liga_recibido);


        }

    }

    //RESULTADOS PEDIDOS A ACTIVITY CUANDO TERMINEN
    private void fixtures_recibidos(){

        /*PROCESAR FIXTURES*/
        Hashtable fixtures_table = (Hashtable) http_handler.getResultados_totales().get("fixtures");

        // On a null table, an empty table or a mensaje other than "Ok", the list and header card
        // keep their previous contents.
        if(fixtures_table == null){
            return;
        }
        if(fixtures_table.isEmpty()){
            return;
        }
        if(!fixtures_table.get("mensaje").equals("Ok")){
            return;
        }


        ArrayList<Fixture> fixtures_array = new ArrayList<>();

        Hashtable fixtures_datos = (Hashtable) fixtures_table.get("datos");

        // Rows are read by Integer keys from 0 to size minus 1.
        for (int i = 0; i<fixtures_datos.size(); i++){
            Hashtable fixtures_fila = (Hashtable) fixtures_datos.get(i);

            String equipo1 = (String) fixtures_fila.get("equipo1");
            String equipo2 = (String) fixtures_fila.get("equipo2");

            String imagen1 = "";

            // A value that is not a String throws ClassCastException, which is caught so imagen1
            // stays empty; an absent key yields null with no exception.
            try{
                imagen1 = (String) fixtures_fila.get("imagen1");
            }catch (Exception e){

            }

            String imagen2 = "";

            try {
                imagen2 = (String) fixtures_fila.get("imagen2");
            }catch (Exception e){

            }

            String cancha = (String) fixtures_fila.get("cancha");
            String categoria = (String) fixtures_fila.get("categoria");
            String zona = (String) fixtures_fila.get("zona");
            String fecha = (String) fixtures_fila.get("fecha");
            // String.valueOf accepts the time in any type, for example a number; an absent value
            // becomes the text "null".
            String hora = String.valueOf(fixtures_fila.get("hora"));
            String resultado = (String) fixtures_fila.get("resultado");
            String denominacion = (String) fixtures_fila.get("denominacion");

            Fixture fixture_fila = new Fixture(equipo1, equipo2, imagen1, imagen2, cancha, categoria, zona, hora, fecha, resultado, denominacion);

            // Because i always equals the current size, this is a plain append.
            fixtures_array.add(i, fixture_fila);
        }

        // With no rows there is no first match to fall back on, so the header card is not touched.
        if(fixtures_array.size() == 0){
            return;
        }

        FixtureListAdapter fixtureListAdapter = new FixtureListAdapter(act, fixtures_array);

        lista_fixtures.setAdapter(fixtureListAdapter);

        /*RECORRER FIXTURES PARA EL EQUIPO SUYO*/
        SharedPreferences user_futboleros = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
        // May be null; equals(null) is false, so no row matches and the first match is used.
        String equipo_suyo_string = user_futboleros.getString("equipo", null);

        // An empty Fixture marks "not found"; the check below depends on its getEquipo1 returning
        // null.
        Fixture fixture = new Fixture();

        for (int i = 0; i<fixtures_array.size(); i++){
            // Takes the first fixture in which the user's team plays on either side.
            if (fixtures_array.get(i).getEquipo1().equals(equipo_suyo_string) || fixtures_array.get(i).getEquipo2().equals(equipo_suyo_string)) {
                fixture = fixtures_array.get(i);

                break;
            }
        }

        if(fixture.getEquipo1() == null){
            //no lo encontro, por lo tanto tomamos el primer partido
            fixture = fixtures_array.get(0);
        }
        /*FIN*/

        /*ASIGNAR AL TEXTVIEW*/

        TextView fixtures_cancha = (TextView) act.findViewById(R.id.fixtures_cancha);
        TextView fixtures_res = (TextView) act.findViewById(R.id.fixtures_res);
        TextView fixtures_hora = (TextView) act.findViewById(R.id.fixtures_hora);
        TextView fixtures_fecha = (TextView) act.findViewById(R.id.fixtures_fecha);
        TextView fixtures_equipo1 = (TextView) act.findViewById(R.id.fixtures_equipo1);
        TextView fixtures_equipo2 = (TextView) act.findViewById(R.id.fixtures_equipo2);
        ImageView fixtures_imagen1 = (ImageView) act.findViewById(R.id.fixtures_imagen1);
        ImageView fixtures_imagen2 = (ImageView) act.findViewById(R.id.fixtures_imagen2);


        String eq1 = fixture.getEquipo1();
        String eq2 = fixture.getEquipo2();
        String cancha = fixture.getCancha();
        String fecha = fixture.getFecha();
        String hora = fixture.getHora();
        String res = fixture.getResultado();

        // Turns a year-month-day string into day/month/year; if parsing fails, the raw fecha is
        // kept.
        SimpleDateFormat farg = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat farg2 = new SimpleDateFormat("dd/MM/yyyy");

        try {
            Date fecha_date = farg.parse(fixture.getFecha());
            fecha = farg2.format(fecha_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unchanging copy, because fecha is reassigned above and the click listener needs a
        // value it can capture.
        String fecha_formated = fecha;

        // The same crest appears while loading, on error and when the URL is null.
        Glide.with(act)
                .load(fixture.getImagen1())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.escudo1_prueba)
                        .error(R.drawable.escudo1_prueba)
                        .fallback(R.drawable.escudo1_prueba)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(fixtures_imagen1);

        Glide.with(act)
                .load(fixture.getImagen2())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.escudo1_prueba)
                        .error(R.drawable.escudo1_prueba)
                        .fallback(R.drawable.escudo1_prueba)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(fixtures_imagen2);


        fixtures_cancha.setText(cancha);
        fixtures_fecha.setText(fecha_formated);
        fixtures_equipo1.setText(eq1);
        fixtures_equipo2.setText(eq2);


        // "-" means no time is set, so the time view is shown only for a real value.
        if((hora != null) && !(hora.equals("-"))){
            fixtures_hora.setText(hora);
            fixtures_hora.setVisibility(View.VISIBLE);
        }

        // Once a result exists, it replaces the ground and the time in the card.
        if((res != null) && !(res.equals("-"))){
            fixtures_res.setText(res);
            fixtures_res.setVisibility(View.VISIBLE);
            fixtures_cancha.setVisibility(View.GONE);
            fixtures_hora.setVisibility(View.GONE);
        }

        ImageButton btt_compartir = (ImageButton) act.findViewById(R.id.fixtures_btt_compartir);

        // The listener captures the values of the fixture chosen above and is replaced on every
        // load.
        btt_compartir.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String mensaje;

                        // Picks one of three texts: ground and date with no time, ground and date
                        // with time, or date and result once a result exists.
                        if (res == null || res.equals("-")) {
                            if (hora == null || hora.equals("-")) {
                                mensaje = eq1 + " VS " + eq2 + " - Lugar: " + cancha + " - Fecha: " + fecha_formated;
                            } else {
                                mensaje = eq1 + " VS " + eq2 + " - Lugar: " + cancha + " - Fecha: " + fecha_formated + " a las " + hora;
                            }
                        }else{
                            mensaje = eq1 + " VS " + eq2 + " - " + fecha_formated + " RESULTADO: " + res;
                        }

                        compartirDatos(mensaje);
                    }
                });
    }

    /**
     * Reads the "banner" entry from http_handler's result map and hides the banner image on every
     * missing or failed case.
     */
    private void banner_recibido() {

        /*PROCESAR BANNER*/
        Hashtable banner_table = (Hashtable) http_handler.getResultados_totales().get("banner");

        if(banner_table == null){
            imv_banner.setVisibility(View.GONE);
            return;
        }
        if(banner_table.isEmpty()){
            imv_banner.setVisibility(View.GONE);
            return;
        }
        if(!banner_table.get("mensaje").equals("Ok")){
            imv_banner.setVisibility(View.GONE);
            return;
        }

        Hashtable banner_datos = (Hashtable) banner_table.get("datos");


        if ((banner_datos == null) || (banner_datos.size() == 0)) {
            imv_banner.setVisibility(View.GONE);
        } else {

            // Only the first banner row is used.
            Hashtable banner_datos_fila = (Hashtable) banner_datos.get(0);

            final String url_imagen = (String) banner_datos_fila.get("url_imagen");
            String url_externo = "";
            // A value that is not a String is caught, leaving the empty string; an absent key
            // gives null.
            try {
                url_externo = (String) banner_datos_fila.get("url_externo");
            }catch (Exception e){

            }

            final String url_externo_final=url_externo;

            View frag_banner = act.findViewById(R.id.fragment_publicidad);
            frag_banner.setVisibility(View.VISIBLE);

            // A tap hides the banner and loads the external URL in the in-page WebView with
            // JavaScript enabled; setting a WebViewClient keeps link navigation inside that
            // WebView.
            frag_banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frag_banner.setVisibility(View.GONE);
                    View webview = act.findViewById(R.id.fragment_webview);

                    WebView web = (WebView) act.findViewById(R.id.webview);
                    webview.setVisibility(View.VISIBLE);

                    web.getSettings().setJavaScriptEnabled(true);
                    web.setWebViewClient(new WebViewClient());
                    web.loadUrl(url_externo_final);

                    Toast.makeText(act, "Cargando página web. Espere", Toast.LENGTH_SHORT).show();

                }
            });


            // With null placeholder, error and fallback, nothing is drawn while loading, on
            // failure or for a null URL.
            Glide.with(act)
                    .load(url_imagen)
                    .apply(new RequestOptions()
                            .placeholder(null)
                            .error(null)
                            .fallback(null)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imv_banner);

        }


    }

    /**
     * Same checks as the banner, under the "auspiciante" key, but the sponsor image has no click
     * action.
     */
    private void auspiciante_recibido() {

        /*PROCESAR AUSPICIANTE*/
        Hashtable auspiciante_table = (Hashtable) http_handler.getResultados_totales().get("auspiciante");

        if(auspiciante_table == null){
            imv_auspiciante.setVisibility(View.GONE);
            return;
        }
        if(auspiciante_table.isEmpty()){
            imv_auspiciante.setVisibility(View.GONE);
            return;
        }
        if(!auspiciante_table.get("mensaje").equals("Ok")){
            imv_auspiciante.setVisibility(View.GONE);
            return;
        }

        Hashtable auspiciante_datos = (Hashtable) auspiciante_table.get("datos");


        if ((auspiciante_datos == null) || (auspiciante_datos.size() == 0)) {
            imv_auspiciante.setVisibility(View.GONE);
        } else {

            Hashtable auspiciante_datos_fila = (Hashtable) auspiciante_datos.get(0);

            String url_imagen = (String) auspiciante_datos_fila.get("url_imagen");

            Glide.with(act)
                    .load(url_imagen)
                    .apply(new RequestOptions()
                            .placeholder(null)
                            .error(null)
                            .fallback(null)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imv_auspiciante);

        }


    }

    /**
     * Sends the text as plain text through the system chooser; if no app can receive it, a toast
     * is shown instead.
     */
    private void compartirDatos(String mensaje) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Futboleros");

        shareIntent.putExtra(Intent.EXTRA_TEXT, mensaje);

        try {
            startActivity(Intent.createChooser(shareIntent, "Compartir con..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(act, "Debe instalar una app para poder compartir", Toast.LENGTH_SHORT).show();
        }
    }
}
