/*
 * Lets a user ask for a password-recovery email. Each button press copies the field text into
 * email, validates it, and for a valid address shows a progress dialog and starts
 * HTTP_Futboleros.forgotPassword. The outcome is read from the handler's result table in that
 * dialog's dismiss listener, not after the call returns.
 */
package com.obrevia.futboleros.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.Hashtable;

public class OlvidePassAct extends AppCompatActivity {

    AppCompatActivity act;

    /**
     * Snapshot of the field taken on each click; checked for emptiness together with the live
     * field text.
     */
    private String email;
    private EditText mEmailView;
    private HTTP_Futboleros http_handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_olvide_pass);
        act=this;

        mEmailView = (EditText) act.findViewById(R.id.olvide_txt_mail);

        Button btnEnviar=(Button)act.findViewById(R.id.olvide_btt_enviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = ((TextView) act.findViewById(R.id.olvide_txt_mail)).getText().toString();
                attemptEnviarForgotPassword();
            }
        });

    }

    private void attemptEnviarForgotPassword() {

        // Reset errors.
        mEmailView.setError(null);

        // Check for a valid email address.
        if(TextUtils.isEmpty(email) || mEmailView.getText().toString().trim().equals("")){
            mEmailView.setError("Debe llenar este campo");
            mEmailView.requestFocus();
            return;
        }
        else if(!Patterns.EMAIL_ADDRESS.matcher(mEmailView.getText()).matches()){
            mEmailView.setError("El correo no tiene el formato correcto. Ejemplo: xxxx@gmail.com");
            mEmailView.requestFocus();
            return;
        }
        else{
            final ProgressDialog dialog = new ProgressDialog(act);
            dialog.setMessage("Enviando...");
            dialog.show();

            // Registered before the request starts so the dismissal that ends it is caught;
            // http_handler is assigned below, before forgotPassword runs.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Hashtable resultados = http_handler.getResultados();

                    // On "Ok", estado "-5" shows the Facebook-login toast and leaves the field as
                    // typed; any other estado confirms the send and clears the field. Any other
                    // mensaje shows the table's "excepcion" text.
                    if (resultados.get("mensaje").equals("Ok")) {
                        if(resultados.get("estado").equals("-5"))
                            Toast.makeText(act, "No se puede recuperar la contraseña, debes iniciar sesión con Facebook", Toast.LENGTH_SHORT).show();
                        else{
                            Toast.makeText(act, "Mensaje enviado. Revise su correo.", Toast.LENGTH_SHORT).show();
                            mEmailView.setText("");
                        }
                    } else {
                        Toast.makeText(act, (String) resultados.get("excepcion"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
            });

            http_handler = new HTTP_Futboleros(act, dialog);

            http_handler.forgotPassword(String.valueOf(mEmailView.getText()));

        }

    }
}
