/*
 * Feeds a list of Sancion objects to an AdapterView. Count, item and id are read straight from the
 * list, and getView fills one row per sanction with the player's name, the number of dates behind
 * a label and the reason, reusing a recycled row when one is passed in.
 */
package com.obrevia.futboleros.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevia.futboleros.Objetos.Sancion;
import com.obrevia.futboleros.R;

import java.util.ArrayList;

/**
 * Adapter for sanctions. Each row shows the player, the number of dates and the reason.
 */
public class SancionListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied, so the adapter always reads the caller's current list.
     */
    private ArrayList<Sancion> items;

    public SancionListAdapter(Context context, ArrayList<Sancion> items) {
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
        // The position serves as the id, so ids are not stable across a reorder.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when none is recycled, and attachToRoot is false because the
        // list adds the view itself.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_sancion, parent, false);
        }

        Sancion currentItem = (Sancion) getItem(position);

        TextView jugador = (TextView) convertView.findViewById(R.id.sancion_item_jugador);
        TextView fechas = (TextView) convertView.findViewById(R.id.sancion_item_fechas);
        TextView motivo = (TextView) convertView.findViewById(R.id.sancion_item_motivo);

        jugador.setText(currentItem.getNombre_jugador());
        // The count gets a label in front, so a value of 3 shows as "Fechas: 3".
        fechas.setText("Fechas: " + currentItem.getFechas());
        motivo.setText(currentItem.getMotivo());

        return convertView;
    }
}
