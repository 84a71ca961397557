/*
 * Feeds a list of Cancha objects to an AdapterView. The count, item and id come straight from that
 * list, and getView fills one row per venue with getNombre and getGeo, reusing the recycled row
 * when the list passes one in.
 */
package com.obrevia.futboleros.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevia.futboleros.Objetos.Cancha;
import com.obrevia.futboleros.R;

import java.util.ArrayList;

/**
 * Adapter for venues. Each row shows the venue's name and its address.
 */
public class CanchaListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied, so every call reads the caller's list as it stands at that
     * moment.
     */
    private ArrayList<Cancha> items;

    public CanchaListAdapter(Context context, ArrayList<Cancha> items) {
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
        // The position doubles as the id, so an id follows the row rather than the venue once the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for a new row, and attachToRoot is false because the list
        // attaches the returned view itself.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_cancha, parent, false);
        }

        Cancha currentItem = (Cancha) getItem(position);

        TextView nombre = (TextView) convertView.findViewById(R.id.cancha_item_nombre);
        TextView direccion = (TextView) convertView.findViewById(R.id.cancha_item_direccion);

        nombre.setText(currentItem.getNombre());
        direccion.setText(currentItem.getGeo());

        return convertView;
    }
}
