/*
 * Shows a contact form where the user picks a query type from a resource list and types a message.
 * Sending first checks the text locally, then reads the stored username and passes it, the message
 * and the chosen type to the HTTP handler while a progress dialog is shown. When that dialog
 * closes, its dismiss listener reads the handler's result table and shows either the returned
 * error text or a confirmation.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.Hashtable;

public class ContactoFragment extends Fragment {
    /**
     * Set only in onActivityCreated, so onOptionsItemSelected depends on that having run first.
     */
    FragmentActivity act;
    /**
     * Replaced on every send; the dismiss listener reads results from whichever handler was
     * assigned last.
     */
    private HTTP_Futboleros http_handler;

    boolean paused = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // toggle nav drawer on selecting action bar app icon/title
        DrawerLayout drawer = (DrawerLayout) act.findViewById(R.id.drawer);
        // Closes the drawer if it is open and opens it otherwise, then returns whatever the
        // superclass returns.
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
        View rootView = inflater.inflate(R.layout.fragment_contacto, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act = getActivity();
        act.setTitle("Contacto");
        Spinner spinner_tipos_consulta = (Spinner) act.findViewById(R.id.spinner_tipo_consulta);
        final Button bttn_enviar_consulta = (Button) act.findViewById(R.id.btt_enviar_consulta);

        // The same item layout is used for the closed spinner and for its dropdown rows.
        ArrayAdapter<String> adp = new ArrayAdapter<>(act,R.layout.item_spinner,getResources().getStringArray(R.array.tipos_consulta));
        adp.setDropDownViewResource(R.layout.item_spinner);
        spinner_tipos_consulta.setAdapter(adp);

        bttn_enviar_consulta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText txt_consulta = (EditText) act.findViewById(R.id.txt_consulta);
                final Spinner spinner_tipo_consulta = (Spinner) act.findViewById(R.id.spinner_tipo_consulta);

                SharedPreferences preferences = act.getSharedPreferences("user_futboleros",Context.MODE_PRIVATE);
                final String username = preferences.getString("username", null);

                // Trimming first means a message of only spaces, such as "   ", becomes "" and is
                // rejected.
                if(txt_consulta.getText().toString().trim().equals(""))
                {
                    Toast.makeText(act,"El mensaje no debe ser vacío.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The length is measured on the untrimmed text, so surrounding spaces count: 498
                // letters plus 3 spaces is 501 and is refused.
                if(txt_consulta.getText().toString().length() > 500)
                {
                    Toast.makeText(act,"Se admite un máximo de 500 caracteres.", Toast.LENGTH_LONG).show();
                    return;
                }

                //Muestro el mensaje Enviando
                final ProgressDialog loading = new ProgressDialog(act);
                loading.setMessage("Enviando...");
                loading.show();

                //Cuando termine de enviar
                loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //Obtengo el resultado y limpio el mensaje.
                        Hashtable<String,Object> tabla = http_handler.getResultados();
                        final EditText txt_consulta = (EditText) act.findViewById(R.id.txt_consulta);
                        // The message box is cleared on both success and failure, so a failed
                        // message must be retyped.
                        txt_consulta.setText("");

                        //Si el mensaje no es OK, return;
                        if(!tabla.get("mensaje").equals("Ok"))
                        {
                            Toast.makeText(act,(String)tabla.get("excepcion"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(act,"Consulta enviada. Nos contactaremos a la brevedad.", Toast.LENGTH_LONG).show();
                    }
                });

                http_handler = new HTTP_Futboleros(act,loading);
                // The username falls back to null when no "username" key is stored, and the
                // message is sent as typed, not trimmed.
                http_handler.enviarConsulta(username,txt_consulta.getText().toString(),spinner_tipo_consulta.getSelectedItem().toString());
            }
        });
    }
}
