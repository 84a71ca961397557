/*
 * Shows one notification's title, message, date and image. The values come either straight from
 * the launching intent's extras or, when the extras carry a nonzero id_notificacion, from a server
 * request that is read once its progress dialog is dismissed. Both paths store the four values in
 * fields and then call llenarCampos to copy them into the views. The toolbar's up arrow reopens
 * the main drawer on its notifications screen.
 */
package com.obrevia.futboleros.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.Hashtable;

public class DetalleNotificacionActivity extends AppCompatActivity{
    AppCompatActivity act;
    private String fecha, titulo, mensaje, url_imagen;
    private TextView txt_titulo, txt_mensaje, txt_fecha;
    private ImageView imv_imagen;
    private Integer id_notificacion;
    private HTTP_Futboleros http_handler;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_notificacion);
        act = this;
        txt_titulo = (TextView)findViewById(R.id.sorteo_item_titulo);
        txt_mensaje = (TextView)findViewById(R.id.notificacion_item_mensaje);
        txt_fecha = (TextView)findViewById(R.id.sorteo_item_fecha);
        imv_imagen = (ImageView)findViewById(R.id.notificacion_item_imagen);

        Bundle bundle = getIntent().getExtras();
        // A missing or zero id selects the extras path; any other value triggers a fetch by that
        // id.
        id_notificacion = bundle.getInt("id_notificacion", 0);
        if (id_notificacion != 0){
            ProgressDialog progressDialog = new ProgressDialog(act);
            progressDialog.setMessage("Obteniendo canchas...");
            progressDialog.show();
            // The response is read in this dismiss listener, not right after execute(), so closing
            // the dialog is what hands control back to this activity.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    notificacion_recibida();
                }
            });
            http_handler = new HTTP_Futboleros(act, progressDialog);
            http_handler.getNotificacion_noex(String.valueOf(id_notificacion));
            // The name is set before execute() and must match the key "notificacion" that
            // notificacion_recibida looks up in the handler's combined results.
            http_handler.nombre = "notificacion";
            http_handler.execute();
        }else{
            fecha = bundle.getString("fecha");
            titulo = bundle.getString("titulo");
            mensaje = bundle.getString("mensaje");
            url_imagen = bundle.getString("url_imagen");
            llenarCampos();
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void notificacion_recibida() {
        // A missing entry, an empty entry or a mensaje other than "Ok" makes this return without
        // touching the views, so the layout's default text stays.
        Hashtable resultados_totales = http_handler.getResultados_totales();
        Hashtable resultados = (Hashtable) resultados_totales.get("notificacion");
        if (resultados == null)
            return;
        if (resultados.isEmpty())
            return;
        if (!resultados.get("mensaje").equals("Ok")){
            return;
        }

        Hashtable datos_totales = (Hashtable)resultados.get("datos");
        // The datos table is keyed by Integer row index, so get(0) takes the first row, and only
        // that row is shown.
        Hashtable datos = (Hashtable)datos_totales.get(0);
        titulo = (String) datos.get("titulo");
        mensaje = (String) datos.get("mensaje");
        fecha = (String) datos.get("fecha");
        url_imagen = (String) datos.get("url_imagen");
        llenarCampos();
    }

    private void llenarCampos() {
        txt_fecha.setText(fecha);
        txt_titulo.setText(titulo);
        txt_mensaje.setText(mensaje);
        // With a null url_imagen Glide shows the fallback logo, and the same logo covers loading
        // and failed loads.
        Glide.with(act).load(url_imagen).apply(new RequestOptions()
                .placeholder(R.drawable.futboleros_logo)
                .error(R.drawable.futboleros_logo)
                .fallback(R.drawable.futboleros_logo)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imv_imagen);
    }

    @Override
    public boolean onSupportNavigateUp(){
        Intent intent = new Intent(act, MainDrawerActivity.class);
        // NEW_TASK with CLEAR_TASK discards the current back stack, so the drawer starts as the
        // only activity, and the fragment extra selects its notifications screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fragment", "notificaciones");
        startActivity(intent);
        return true;
    }
}
