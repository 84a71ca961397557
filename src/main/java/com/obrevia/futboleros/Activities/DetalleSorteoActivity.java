/*
 * Shows one prize draw: its title, date, description, image and winners, with parts of the layout
 * switched on whether the stored user is among the winners. As with notifications, the values come
 * from intent extras or, for a nonzero id_sorteo, from a server request that is read when its
 * progress dialog is dismissed, and both paths end in llenarCampos. That method also labels the
 * date as past or upcoming by comparing it with the current time, and removes e-mail domains from
 * the winners text after the winner check. The up arrow reopens the main drawer on its draws
 * screen.
 */
package com.obrevia.futboleros.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class DetalleSorteoActivity extends AppCompatActivity{
    AppCompatActivity act;
    private String fecha, titulo, descripcion, ganadores, url_imagen;
    private TextView txt_lbl_fecha, txt_fecha, txt_titulo, txt_descripcion, txt_ganadores;
    private ImageView imv_imagen;
    private LinearLayout llayout_ganadores, llayout_ganaste;
    private Integer id_sorteo;
    private HTTP_Futboleros http_handler;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_sorteo);
        act = this;
        txt_lbl_fecha = (TextView)findViewById(R.id.sorteo_item_lbl_fecha);
        txt_fecha = (TextView)findViewById(R.id.sorteo_item_fecha);
        txt_titulo = (TextView)findViewById(R.id.sorteo_item_titulo);
        txt_descripcion = (TextView)findViewById(R.id.sorteo_item_descripcion);
        txt_ganadores = (TextView)findViewById(R.id.sorteo_item_ganadores);
        imv_imagen = (ImageView)findViewById(R.id.sorteo_item_imagen);
        llayout_ganadores = (LinearLayout)findViewById(R.id.sorteo_item_llganadores);
        llayout_ganaste = (LinearLayout)findViewById(R.id.sorteo_item_llganaste);

        Bundle bundle = getIntent().getExtras();

        // A zero or absent id means every display value is expected in the extras.
        id_sorteo = bundle.getInt("id_sorteo", 0);
        if (id_sorteo != 0){
            ProgressDialog progressDialog = new ProgressDialog(act);
            progressDialog.setMessage("Obteniendo canchas...");
            progressDialog.show();
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sorteo_recibido();
                }
            });
            http_handler = new HTTP_Futboleros(act, progressDialog);
            http_handler.getSorteo_noex(String.valueOf(id_sorteo));
            // The name is set before execute() and must match the "sorteo" key that
            // sorteo_recibido reads.
            http_handler.nombre = "sorteo";
            http_handler.execute();
        }else{
            fecha = bundle.getString("fecha");
            titulo = bundle.getString("titulo");
            descripcion = bundle.getString("descripcion");
            ganadores = bundle.getString("ganadores");
            url_imagen = bundle.getString("url_imagen");
            llenarCampos();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void sorteo_recibido() {
        Hashtable resultados_totales = http_handler.getResultados_totales();
        Hashtable resultados = (Hashtable) resultados_totales.get("sorteo");
        // A missing, empty or non-"Ok" result leaves the views as the layout defines them.
        if (resultados == null)
            return;
        if (resultados.isEmpty())
            return;
        if (!resultados.get("mensaje").equals("Ok")){
            return;
        }

        Hashtable datos_totales = (Hashtable)resultados.get("datos");
        // This is the first row of the Integer-indexed datos table; any further rows are ignored.
        Hashtable datos = (Hashtable)datos_totales.get(0);
        fecha = (String) datos.get("fecha");
        titulo = (String) datos.get("titulo");
        descripcion = (String) datos.get("descripcion");
        ganadores = (String) datos.get("ganadores");
        url_imagen = (String) datos.get("url_imagen");
        llenarCampos();
    }

    private void llenarCampos() {
        SharedPreferences settings_id = getSharedPreferences("user_futboleros", MODE_PRIVATE);
        // The username is saved at login, and after a Facebook sign-up it is the account's e-mail,
        // which is why it is searched for in the unstripped winners list.
        String username    = settings_id.getString("username", null);
        txt_fecha.setText(fecha);
        txt_titulo.setText(titulo);
        txt_descripcion.setText(descripcion);
        try{
            // Only the date is parsed, so for example "05/03/2030" becomes midnight local time of
            // that day, and from that midnight on the label already says drawn. If parsing fails,
            // the label keeps its layout text and the stack trace is printed.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            Date d1 = format.parse(fecha);
            long currentTimestamp = System.currentTimeMillis();
            if (currentTimestamp > d1.getTime()){
                txt_lbl_fecha.setText("Sorteado el día: ");
            }else{
                txt_lbl_fecha.setText("A sortear el día: ");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        Glide.with(this).load(url_imagen).apply(new RequestOptions()
                .placeholder(R.drawable.futboleros_logo)
                .error(R.drawable.futboleros_logo)
                .fallback(R.drawable.futboleros_logo)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imv_imagen);
        // There are three layouts. If the username appears anywhere in the winners text, only the
        // you-won block shows. With an empty winners string, the description and image show.
        // Otherwise the winners block replaces them.
        if (ganadores.contains(username)){
            llayout_ganaste.setVisibility(View.VISIBLE);
            llayout_ganadores.setVisibility(View.GONE);
            txt_descripcion.setVisibility(View.GONE);
            imv_imagen.setVisibility(View.GONE);
        }else{
            if (ganadores.equals("")){
                llayout_ganadores.setVisibility(View.GONE);
                llayout_ganaste.setVisibility(View.GONE);
                txt_descripcion.setVisibility(View.VISIBLE);
                imv_imagen.setVisibility(View.VISIBLE);
            }else{
                llayout_ganadores.setVisibility(View.VISIBLE);
                llayout_ganaste.setVisibility(View.GONE);
                txt_descripcion.setVisibility(View.GONE);
                imv_imagen.setVisibility(View.GONE);
            }
        }
        // Strip e-mail domains from the winners list before showing it
        ganadores = ganadores.replaceAll("(@[a-z.]*)", "");
        txt_ganadores.setText(ganadores);
    }

    @Override
    public boolean onSupportNavigateUp(){
        Intent intent = new Intent(act, MainDrawerActivity.class);
        // This clears the task and opens the drawer on its draws screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fragment", "sorteos");
        startActivity(intent);
        return true;
    }
}
