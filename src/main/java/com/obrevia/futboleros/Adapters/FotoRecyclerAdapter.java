/*
 * Shows photos in a RecyclerView and opens a fullscreen viewer for the tapped one. Each bound item
 * loads its image with Glide. A tap copies every URL in the current list into an array and passes
 * that array, plus the tapped position, to FotosFullscreenFragment, which then takes over the
 * fotos_content container. addAll appends photos and reports only the inserted range, so existing
 * rows are not rebound.
 */
package com.obrevia.futboleros.Adapters;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrevia.futboleros.Fragments.FotosFullscreenFragment;
import com.obrevia.futboleros.Objetos.Foto;
import com.obrevia.futboleros.R;

import java.util.ArrayList;
import java.util.Collection;

public class FotoRecyclerAdapter extends RecyclerView.Adapter<FotoRecyclerAdapter.ViewHolder>{
    private ArrayList<Foto> lista;
    private FragmentActivity act;

    /**
     * Holds the row layout and its image view so that findViewById runs once per created row
     * rather than on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout item;
        public ImageView imv_foto;

        public ViewHolder(LinearLayout v) {
            super(v);
            item = v;
            imv_foto = (ImageView) itemView.findViewById(R.id.imv_foto);
        }
    }

    public FotoRecyclerAdapter(FragmentActivity act, ArrayList<Foto> lista) {
        this.act = act;
        this.lista = lista;
    }

    @Override
    public FotoRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of item_foto must be a LinearLayout, because both the cast and the ViewHolder
        // constructor require one.
        LinearLayout item = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_foto, parent, false);
        ViewHolder vh = new ViewHolder(item);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Foto dato = lista.get(position);
        // With a null placeholder, error and fallback, the ImageView shows no substitute image
        // while loading or on failure.
        Glide.with(act)
                .load(dato.getUrl_imagen())
                .apply(new RequestOptions()
                        .placeholder(null)
                        .error(null)
                        .fallback(null)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.imv_foto);

        holder.imv_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The array is built at tap time, so it includes photos appended by addAll after
                // this row was bound.
                String[] arr_url = new String[lista.size()];

                for(int i = 0; i<lista.size(); i++){
                    arr_url[i] = lista.get(i).getUrl_imagen();
                }

                FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();

                FotosFullscreenFragment fragment = new FotosFullscreenFragment();

                Bundle bundle = new Bundle();
                bundle.putStringArray("urls_imagen", arr_url);
                // The position captured at bind time indexes the same array, telling the viewer
                // which photo to open first.
                bundle.putInt("num_url_actual", position);
                fragment.setArguments(bundle);

                // replace removes whatever fragment is in fotos_content; the transaction is not
                // added to the back stack.
                ft.replace(R.id.fotos_content, fragment, "fotos_fullscreen");
                ft.commit();

            }

        });
    }

    public void addAll(Collection<Foto> list) {
        // The old size is recorded before appending: with 10 photos and 5 added, items 10 to 14
        // are reported as inserted.
        int current_pos = lista.size();
        lista.addAll(list);
        notifyItemRangeInserted(current_pos, list.size());
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }
}
