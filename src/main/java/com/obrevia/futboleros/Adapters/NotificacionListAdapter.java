/*
 * Lists notifications as rows with a title, message and dd/MM/yyyy date, alternating two
 * background colours. Tapping a row opens DetalleNotificacionActivity with that row's data.
 * getView reformats the stored yyyy-MM-dd date once and reuses the result for both the row and the
 * "fecha" extra, so the detail screen receives the same text the list shows. The image URL is not
 * displayed here; it is only passed along in the extras.
 */
package com.obrevia.futboleros.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevia.futboleros.Activities.DetalleNotificacionActivity;
import com.obrevia.futboleros.Objetos.Notificacion;
import com.obrevia.futboleros.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificacionListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Notificacion> items;

    public NotificacionListAdapter(Context context, ArrayList<Notificacion> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled one; recycled rows have every text,
        // colour and listener rewritten below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_notificacion, parent, false);
        }

        Notificacion currentItem = (Notificacion) getItem(position);
        // Final locals so that the click listener can capture them.
        final String titulo = currentItem.getTitulo();
        final String mensaje = currentItem.getMensaje();
        String fecha_f = currentItem.getFecha();
        final String url_imagen = currentItem.getUrl_imagen();

        TextView tituloView = (TextView) convertView.findViewById(R.id.sorteo_item_titulo);
        TextView mensajeView = (TextView) convertView.findViewById(R.id.notificacion_item_mensaje);
        TextView fechaView = (TextView) convertView.findViewById(R.id.sorteo_item_fecha);

        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.notificacion);

        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatoDestino = new SimpleDateFormat("dd/MM/yyyy");
        // Turns yyyy-MM-dd into dd/MM/yyyy; if parsing throws, the raw stored text is shown
        // instead.
        try {
            Date fecha = formatoDelTexto.parse(currentItem.getFecha());
            fecha_f = formatoDestino.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tituloView.setText(titulo);
        mensajeView.setText(mensaje);
        fechaView.setText(fecha_f);

        // The default colour is set first because a recycled view may carry the dark one; even
        // positions end dark and odd ones light.
        layout.setBackgroundResource(R.color.colorPrimary);
        if(position % 2 == 0){
            layout.setBackgroundResource(R.color.colorPrimaryDark);
        }

        final String finalFecha_f = fecha_f;
        // A new listener replaces the one left by a recycled row, so a tap always opens the item
        // now shown.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetalleNotificacionActivity.class);

                // These keys must match the ones DetalleNotificacionActivity reads.
                Bundle bundle = new Bundle();
                bundle.putString("fecha", finalFecha_f);
                bundle.putString("titulo", titulo);
                bundle.putString("mensaje", mensaje);
                bundle.putString("url_imagen", url_imagen);
                intent.putExtras(bundle);

                context.startActivity(intent);

            }

        });

        return convertView;
    }
}
