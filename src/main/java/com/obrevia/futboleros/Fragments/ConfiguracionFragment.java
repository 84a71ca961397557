package com.obrevia.futboleros.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obrevia.futboleros.Objetos.Categoria;
import com.obrevia.futboleros.Objetos.Equipo;
import com.obrevia.futboleros.Objetos.Liga;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Settings screen. It holds the notification and sound switches, stored in the "user_futboleros"
 * preferences, and a league, category and team cascade of spinners used to change the user's team.
 * Each server step shows a ProgressDialog, and the next step runs in that dialog's dismiss
 * listener.
 */
public class ConfiguracionFragment extends Fragment {
    FragmentActivity act;
    LinearLayout layout_categoria, layout_equipo;
    Spinner spinner_liga, spinner_categoria, spinner_equipo;
    /**
     * This handler is replaced before every request, and getResultados is always read from the
     * handler created last. A dismiss listener must read its results before any new request is
     * started.
     */
    private HTTP_Futboleros http_handler;

    /**
     * Set on pause, so onResume reloads the leagues only when coming back to the screen and not on
     * the first resume after onActivityCreated.
     */
    boolean paused = false;

    /**
     * Every options item toggles the drawer, because the item id is never checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // toggle nav drawer on selecting action bar app icon/title
        DrawerLayout drawer = (DrawerLayout) act.findViewById(R.id.drawer);
        if ( drawer.isDrawerOpen(Gravity.LEFT) ) {
            drawer.closeDrawer(Gravity.LEFT);
        }
        else {
            drawer.openDrawer(Gravity.LEFT);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_configuracion, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // Views are found through the activity, so this must run once the fragment view is
        // attached.
        act = getActivity();
        act.setTitle("Configuracion");
        Button btt_cambiar = (Button) act.findViewById(R.id.btt_cambiarequipo);
        Button btt_facebook = (Button) act.findViewById(R.id.btt_facebook);
        final Switch switch_notif = (Switch) act.findViewById(R.id.switchNotificaciones);
        final Switch switch_sonido = (Switch) act.findViewById(R.id.switchSonido);

        spinner_liga = (Spinner) act.findViewById(R.id.spin_liga);
        spinner_categoria = (Spinner) act.findViewById(R.id.spin_categoria);
        spinner_equipo = (Spinner) act.findViewById(R.id.spin_equipo);

        layout_categoria = (LinearLayout) act.findViewById(R.id.layout_categoria);
        layout_equipo = (LinearLayout) act.findViewById(R.id.layout_equipo);

        //PREFERENCES
        SharedPreferences preferences = act.getSharedPreferences("user_futboleros",Context.MODE_PRIVATE);
        // Both flags are stored as ints. 1 means on and any other value, including a missing key,
        // means off.
        int activarNotificaciones = preferences.getInt("activarNotificaciones", 0); //Si retorna 0 significa que está desactivado, por defecto también está desactivado.
        int activarSonido = preferences.getInt("activarSonido", 0); //Si retorna 0 significa que está desactivado, por defecto también está desactivado.

        if( activarNotificaciones == 1)
        {
            switch_notif.setChecked(true);
            switch_notif.setText("Encendido");
        }
        else
        {
            switch_notif.setChecked(false);
            switch_notif.setText("Apagado");
        }

        if( activarSonido == 1)
        {
            switch_sonido.setChecked(true);
            switch_sonido.setText("Sonido Activado");
        }
        else
        {
            switch_sonido.setChecked(false);
            switch_sonido.setText("Sonido Desactivado");
        }


        // The listeners are attached after the switches are set from preferences above. Restoring
        // the saved state therefore writes nothing and sends nothing to the server.
        switch_notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // isChecked will be true if the switch is in the On position
                int activar = 0;
                if(isChecked){
                    activar = 1;
                    switch_notif.setText("Encendido");
                }
                else
                {
                    switch_notif.setText("Apagado");
                }

                //PREFERENCES
                SharedPreferences preferences = act.getSharedPreferences("user_futboleros",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putInt("activarNotificaciones", activar);
                editor.apply();

                //Envio la configuracion al servidor
                SharedPreferences preferences2 = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
                String username = preferences2.getString("username", null);
                // The server receives "1" or "0" as text. username is whatever was stored, or null
                // if the key is absent.
                http_handler = new HTTP_Futboleros(act);
                http_handler.setNotificaciones(username, String.valueOf(activar));


            }
        });


        // Sound is only stored locally. Unlike notifications, it is never sent to the server.
        switch_sonido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // isChecked will be true if the switch is in the On position
                int activar = 0;
                if(isChecked){
                    activar = 1;
                    switch_sonido.setText("Sonido Activado");
                }
                else
                {
                    switch_sonido.setText("Sonido Desactivado");
                }

                //PREFERENCES
                SharedPreferences preferences = act.getSharedPreferences("user_futboleros",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putInt("activarSonido", activar);
                editor.apply();

            }
        });

        //Cambiar equipo
        btt_cambiar.setOnClickListener(new View.OnClickListener() {
            // Nothing happens when there is no adapter yet, when the team list is hidden because a
            // league or category changed since, or when the selected id is 0. ArrayAdapter uses
            // the position as the item id, so 0 is the "Seleccionar" placeholder.
            @Override
            public void onClick(View v) {

                //Si está en blanco, return;
                if(spinner_equipo.getSelectedItem() == null)
                    return;

                //Si no existe la lista de equipos, return;
                if(layout_equipo.getVisibility() == View.GONE)
                    return;

                //Si no tiene la opción seleccionada, return;
                if(spinner_equipo.getSelectedItemId() == 0)
                    return;

                //Obtengo el equipo seleccionado
                Integer id_equipo = ((Equipo)spinner_equipo.getSelectedItem()).getId();

                //Cargo mis preferences
                SharedPreferences preferences = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);

                //Obtengo muchos datos
                final String username = preferences.getString("username", null);
                // The credentials are read before the change and reused for the login that follows
                // it. fbID decides which login path runs.
                final String password = preferences.getString("password", null);
                final String fbID = preferences.getString("fbID", null);
                final String fbToken = preferences.getString("fbToken", null);

                //Muestro el mensaje Guardando
                final ProgressDialog loading = new ProgressDialog(act);
                loading.setMessage("Guardando...");
                // A refused team change shows the exception text; otherwise the user logs in again.
                loading.show();

                //Cuando termina de cambiar el equipo...
                loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Hashtable<String,Object> cambio = http_handler.getResultados();
                        if(!cambio.get("mensaje").equals("Ok"))
                        {
                            Toast.makeText(act,(String) cambio.get("excepcion"), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //Muestro el mensaje ingresando.
                        final ProgressDialog loading = new ProgressDialog(act);
                        loading.setMessage("Ingresando...");
                        loading.show();

                        //Cuando termina el login después de cambiar el equipo
                        loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                //Obtengo datos después de cambiar de equipo
                                Hashtable<String,Object> tabla = http_handler.getResultados();

                                //Si el mensaje no está ok...
                                if(!tabla.get("mensaje").equals("Ok"))
                                {
                                    // If the login result is not "Ok", only the exception text is
                                    // shown. No preferences are written and the screen stays open.
                                    Toast.makeText(act,(String) tabla.get("excepcion"), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                //Obtengo una hashtable de resultados.
                                tabla = (Hashtable<String, Object>) tabla.get("datos");
                                // "datos" uses the same index-keyed layout as the spinner data,
                                // and the row under key 0 holds the user profile.
                                tabla = (Hashtable<String, Object>) tabla.get(0);

                                //Obtengo datos de la tabla
                                int id = (int)tabla.get("id");

                                // Each cast unboxes, so a missing key throws a
                                // NullPointerException.
                                int id_equipo = (int)tabla.get("id_equipo");
                                String nombre_equipo = (String) tabla.get("equipo");

                                int id_categoria = (int) tabla.get("id_categoria");
                                String nombre_categoria = (String) tabla.get("categoria");

                                int id_liga = (int)tabla.get("id_liga");
                                String nombre_liga = (String) tabla.get("liga");

                                //Guardo en preferences.
                                SharedPreferences preferences = act.getSharedPreferences("user_futboleros",Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();

                                // This rewrites the whole stored profile from the login reply plus
                                // the username and password read before the change.
                                editor.putInt("id_user",id);
                                editor.putString("username",username);
                                editor.putString("password",password);

                                editor.putString("equipo", nombre_equipo);
                                editor.putString("categoria", nombre_categoria);
                                editor.putString("liga", nombre_liga);

                                editor.putInt("id_equipo", id_equipo);
                                editor.putInt("id_categoria", id_categoria);
                                editor.putInt("id_liga", id_liga);
                                // This is written false whichever login path ran.
                                editor.putBoolean("facebook",false);

                                // Both toggles are forced on after a team change. The switches are
                                // not updated because this fragment is replaced below.
                                editor.putInt("activarNotificaciones",1);
                                editor.putInt("activarSonido",1);
                                editor.apply();

                                //Obtengo el token del dispositivo
                                SharedPreferences preferences2 = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
                                // A stored token wins. Firebase is asked only when none is stored,
                                // and getToken can still return null, in which case nothing is
                                // sent. A token fetched here is not written to preferences.
                                String token = preferences2.getString("token", null);
                                if(token == null)
                                    token = FirebaseInstanceId.getInstance().getToken();

                                //Si no es nulo, guardo el token en el servidor.
                                if(token != null)
                                {
                                    // This request has no dialog and its results are not read
                                    // afterwards.
                                    http_handler = new HTTP_Futboleros(act);
                                    http_handler.guardarToken(String.valueOf(id), token);
                                }

                                //NAVDRAWER
                                NavigationView navigationView = (NavigationView) act.findViewById(R.id.nav_view);
                                // The drawer header belongs to the activity, so it is updated here
                                // to show the new team and username.
                                View header = navigationView.getHeaderView(0);
                                TextView nombreEquipo = (TextView) header.findViewById(R.id.menu_equipo);
                                TextView nombreUser = (TextView) header.findViewById(R.id.menu_username);
                                nombreEquipo.setText(nombre_equipo);
                                nombreUser.setText(username);

                                // Replacing the content ends this screen and opens the fixtures.
                                FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.content_layout, new FixturesFragment());
                                transaction.commit();
                            }
                        });//Fin ON DISMISS LOADING

                        // A null fbID means a username and password account.
                        if (fbID == null)
                        {
                            http_handler = new HTTP_Futboleros(act,loading);
                            http_handler.login(username, password);
                        }
                        else
                        {
                            //Facebook Login
                            http_handler = new HTTP_Futboleros(act,loading);
                            http_handler.loginFacebook(username,fbID,fbToken);
                        }
                    }
                }); //Fin ON DISMISS.

                //Inicio cambio de equipo
                http_handler = new HTTP_Futboleros(act, loading);
                http_handler.cambiar_equipo(username, password, String.valueOf(id_equipo));
            }
        });

        //Abro la pagina de Facebook.
        btt_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String facebookUrl = "https://www.facebook.com/example-page";
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                startActivity(facebookIntent);
            }
        });

        //Inicio Obtencion de datos de Ligas/Categorias/Equipos.
        obtener_datos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // act is null until onActivityCreated, so a resume before that reloads nothing.
        if(act != null)
            if(paused)
            {
                obtener_datos();
                paused = false;
            }
        // The remote Firebase data is refreshed on every resume.
        new FirebaseRemote().actualizarDatosFirebaseRemote();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }





    //Obtengo los datos desde el servidor, para rellenar el spinner_liga
    public void obtener_datos()
    {
        //Muestro el mensaje de obteniendo datos
        final ProgressDialog loading = new ProgressDialog(act);
        // This starts the cascade. Leagues are fetched, and llenar_ligas runs when this dialog is
        // dismissed.
        loading.setMessage("Obteniendo Datos...");
        loading.show();

        //Cuando termine de cargar
        loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //Relleno con valores.
                llenar_ligas();
            }
        });

        //Obtengo ligas
        http_handler = new HTTP_Futboleros(act, loading);
        http_handler.getLigasTodo();
    }

    //Relleno el spinner_liga; al seleccionar una liga, voy rellenando las categorias.
    public void llenar_ligas()
    {
        //Obtengo el resultado.
        Hashtable<String,Object> tabla = http_handler.getResultados();
        // A null result, an empty result or a non-"Ok" result leaves the league spinner as it was.
        if(tabla == null)
            return;

        //Si el resultado no contiene nada, return;
        if(tabla.isEmpty())
            return;

        //Si el mensaje no es OK, return;
        if(!tabla.get("mensaje").equals("Ok"))
            return;

        //Obtengo el campo "datos" en una tabla.
        Hashtable<Object,Object> datos = (Hashtable<Object, Object>) tabla.get("datos");
        if(datos == null)
            return;

        //Arreglo para almacenar todos los registros
        ArrayList<Liga> array = new ArrayList<>();
        // The placeholder has id 0 at position 0. The selection listeners treat id 0 as no choice,
        // so a server row with id 0 can never be selected.
        array.add(0,new Liga(0,"Seleccionar"));

        //Recorro todos los datos obtenidos
        for(int i = 0; i < datos.size(); i++)
        {
            //Obtengo un dato a la vez
            Hashtable<Object,Object> dato = (Hashtable<Object, Object>) datos.get(i);

            //Obtengo datos de ligas.
            Integer id = (Integer) dato.get("id");
            String nombre = (String)dato.get("nombre");
            // Row i goes to position i+1, so three rows fill positions 1 to 3. Keys must run from
            // 0 to size-1, because a gap yields a null row and throws.
            array.add(i+1,new Liga(id,nombre));
        }

        //Adapter del array anterior
        ArrayAdapter<Liga> adp = new ArrayAdapter<>(act, R.layout.item_spinner, array);
        //Añado el adapter al spinner_liga
        adp.setDropDownViewResource(R.layout.item_spinner);
        // Picking position 0, including the selection a new adapter starts with, only hides the
        // lower levels and requests nothing.
        spinner_liga.setAdapter(adp);

        //Cuando haga click a una liga...
        spinner_liga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> _parent, View _v, int _position, long _id) {
                // Categories and teams are hidden on every league change. That stops btt_cambiar
                // from submitting a team from an earlier league.
                Liga item = (Liga) spinner_liga.getItemAtPosition(_position);
                Integer id = item.getId();

                //Oculto categorias y equipos
                layout_categoria.setVisibility(View.GONE);
                layout_equipo.setVisibility(View.GONE);

                //Si no selecciono el primero...
                if(id != 0)
                {
                    //Obtengo las categorias de la liga seleccionada

                    //Muestro en pantalla "Obteniendo datos"
                    final ProgressDialog loading = new ProgressDialog(act);
                    loading.setMessage("Obteniendo Datos...");
                    loading.show();

                    //Una vez haya terminado de cargar los datos...
                    loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //Relleno con valores.
                            llenar_categorias();
                        }
                    });

                    //Inicio la obtencion de categorias de la liga seleccionada
                    http_handler = new HTTP_Futboleros(act, loading);
                    // The league id is sent as text, and llenar_categorias reads this handler's
                    // results.
                    http_handler.getCategoriasDeLiga(id.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    //Relleno el spinner_categoria; al seleccionar una categoria, voy rellenando los equipos.
    public void llenar_categorias()
    {
        //Obtengo el resultado.
        Hashtable<String,Object> tabla = http_handler.getResultados();
        // Same checks as llenar_ligas. The category list becomes visible only after they pass.
        if(tabla == null)
            return;

        //Si el resultado no contiene nada, return;
        if(tabla.isEmpty())
            return;

        //Si el mensaje no es OK, return;
        if(!tabla.get("mensaje").equals("Ok"))
            return;

        //Si pasé las validaciones, muestro el layout_categoria
        layout_categoria.setVisibility(View.VISIBLE);

        //Obtengo el campo "datos" en una tabla.
        Hashtable<Object,Object> datos = (Hashtable<Object, Object>) tabla.get("datos");

        //Arreglo para almacenar todos los registros
        ArrayList<Categoria> array = new ArrayList<>();
        // Same placeholder rule as the leagues: id 0 at position 0 means nothing is chosen.
        array.add(0,new Categoria(0,"Seleccionar"));

        //Recorro todos los datos obtenidos
        for(int i = 0; i < datos.size(); i++)
        {
            //Obtengo un dato a la vez
            Hashtable<Object,Object> dato = (Hashtable<Object, Object>) datos.get(i);

            //Obtengo datos de categorias.
            Integer id = (Integer) dato.get("id");
            String nombre = (String)dato.get("nombre");
            array.add(i+1,new Categoria(id,nombre));
        }

        //Adapter del array anterior
        ArrayAdapter<Categoria> adp = new ArrayAdapter<>(act, R.layout.item_spinner, array);

        //Añado el adapter al spinner_categoria
        adp.setDropDownViewResource(R.layout.item_spinner);
        spinner_categoria.setAdapter(adp);

        //Cuando seleccione una categoria...
        spinner_categoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> _parent, View _v, int _position, long _id) {
                Categoria item = (Categoria) spinner_categoria.getItemAtPosition(_position);

                // A category change hides only the team list and keeps the league as it is.
                Integer id = item.getId();

                //Oculto los equipos
                layout_equipo.setVisibility(View.GONE);

                //Si no selecciono el primero...
                if(id != 0)
                {
                    //Obtengo los equipos de la categoria seleccionada.

                    //Muestro el mensaje Obteniendo Datos
                    final ProgressDialog loading = new ProgressDialog(act);
                    loading.setMessage("Obteniendo Datos...");
                    loading.show();

                    //Cuando termine de cargar los datos...
                    loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //Relleno con valores.
                            llenar_equipos();
                        }

                    });

                    //Comienzo la obtencion de equipos de categoria.
                    http_handler = new HTTP_Futboleros(act, loading);
                    // The category id is sent as text, and llenar_equipos reads this handler's
                    // results.
                    http_handler.getEquiposDeCategoria(id.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    //Relleno el spinner_equipo con los equipos obtenidos.
    public void llenar_equipos()
    {
        //Obtengo el resultado.
        Hashtable<String,Object> tabla = http_handler.getResultados();
        // Same checks again. The team list is shown only after they pass, and btt_cambiar requires
        // it to be visible.
        if(tabla == null)
            return;

        //Si el resultado no contiene nada, return;
        if(tabla.isEmpty())
            return;

        //Si el mensaje no es OK, return;
        if(!tabla.get("mensaje").equals("Ok"))
            return;

        //Si pasé las validaciones, muestro el layout_equipo
        layout_equipo.setVisibility(View.VISIBLE);

        //Obtengo el campo "datos" en una tabla.
        Hashtable<Object,Object> datos = (Hashtable<Object, Object>) tabla.get("datos");

        //Arreglo para almacenar todos los registros
        ArrayList<Equipo> array = new ArrayList<>();
        // btt_cambiar ignores position 0 because its id is 0.
        array.add(0,new Equipo(0,"Seleccionar"));

        //Recorro todos los datos obtenidos
        for(int i = 0; i < datos.size(); i++)
        {
            //Obtengo un dato a la vez
            Hashtable<Object,Object> dato = (Hashtable<Object, Object>) datos.get(i);

            //Obtengo datos de equipos.
            Integer id = (Integer) dato.get("id");
            String nombre = (String)dato.get("nombre");
            array.add(i+1,new Equipo(id,nombre));
        }

        //Adapter del array anterior
        ArrayAdapter<Equipo> adp = new ArrayAdapter<>(act, R.layout.item_spinner, array);

        //Añado el adapter al spinner_equipo
        adp.setDropDownViewResource(R.layout.item_spinner);
        spinner_equipo.setAdapter(adp);
    }
}
