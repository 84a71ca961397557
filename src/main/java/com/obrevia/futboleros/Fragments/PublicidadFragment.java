/*
 * Shows a panel inflated from fragment_publicidad whose close button hides the activity view with
 * that same id. onViewCreated keeps the activity so the click handler can find that view, and each
 * resume triggers a Firebase remote data update.
 */
package com.obrevia.futboleros.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;

public class PublicidadFragment extends Fragment {
    Activity act;

    /**
     * Returns an instance carrying an empty arguments Bundle.
     */
    public static PublicidadFragment newInstance(String param1, String param2) {
        PublicidadFragment fragment = new PublicidadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        FirebaseRemote firebaseRemote = new FirebaseRemote();
        firebaseRemote.actualizarDatosFirebaseRemote();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_publicidad, container, false);
    }

    @Override
    public void onViewCreated(View w, Bundle savedInstanceState){
        // The activity is taken from the inflated view's context, which the cast requires to be an
        // Activity.
        act = (Activity) w.getContext();
        final ImageButton btt_cerrar_publicidad = (ImageButton) w.findViewById(R.id.btt_cerrar_publicidad);
        btt_cerrar_publicidad.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The lookup runs over the whole activity, so this hides the view with id
                // fragment_publicidad there, such as a container holding this fragment, rather
                // than a view inside the fragment's own layout.
                act.findViewById(R.id.fragment_publicidad).setVisibility(View.GONE);
            }
        });
    }
}
