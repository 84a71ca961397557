/*
 * Fills a fixture list in which each row shows one match (teams, crests, pitch, time, result and
 * denomination). A date header appears only on the first row of each run of equal dates. getView
 * compares the current item's date string with the previous item's, so grouping depends on matches
 * of the same date sitting next to each other in the list. A visible header has its date split
 * into weekday, day, month name and year fields, and row backgrounds alternate two colours by
 * position. Because rows are recycled, header visibility, colour and all texts are set on every
 * call.
 */
package com.obrevia.futboleros.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrevia.futboleros.Objetos.Fixture;
import com.obrevia.futboleros.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FixtureListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Fixture> items;

    public FixtureListAdapter(Context context, ArrayList<Fixture> items) {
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
            convertView = inflater.inflate(R.layout.item_fixture, parent, false);
        }

        Fixture currentItem = (Fixture) getItem(position);

        LinearLayout header = (LinearLayout) convertView.findViewById(R.id.fixture_header);

        LinearLayout content = (LinearLayout) convertView.findViewById(R.id.fixture_content);
        // The default colour is set first so that a recycled row does not keep the dark colour
        // from an earlier position; even positions (0, 2, 4…) end dark and odd ones light.
        content.setBackgroundResource(R.color.colorPrimary);
        if(position % 2 == 0){
            content.setBackgroundResource(R.color.colorPrimaryDark);
        }

        // Position 0 always starts a group; each later row shows the header only when its date
        // differs from the row above, so dates A, A, B show headers at rows 0 and 2.
        if (position != 0) {

            Fixture fixturePrevio = (Fixture) this.getItem(position - 1);

            // The raw date strings are compared, not parsed dates, so grouping follows the exact
            // stored text.
            if (currentItem.getFecha().equals(fixturePrevio.getFecha())) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
            }

        } else {
            header.setVisibility(View.VISIBLE);
        }

        // Header fields are filled only when the header is visible; a hidden header may still hold
        // text from a recycled row, but it is not shown.
        if(header.getVisibility() != View.GONE) {
            String fecha_f = currentItem.getFecha();

            SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat formatoDestino = new SimpleDateFormat("dd/MM/yyyy");
            // Reformats the date to dd/MM/yyyy for the fixed offsets below; if parsing throws, the
            // raw text is kept.
            try {
                Date fecha = formatoDelTexto.parse(currentItem.getFecha());
                fecha_f = formatoDestino.format(fecha);
            } catch (Exception e) {
                e.printStackTrace();
            }

            TextView diaSemana = (TextView) convertView.findViewById(R.id.fixture_header_diasemana);
            TextView dia = (TextView) convertView.findViewById(R.id.fixture_header_dia);
            TextView mes = (TextView) convertView.findViewById(R.id.fixture_header_mes);
            TextView año = (TextView) convertView.findViewById(R.id.fixture_header_año);

            // In dd/MM/yyyy the day sits at characters 0-1, the month at 3-4 and the year at 6-9.
            int i_dia = Integer.parseInt(fecha_f.substring(0, 2));
            int i_mes = Integer.parseInt(fecha_f.substring(3, 5));
            int i_año = Integer.parseInt(fecha_f.substring(6, 10));

            // Starts from the current moment; only the date fields are replaced before formatting.
            Calendar fecha = Calendar.getInstance();
            fecha.set(Calendar.DATE, i_dia);
            // Calendar months start at 0, so month 3 becomes 2.
            fecha.set(Calendar.MONTH, i_mes - 1);
            fecha.set(Calendar.YEAR, i_año);

            // Gives the full weekday name and the abbreviated month name in the default locale.
            String i_diaSemana = String.format("%1$tA", fecha);
            String i_mes_f = String.format("%1$tb", fecha);

            diaSemana.setText(i_diaSemana);
            // The day is printed from the int, so 05 appears as 5.
            dia.setText(String.valueOf(i_dia));
            mes.setText(i_mes_f);
            año.setText(String.valueOf(i_año));

        }

        TextView equipo1 = (TextView) convertView.findViewById(R.id.fixture_item_e1_nombre);
        TextView equipo2 = (TextView) convertView.findViewById(R.id.fixture_item_e2_nombre);
        ImageView img1 = (ImageView) convertView.findViewById(R.id.fixture_item_e1_img);
        ImageView img2 = (ImageView) convertView.findViewById(R.id.fixture_item_e2_img);

        TextView cancha = (TextView) convertView.findViewById(R.id.fixture_item_info_cancha);
        TextView hora = (TextView) convertView.findViewById(R.id.fixture_item_info_hora);
        TextView res = (TextView) convertView.findViewById(R.id.fixture_item_info_res);
        TextView denominacion = (TextView) convertView.findViewById(R.id.fixture_item_info_denominacion);

        // Match fields are written on every call, whether or not the header is shown, so recycled
        // rows never keep another match's data.
        equipo1.setText(currentItem.getEquipo1());
        equipo2.setText(currentItem.getEquipo2());
        cancha.setText(currentItem.getCancha());
        res.setText(currentItem.getResultado());
        hora.setText(currentItem.getHora());
        denominacion.setText(currentItem.getDenominacion());

        // Both crests use the same image as placeholder while loading, on load failure and for a
        // null URL, and both are cached on disk in source and resized form.
        Glide.with(context)
                .load(currentItem.getImagen1())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.escudo1_prueba)
                        .error(R.drawable.escudo1_prueba)
                        .fallback(R.drawable.escudo1_prueba)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(img1);

        Glide.with(context)
                .load(currentItem.getImagen2())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.escudo1_prueba)
                        .error(R.drawable.escudo1_prueba)
                        .fallback(R.drawable.escudo1_prueba)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(img2);

        return convertView;
    }
}
