/*
 * Lists Sorteo items as rows with a title, image and date, labels the date as past or upcoming,
 * and opens DetalleSorteoActivity on tap. getView reformats the date to dd/MM/yyyy and compares
 * the parsed date with the current time to choose the label. It also prepares the winners text by
 * putting each space-separated entry on its own line and stripping the @ part. Title, description,
 * winners, formatted date and image URL travel to the detail screen in a Bundle; description and
 * winners are not shown in the row itself.
 */
package com.obrevia.futboleros.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrevia.futboleros.Activities.DetalleSorteoActivity;
import com.obrevia.futboleros.Objetos.Sorteo;
import com.obrevia.futboleros.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SorteoListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Sorteo> items;

    public SorteoListAdapter(Context context, ArrayList<Sorteo> items) {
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
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_sorteo, parent, false);
        }

        Sorteo currentItem = (Sorteo) getItem(position);
        String fecha_f = currentItem.getFecha();
        // Each space becomes a line break, so three space-separated entries end up on three lines;
        // getGanadores must not return null, or replace throws.
        String ganadores = currentItem.getGanadores().replace(" ","\n");
        final String titulo = currentItem.getTitulo();
        final String descripcion = currentItem.getDescripcion();
        final String url_imagen = currentItem.getUrl_imagen();

        // Removes each '@' together with the run of lowercase letters and dots after it, so an
        // entry made of a name, '@' and a lowercase dotted domain keeps only the name. Uppercase
        // letters, digits or hyphens after the @ end the match and stay in the text.
        String patron_eliminar_mail = "(@[a-z.]*)";
        ganadores = ganadores.replaceAll(patron_eliminar_mail, "");

        TextView lblfechaView = (TextView) convertView.findViewById(R.id.sorteo_item_lbl_fecha);
        TextView fechaView = (TextView) convertView.findViewById(R.id.sorteo_item_fecha);
        TextView tituloView = (TextView) convertView.findViewById(R.id.sorteo_item_titulo);
        ImageView imagen = (ImageView) convertView.findViewById(R.id.sorteo_item_imagen);

        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.sorteo);

        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatoDestino = new SimpleDateFormat("dd/MM/yyyy");
        // The date is converted for display; if parsing throws, the raw text stays.
        try {
            Date fecha = formatoDelTexto.parse(currentItem.getFecha());
            fecha_f = formatoDestino.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
        }

        fechaView.setText(fecha_f);

        tituloView.setText(titulo);

        // The stored date parses to midnight at the start of that day in the default time zone, so
        // from that midnight on, including the draw day itself, the label says the draw already
        // took place. If parsing throws, the label is left unchanged.
        try {
            Date fecha = formatoDelTexto.parse(currentItem.getFecha());
            long ahora = System.currentTimeMillis();

            if (ahora > fecha.getTime()) {
                lblfechaView.setText("Sorteado el día: ");
            } else {
                lblfechaView.setText("A sortear el día: ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The app logo stands in while loading, on error and for a null URL.
        Glide.with(context)
                .load(url_imagen)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.futboleros_logo)
                        .error(R.drawable.futboleros_logo)
                        .fallback(R.drawable.futboleros_logo)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imagen);

        // Final copies, because the anonymous listener can capture only final locals.
        final String finalFecha_f = fecha_f;
        final String finalGanadores = ganadores;
        
        // Acciones al pinchar un sorteo
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;

                intent = new Intent(context, DetalleSorteoActivity.class);
                                
                // Winners are passed already split into lines and stripped of their @ parts; these
                // keys must match the ones DetalleSorteoActivity reads.
                Bundle bundle = new Bundle();
                bundle.putString("fecha", finalFecha_f);
                bundle.putString("titulo", titulo);
                bundle.putString("descripcion", descripcion);
                bundle.putString("ganadores", finalGanadores);
                bundle.putString("url_imagen", url_imagen);
                intent.putExtras(bundle);

                context.startActivity(intent);

            }

        });

        return convertView;
    }
}
