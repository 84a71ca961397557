/*
 * Runs a registration form where the user picks a league, then a category, then a team from three
 * linked spinners. Each step opens a progress dialog, starts a request on a new HTTP_Futboleros
 * handler that receives that dialog, and does its follow-up in the dialog's dismiss callback,
 * reading the results from the handler in the http_handler field. attemptRegister checks the
 * fields and the team choice and then sends the registration. On a positive answer,
 * registracion_realizada saves the user's data to the "user_futboleros" preferences, sends the
 * messaging token and opens the main screen in a fresh task.
 */
package com.obrevia.futboleros.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obrevia.futboleros.Objetos.Categoria;
import com.obrevia.futboleros.Objetos.Equipo;
import com.obrevia.futboleros.Objetos.Liga;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RegistAct extends AppCompatActivity  {

    /**
     * The activity itself, used as the Context and for findViewById inside anonymous listeners.
     */
    Activity act;
    // UI references.
    private EditText mEmailView,mPasswordView,mCheckPasswordView,mEdadView;
    /**
     * Replaced by a new handler for each request. Every dismiss callback reads getResultados from
     * whichever handler this field holds when the callback runs.
     */
    private HTTP_Futboleros http_handler;
    /**
     * Text copied from the form. attemptRegister refills all four before validating, so values set
     * elsewhere are overwritten.
     */
    private String password,checkpassword,edad,email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        act = this;

        // Set up the registration form.
        mEdadView = (EditText) findViewById(R.id.regist_txt_edad);
        mEmailView = (EditText) findViewById(R.id.regist_txt_mail);
        mPasswordView = (EditText) findViewById(R.id.regist_txt_password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The action id is either the layout's sign-in id or IME_NULL, which is the id
                // reported when Enter is pressed instead of an IME action. Both submit the form;
                // any other action is left to the default handling by returning false.
                if (id == R.id.sign_in_button || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

        mCheckPasswordView = (EditText) findViewById(R.id.regist_txt_checkpassword);
        mCheckPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.sign_in_button || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });
        // This filter will disallow all whitespace characters in the input:
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // If any character of the inserted span is whitespace, returning "" drops the
                // whole insertion. Pasting "ab c" therefore adds nothing, while "abc" is kept
                // unchanged because null means accept as is.
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // Apply the filter to the password fields:
        mPasswordView.setFilters(new InputFilter[]{filter});
        mCheckPasswordView.setFilters(new InputFilter[]{filter});

        Button mRegistButton = (Button) findViewById(R.id.regist_btt_registrar);

        // The league list is filled only when this dialog is dismissed. The handler gets the
        // dialog so the dismissal can follow the request, and llenar_ligas then reads the
        // handler's results.
        ProgressDialog progreso = new ProgressDialog(act);
        progreso.setMessage("Obteniendo Datos...");
        progreso.show();

        progreso.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                llenar_ligas();
            }
        });

        http_handler = new HTTP_Futboleros(act,progreso);
        http_handler.getLigasTodo();

        mRegistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These locals shadow the fields. attemptRegister reads the same views again
                // through the fields, so these copies are replaced right away.
                TextView mPasswordView = (TextView) act.findViewById(R.id.regist_txt_password);
                password = mPasswordView.getText().toString();

                TextView mCheckPasswordView = (TextView) act.findViewById(R.id.regist_txt_checkpassword);
                checkpassword = mCheckPasswordView.getText().toString();

                TextView mEdadView = (TextView) act.findViewById(R.id.regist_txt_edad);
                edad = mEdadView.getText().toString();

                TextView mEmailView = (TextView) act.findViewById(R.id.regist_txt_mail);
                email = mEmailView.getText().toString();

                attemptRegister();
            }
        });
    }

    /**
     * Checks the fields in a fixed order: email, age, password, confirmation, then the team. It
     * stops at the first failure and marks that field with an error and focus. The request is sent
     * only if every check passes.
     */
    private void attemptRegister() {
        password = mPasswordView.getText().toString();
        checkpassword = mCheckPasswordView.getText().toString();
        edad = mEdadView.getText().toString();
        email = mEmailView.getText().toString();

        // Reset errors.
        mPasswordView.setError(null);
        mCheckPasswordView.setError(null);
        mEdadView.setError(null);
        mEmailView.setError(null);

        Spinner mEquipoSpinner = (Spinner) act.findViewById(R.id.spin_equipo);
        LinearLayout layout_equipo = (LinearLayout) act.findViewById(R.id.layout_equipo);

        // The trim test catches input made only of spaces, such as "   ", which TextUtils.isEmpty
        // lets through.
        if (TextUtils.isEmpty(email) || mEmailView.getText().toString().trim().equals("")) {
            // Check for a valid email address.
            mEmailView.setError("Debe llenar este campo");
            mEmailView.requestFocus();
            return;
        }
        else {
            if (! android.util.Patterns.EMAIL_ADDRESS.matcher(mEmailView.getText()).matches()) {
                mEmailView.setError("El correo no tiene el formato correcto. Ejemplo: xxxx@gmail.com");
                mEmailView.requestFocus();
                return;
            }
        }
        // Check for a valid edad
        if (TextUtils.isEmpty(edad)) {
            mEdadView.setError("Debe llenar este campo");
            mEdadView.requestFocus();
            return;
        }
        else {
            // The age is compared to "0" as text, not parsed as a number.
            if (edad.equalsIgnoreCase("0")) {
                mEdadView.setError("La edad debe ser mayor que 0");
                mEdadView.requestFocus();
                return;
            }
        }

        // Check for a valid password
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError("Debe llenar este campo");
            mPasswordView.requestFocus();
            return;
        }
        // Check for a valid check password
        if (TextUtils.isEmpty(checkpassword)) {
            mCheckPasswordView.setError("Debe llenar este campo");
            mCheckPasswordView.requestFocus();
            return;
        }
        //verificar que las dos contraseñas sean iguales
        if (!password.equals(checkpassword)) {
            mCheckPasswordView.setError("Las contraseñas dadas no son iguales");
            mCheckPasswordView.requestFocus();
            return;
        }

        // The team layout stays GONE until llenar_equipos gets a successful answer. Without a
        // visible team spinner, registration stops here without showing any error.
        if (mEquipoSpinner.getSelectedItem() == null || layout_equipo.getVisibility() == View.GONE)
            return ;

        // The first entry is the "Seleccionar" placeholder
        if (mEquipoSpinner.getSelectedItemId() == 0) {
            return ;
        }

        String mPassword = mPasswordView.getText().toString();
        String mEdad = mEdadView.getText().toString();
        String mEmail = mEmailView.getText().toString().trim();
        // The cast holds because llenar_equipos fills this spinner with Equipo objects only.
        Equipo mEquipo = (Equipo) mEquipoSpinner.getSelectedItem();
        Integer id_equipo = mEquipo.getId();

        // registracion_realizada runs when this dialog is dismissed and reads the answer from the
        // handler created just below.
        ProgressDialog progreso = new ProgressDialog(act);
        progreso.setMessage("Ingresando...");
        progreso.show();

        progreso.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                registracion_realizada();
            }
        });

        http_handler = new HTTP_Futboleros(act,progreso);
        http_handler.register(mEmail,mPassword,mEdad,id_equipo.toString());

    }


    /**
     * Reads the registration answer. If "mensaje" is not "Ok", it shows the "excepcion" text as a
     * toast and stays on the form. Otherwise it takes the first row of "datos" and writes the
     * user, team, category and league data to preferences. It then sends the token and replaces
     * the task with the main screen.
     */
    public void registracion_realizada() {

        Hashtable resultados = http_handler.getResultados();

        if (!resultados.get("mensaje").equals("Ok")) {
            Toast.makeText(act, (String) resultados.get("excepcion"), Toast.LENGTH_SHORT).show();
            return ;
        }

        TextView mailView = (TextView) act.findViewById(R.id.regist_txt_mail);
        TextView passView = (TextView) act.findViewById(R.id.regist_txt_password);
        // Prefixing "" turns the views' CharSequence into a String.
        String username = "" + mailView.getText();
        String password = "" + passView.getText();

        // "datos" is a Hashtable keyed by row index, so get(0) is the first row. The (int) casts
        // unbox Integer values and throw if a key is missing.
        Hashtable values = (Hashtable) resultados.get("datos");
        Hashtable val2 = (Hashtable) values.get(0);

        int id_user = (int) val2.get("id");
        int id_equipo = (int) val2.get("id_equipo");
        String nombre_equipo = (String) val2.get("equipo");
        int id_categoria = (int) val2.get("id_categoria");
        String nombre_categoria = (String) val2.get("categoria");
        int id_liga = (int) val2.get("id_liga");
        String nombre_liga = (String) val2.get("liga");

        // SplashActivity later checks "username" in this same file to decide whether the user is
        // logged in. Notifications and sound both start set to 1.
        SharedPreferences sharedPref = act.getSharedPreferences("user_futboleros",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("id_user",id_user);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("equipo", nombre_equipo);
        editor.putString("categoria", nombre_categoria);
        editor.putString("liga", nombre_liga);
        editor.putInt("id_equipo", id_equipo);
        editor.putInt("id_categoria", id_categoria);
        editor.putInt("id_liga", id_liga);
        editor.putBoolean("facebook", false);
        editor.putInt("activarNotificaciones", 1);
        editor.putInt("activarSonido", 1);
        editor.apply();

        // A token already saved under "token" is used first. Otherwise the current Firebase
        // instance token is requested, which can still be null. In that case nothing is sent.
        String token = act.getSharedPreferences("user_futboleros", Context.MODE_PRIVATE)
                .getString("token", null);

        if (token == null)
            token = FirebaseInstanceId.getInstance().getToken();

        if (token != null) {
            //enviar el token al servidor
            http_handler = new HTTP_Futboleros(act);
            http_handler.guardarToken(String.valueOf(id_user),token);
        }

        Intent intent = new Intent(act,MainDrawerActivity.class);
        // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task, so Back cannot return
        // to this form. finish then closes the form as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
        act.finish();
    }

    /**
     * Fills the league spinner from the handler's results. It returns without change on a null,
     * empty or non-"Ok" result. Position 0 is always a "Seleccionar" placeholder with id 0, and
     * the server rows follow from position 1.
     */
    public void llenar_ligas() {

        Spinner mLigaSpinner = (Spinner) act.findViewById(R.id.spin_liga);
        LinearLayout layout_categoria = (LinearLayout) act.findViewById(R.id.layout_categoria);
        LinearLayout layout_equipo = (LinearLayout) act.findViewById(R.id.layout_equipo);

        Hashtable resultados = http_handler.getResultados();

        if (resultados == null)
            return;

        if (resultados.isEmpty())
            return;

        if (!resultados.get("mensaje").equals("Ok"))
            return ;

        Hashtable values = (Hashtable) resultados.get("datos");

        List<Liga> ligas = new ArrayList<Liga>();
        ligas.add(0, new Liga(0,"Seleccionar"));

        // Each server row i goes to position i+1 behind the placeholder. With three leagues the
        // list becomes [Seleccionar, L1, L2, L3].
        for (int i=0;i<values.size();i++)
        {
            Hashtable val2 = (Hashtable) values.get(i);
            int id_liga = (int) val2.get("id");
            String nombre_liga = (String) val2.get("nombre");
            ligas.add((i+1),new Liga(id_liga,nombre_liga));
        }

        ArrayAdapter<Liga> adapter;
        // Creando adaptador
        adapter = new ArrayAdapter<Liga>(act, R.layout.item_spinner, ligas);

        adapter.setDropDownViewResource(R.layout.item_spinner);
        mLigaSpinner.setAdapter(adapter);
        mLigaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Liga mLiga = (Liga) mLigaSpinner.getItemAtPosition(position);
                Integer id_liga = mLiga.getId();

                // Any new league choice hides both lower levels first, so no category or team from
                // the previous league stays visible. They reappear only after the new requests
                // succeed.
                layout_categoria.setVisibility(View.GONE);
                layout_equipo.setVisibility(View.GONE);
                // The placeholder has id 0 and starts no request, so selecting it, including when
                // it is selected first, only leaves the lower levels hidden.
                if (id_liga != 0) {

                    ProgressDialog progreso = new ProgressDialog(act);
                    progreso.setMessage("Obteniendo Datos...");
                    progreso.show();

                    progreso.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            llenar_categorias();
                        }
                    });

                    http_handler = new HTTP_Futboleros(act,progreso);
                    http_handler.getCategoriasDeLiga(id_liga.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Works like llenar_ligas, one level down. The category layout is shown only after a
     * successful answer. Choosing a category hides the team layout and, unless it is the
     * placeholder, requests that category's teams, which llenar_equipos then receives.
     */
    public void llenar_categorias() {

        Spinner mCategoriaSpinner = (Spinner) act.findViewById(R.id.spin_categoria);
        LinearLayout layout_categoria = (LinearLayout) act.findViewById(R.id.layout_categoria);
        LinearLayout layout_equipo = (LinearLayout) act.findViewById(R.id.layout_equipo);

        Hashtable resultados = http_handler.getResultados();

        if (resultados == null)
            return;

        if (resultados.isEmpty())
            return;

        if (!resultados.get("mensaje").equals("Ok"))
            return ;

        layout_categoria.setVisibility(View.VISIBLE);

        Hashtable values = (Hashtable) resultados.get("datos");

        List<Categoria> categorias = new ArrayList<Categoria>();
        categorias.add(0, new Categoria(0,"Seleccionar"));

        for (int i=0;i<values.size();i++)
        {
            Hashtable val2 = (Hashtable) values.get(i);
            int id_categoria = (int) val2.get("id");
            String nombre_categoria = (String) val2.get("nombre");
            categorias.add((i+1),new Categoria(id_categoria,nombre_categoria));
        }

        ArrayAdapter<Categoria> adapter;
        // Creando adaptador
        adapter = new ArrayAdapter<Categoria>(act, R.layout.item_spinner, categorias);

        adapter.setDropDownViewResource(R.layout.item_spinner);
        mCategoriaSpinner.setAdapter(adapter);
        mCategoriaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Categoria mCategoria = (Categoria) mCategoriaSpinner.getItemAtPosition(position);
                Integer id_categoria = mCategoria.getId();

                layout_equipo.setVisibility(View.GONE);
                // Id 0 is the placeholder, so no team request is made for it.
                if (id_categoria != 0) {

                    ProgressDialog progreso = new ProgressDialog(act);
                    progreso.setMessage("Obteniendo Datos...");
                    progreso.show();

                    progreso.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            llenar_equipos();
                        }
                    });

                    http_handler = new HTTP_Futboleros(act,progreso);
                    http_handler.getEquiposDeCategoria(id_categoria.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Last level. It shows the team layout and fills its spinner with a placeholder plus the
     * returned teams. No selection listener is set, because attemptRegister reads the chosen team
     * directly.
     */
    public void llenar_equipos() {

        Spinner mEquipoSpinner = (Spinner) act.findViewById(R.id.spin_equipo);
        LinearLayout layout_equipo = (LinearLayout) act.findViewById(R.id.layout_equipo);

        Hashtable resultados = http_handler.getResultados();

        if (resultados == null)
            return;

        if (resultados.isEmpty())
            return;

        if (!resultados.get("mensaje").equals("Ok"))
            return ;

        layout_equipo.setVisibility(View.VISIBLE);

        Hashtable values = (Hashtable) resultados.get("datos");

        List<Equipo> equipos = new ArrayList<Equipo>();

        equipos.add(0, new Equipo(0,"Seleccionar"));

        for (int i=0;i<values.size();i++)
        {
            Hashtable val2 = (Hashtable) values.get(i);
            int id_equipo = (int) val2.get("id");
            String nombre_equipo = (String) val2.get("nombre");
            equipos.add((i+1),new Equipo(id_equipo,nombre_equipo));
        }

        ArrayAdapter<Equipo> adapter;
        // Creando adaptador
        adapter = new ArrayAdapter<Equipo>(act, R.layout.item_spinner, equipos);

        adapter.setDropDownViewResource(R.layout.item_spinner);
        mEquipoSpinner.setAdapter(adapter);
    }

}
