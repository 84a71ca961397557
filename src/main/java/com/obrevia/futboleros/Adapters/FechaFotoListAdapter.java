/*
 * Renders each FechaFoto as a row with a spelled-out date title and a Glide-loaded cover image,
 * and opens FotosActivity for that date when the row is tapped. getView reads the item and turns
 * its yyyy-MM-dd date into a "weekday day de month del year" string. That one string is both the
 * row title and the "fecha" extra, so the photo screen receives exactly the text the list showed.
 * Rows are recycled through convertView, so the title, image and listener are rewritten on every
 * call.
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
import com.obrevia.futboleros.Activities.FotosActivity;
import com.obrevia.futboleros.Objetos.FechaFoto;
import com.obrevia.futboleros.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FechaFotoListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FechaFoto> items;

    public FechaFotoListAdapter(Context context, ArrayList<FechaFoto> items) {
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
        // The position doubles as the id, so ids change when items are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener below can read the item's id.
        final FechaFoto currentItem = (FechaFoto) getItem(position);
        // A new row is inflated only when there is no recycled one; otherwise the existing views
        // are overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_fecha_foto, parent, false);
        }

        String fecha_f = currentItem.getFecha();
        String url_imagen = currentItem.getUrl_imagen();

        TextView titulo = (TextView) convertView.findViewById(R.id.fechafoto_item_titulo);
        ImageView imagen = (ImageView) convertView.findViewById(R.id.fechafoto_item_imagen);

        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.fechafoto);

        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatoDeSalida = new SimpleDateFormat("dd/MM/yyyy");
        // Converts yyyy-MM-dd to dd/MM/yyyy so the fixed-offset substrings below find the day at
        // characters 0-1, the month at 3-4 and the year at 6-9. If parsing throws, fecha_f keeps
        // the raw stored text.
        try {
            Date fecha = formatoDelTexto.parse(currentItem.getFecha());
            fecha_f = formatoDeSalida.format(fecha);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int dia = Integer.parseInt(fecha_f.substring(0,2));
        int mes = Integer.parseInt(fecha_f.substring(3,5));
        int año = Integer.parseInt(fecha_f.substring(6,10));

        // getInstance starts from the current moment and only day, month and year are replaced, so
        // the time of day is left as it is; the formats below ignore it.
        Calendar fecha = Calendar.getInstance();
        fecha.set(Calendar.DATE, dia);
        // Calendar months count from 0, so month 3 in the text is stored as 2.
        fecha.set(Calendar.MONTH, mes - 1);
        fecha.set(Calendar.YEAR, año);

        // %tA gives the full weekday name and %tb the abbreviated month name, both in the default
        // locale.
        String diaSemana = String.format("%1$tA", fecha);
        String mesLeter = String.format("%1$tb", fecha);

        // Day and year are printed from the parsed ints, so a day written as 05 appears as 5.
        fecha_f = diaSemana + " " + String.valueOf(dia) + " de " + mesLeter + " del " + String.valueOf(año);

        titulo.setText(fecha_f);
        // The app logo is shown while loading, on failure and when the URL is null;
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
        Glide.with(context)
                .load(url_imagen)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.futboleros_logo)
                        .error(R.drawable.futboleros_logo)
                        .fallback(R.drawable.futboleros_logo)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imagen);

        // Copied into a final local because the anonymous listener can only capture final
        // variables.
        final String finalFecha_f = fecha_f;
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FotosActivity.class);

                // The keys id_fecha and fecha must match the ones FotosActivity reads.
                Bundle bundle = new Bundle();
                bundle.putInt("id_fecha", currentItem.getId());
                bundle.putString("fecha", finalFecha_f);
                intent.putExtras(bundle);

                context.startActivity(intent);
            }

        });

        return convertView;
    }
}
