/*
 * Completes a Facebook sign-up by collecting an age and a team and then registering the account
 * with the server. The team is chosen through a chain: opening the screen requests leagues,
 * choosing a league requests its categories, and choosing a category requests its teams. Each
 * request gets its own progress dialog, whose dismissal fills the next spinner from the shared
 * http_handler. On submit the age and team are validated and the registration is sent. On success
 * the returned profile is stored in the user_futboleros preferences, a push token is sent and the
 * main drawer opens; on failure the server's error text is shown and Facebook is logged out.
 */
package com.obrevia.futboleros.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obrevia.futboleros.Objetos.Categoria;
import com.obrevia.futboleros.Objetos.Equipo;
import com.obrevia.futboleros.Objetos.Liga;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.ArrayList;
import java.util.Hashtable;

public class FacebookRegisterDatosActivity extends AppCompatActivity {
    Activity act;
    /**
     * This field is replaced for every request, so each dismiss callback reads the results of the
     * handler assigned just before its dialog was shown.
     */
    private HTTP_Futboleros http_handler;
    /**
     * The Facebook values arrive in the launching intent, while edad and id_equipo are filled from
     * the form at submit time.
     */
    private String edad, id_equipo, fbEmail, fbNombre, fbApellido, fbID, fbToken;
    private EditText mEdadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_register_datos);
        act = this;

        mEdadView = (EditText) findViewById(R.id.regist_txt_edad);

        // These values are read once here and forwarded unchanged to registrarseFacebook.
        Intent intent = act.getIntent();
        fbEmail = intent.getStringExtra("fbEmail");
        fbNombre = intent.getStringExtra("fbNombre");
        fbApellido = intent.getStringExtra("fbApellido");
        fbID = intent.getStringExtra("fbID");
        fbToken = intent.getStringExtra("fbToken");

        // The league list is requested as soon as the screen opens, and llenar_ligas runs when
        // this dialog is dismissed.
        ProgressDialog progressDialog = new ProgressDialog(act);
        progressDialog.setMessage("Obteniendo Datos...");
        progressDialog.show();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                llenar_ligas();
            }
        });
        http_handler = new HTTP_Futboleros(act, progressDialog);
        http_handler.getLigasTodo();

        Button btt_registrar = (Button) findViewById(R.id.regist_btt_registrar);
        btt_registrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The age text is captured at click time, before validation.
                edad = ((TextView)act.findViewById(R.id.regist_txt_edad)).getText().toString();
                attemptRegister();
            }
        });
    }

    /**
     * Checks run in this order: empty age, then an age not above zero, then the team selection. A
     * bad age sets the field error and focuses it, while a missing team returns with no message at
     * all.
     */
    private void attemptRegister(){
        mEdadView.setError(null);
        Spinner spin_equipos = (Spinner) act.findViewById(R.id.spin_equipo);

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(edad)){
            mEdadView.setError("Debe llenar este campo");
            focusView = mEdadView;
            cancel = true;
        }else if(Integer.parseInt(edad) <= 0){
            mEdadView.setError("La edad debe ser mayor que 0");
            focusView = mEdadView;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView.requestFocus();
        }else {
            // Returns silently, with no error message, when no team is chosen or the team row is
            // hidden. ArrayAdapter reports the position as the item id, so id 0 is the
            // "Seleccionar" placeholder.
            if (spin_equipos.getSelectedItem() == null || act.findViewById(R.id.layout_equipo).getVisibility() == View.GONE)
                return;
            if (spin_equipos.getSelectedItemId() == 0)
                return;

            edad = mEdadView.getText().toString();
            // The team id comes from the Equipo object rather than the spinner position, because
            // position 0 holds the placeholder.
            id_equipo = ((Equipo)spin_equipos.getSelectedItem()).getId().toString();

            fbRegistrarseAPI(fbEmail, fbNombre, fbApellido, fbID, fbToken, edad, id_equipo);
        }
    }

    /**
     * Sends the registration with a progress dialog. The outcome is handled when that dialog is
     * dismissed, by reading the handler created at the end of this method.
     */
    private void fbRegistrarseAPI(String fbEmail, String fbNombre, String fbApellido, String fbID, String fbToken,
                               String edad, String id_equipo) {
        ProgressDialog progressDialog = new ProgressDialog(act);
        progressDialog.setMessage("Ingresando...");
        progressDialog.show();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Hashtable resultados = http_handler.getResultados();
                String mensaje = (String)resultados.get("mensaje");
                // On failure the server's excepcion text is shown and the Facebook session is
                // closed, leaving the user on this form.
                if (!mensaje.equals("Ok")){
                    Toast.makeText(act, (String)resultados.get("excepcion"), Toast.LENGTH_SHORT).show();
                    fbLogout();
                }else{
                    // The Facebook e-mail becomes the stored username, which other screens compare
                    // against e.g. draw winners.
                    String username = fbEmail;
                    Hashtable datos_totales = (Hashtable)resultados.get("datos");
                    Hashtable datos = (Hashtable)datos_totales.get(0);
                    int id_user = (int) datos.get("id");
                    // This int shadows the String id_equipo parameter and holds the team exactly
                    // as the server returned it.
                    int id_equipo = (int) datos.get("id_equipo");
                    String equipo = (String) datos.get("equipo");
                    int id_categoria = (int) datos.get("id_categoria");
                    String categoria = (String) datos.get("categoria");
                    int id_liga = (int) datos.get("id_liga");
                    String liga = (String) datos.get("liga");

                    // The profile is stored in the user_futboleros preferences file. The password
                    // is left blank and the facebook flag marks this as a Facebook account.
                    SharedPreferences settings_id = getSharedPreferences("user_futboleros", MODE_PRIVATE);
                    SharedPreferences.Editor editor_id = settings_id.edit();
                    editor_id.putInt("id_user", id_user);
                    editor_id.putString("username", username);
                    editor_id.putString("password", "");
                    editor_id.putString("equipo", equipo);
                    editor_id.putString("categoria", categoria);
                    editor_id.putString("liga", liga);
                    editor_id.putInt("id_equipo", id_equipo);
                    editor_id.putInt("id_categoria", id_categoria);
                    editor_id.putInt("id_liga", id_liga);
                    editor_id.putInt("activarSonido", 1);
                    editor_id.putBoolean("facebook", true);
                    editor_id.apply();

                    SharedPreferences settings1 = getSharedPreferences("user_futboleros", MODE_PRIVATE);
                    // A token already stored in preferences takes precedence; otherwise the
                    // Firebase instance token is used. That token can still be null, and then
                    // nothing is sent.
                    String token = settings1.getString("token", null);        //guarda el token
                    if (token == null) {
                        token = FirebaseInstanceId.getInstance().getToken();
                    }
                    if (token != null){
                        // This handler has no progress dialog, so the token is sent without a
                        // callback and the activity moves on right away.
                        http_handler = new HTTP_Futboleros(act);
                        http_handler.guardarToken(String.valueOf(id_user), token);
                    }
                    Intent intent = new Intent(act, MainDrawerActivity.class);
                    // Clearing the task keeps back navigation from returning to the registration
                    // screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
        http_handler = new HTTP_Futboleros(act, progressDialog);
        http_handler.registrarseFacebook(fbEmail, fbNombre, fbApellido, fbID, fbToken, edad, id_equipo);
    }

    private void fbLogout(){
        // Logging out is skipped when there is no current Facebook session.
        if(AccessToken.getCurrentAccessToken() == null){
            return;
        }
        LoginManager.getInstance().logOut();
    };

    /**
     * Fills the league spinner from the first request's results. A "Seleccionar" entry with id 0
     * goes at position 0 and the server rows follow it, so three leagues give four entries. A
     * missing, empty or non-"Ok" result makes this return silently.
     */
    public void llenar_ligas() {
        final Spinner spinner_liga = (Spinner)act.findViewById(R.id.spin_liga);
        final LinearLayout layout_categoria = (LinearLayout)act.findViewById(R.id.layout_categoria);
        final LinearLayout layout_equipo = (LinearLayout)act.findViewById(R.id.layout_equipo);
        Hashtable resultados = http_handler.getResultados();
        if (resultados == null)
            return;
        if (resultados.isEmpty())
            return;
        if (!resultados.get("mensaje").equals("Ok")){
            return;
        }
        Hashtable datos_totales = (Hashtable)resultados.get("datos");
        ArrayList<Liga> list_liga = new ArrayList<Liga>();
        list_liga.add(0, new Liga(0, "Seleccionar"));
        // The datos table is keyed by Integer row index 0..n-1, and row i goes to list position
        // i+1, after the placeholder.
        for (int i=0; i < datos_totales.size(); i++){
            Hashtable datos = (Hashtable)datos_totales.get(i);
            Integer id = (Integer) datos.get("id");                 //obtiene el id en caso de ser un json
            String nombre = (String) datos.get("nombre");

            list_liga.add(i+1, new Liga(id, nombre));            //guarda el item
        }
        ArrayAdapter<Liga> spinnerArrayAdapter_liga = new ArrayAdapter<Liga>(act, R.layout.item_spinner, list_liga);
        spinnerArrayAdapter_liga.setDropDownViewResource(R.layout.item_spinner);
        spinner_liga.setAdapter(spinnerArrayAdapter_liga);
        spinner_liga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Integer id_liga = ((Liga)spinner_liga.getItemAtPosition(position)).getId();
                // Any league change hides the category and team rows, so old choices disappear
                // until new data arrives. Picking the placeholder, including the spinner's initial
                // selection, stops here.
                layout_categoria.setVisibility(View.GONE);
                layout_equipo.setVisibility(View.GONE);
                if (id_liga != 0) {
                    ProgressDialog progressDialog = new ProgressDialog(act);
                    progressDialog.setMessage("Obteniendo Datos...");
                    progressDialog.show();
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            llenar_categorias();
                        }
                    });
                    // llenar_categorias reads this new handler once its dialog is dismissed.
                    http_handler = new HTTP_Futboleros(act, progressDialog);
                    http_handler.getCategoriasDeLiga(id_liga.toString());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Follows the same pattern one level down: the category row is shown only after an "Ok"
     * response, and its spinner starts with the id-0 placeholder.
     */
    public void llenar_categorias() {
        final Spinner spinner_categoria = (Spinner)act.findViewById(R.id.spin_categoria);
        final LinearLayout layout_categoria = (LinearLayout)act.findViewById(R.id.layout_categoria);
        final LinearLayout layout_equipo = (LinearLayout)act.findViewById(R.id.layout_equipo);
        Hashtable resultados = http_handler.getResultados();
        if (resultados == null)
            return;
        if (resultados.isEmpty())
            return;
        if (!resultados.get("mensaje").equals("Ok")){
            return;
        }
        // The row is shown only after all three early returns pass, so a failed request keeps it
        // hidden.
        layout_categoria.setVisibility(View.VISIBLE);

        Hashtable datos_totales = (Hashtable)resultados.get("datos");
        ArrayList<Categoria> list_categoria = new ArrayList<Categoria>();
        list_categoria.add(0, new Categoria(0, "Seleccionar"));
        for (int i=0; i < datos_totales.size(); i++){
            Hashtable datos = (Hashtable)datos_totales.get(i);
            Integer id = (Integer) datos.get("id");                 //obtiene el id en caso de ser un json
            String nombre = (String) datos.get("nombre");

            list_categoria.add(i+1, new Categoria(id, nombre));            //guarda el item
        }
        ArrayAdapter<Categoria> spinnerArrayAdapter_cat = new ArrayAdapter<Categoria>(act, R.layout.item_spinner, list_categoria);
        spinnerArrayAdapter_cat.setDropDownViewResource(R.layout.item_spinner);
        spinner_categoria.setAdapter(spinnerArrayAdapter_cat);
        spinner_categoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Integer id_categoria = ((Categoria)spinner_categoria.getItemAtPosition(position)).getId();
                // A new category hides the team row, and the placeholder stops here, leaving no
                // team selectable.
                layout_equipo.setVisibility(View.GONE);
                if (id_categoria != 0) {
                    ProgressDialog progressDialog = new ProgressDialog(act);
                    progressDialog.setMessage("Obteniendo Datos...");
                    progressDialog.show();
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            llenar_equipos();
                        }
                    });
                    http_handler = new HTTP_Futboleros(act, progressDialog);
                    http_handler.getEquiposDeCategoria(id_categoria.toString());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Last level of the chain: shows the team row and fills its spinner with the id-0 placeholder
     * first. No listener is set because the chosen team is read only when registering.
     */
    public void llenar_equipos() {
        final Spinner spinner_equipos = (Spinner)act.findViewById(R.id.spin_equipo);
        final LinearLayout layout_equipo = (LinearLayout)act.findViewById(R.id.layout_equipo);
        Hashtable resultados = http_handler.getResultados();
        if (resultados == null)
            return;
        if (resultados.isEmpty())
            return;
        if (!resultados.get("mensaje").equals("Ok")){
            return;
        }
        layout_equipo.setVisibility(View.VISIBLE);

        Hashtable datos_totales = (Hashtable)resultados.get("datos");
        ArrayList<Equipo> list_equipos = new ArrayList<Equipo>();
        list_equipos.add(0, new Equipo(0, "Seleccionar"));
        for (int i=0; i < datos_totales.size(); i++){
            Hashtable datos = (Hashtable)datos_totales.get(i);
            Integer id = (Integer) datos.get("id");                 //obtiene el id en caso de ser un json
            String nombre = (String) datos.get("nombre");

            list_equipos.add(i+1, new Equipo(id, nombre));            //guarda el item
        }
        ArrayAdapter<Equipo> spinnerArrayAdapter_cat = new ArrayAdapter<Equipo>(act, R.layout.item_spinner, list_equipos);
        spinnerArrayAdapter_cat.setDropDownViewResource(R.layout.item_spinner);
        spinner_equipos.setAdapter(spinnerArrayAdapter_cat);
    }
}
