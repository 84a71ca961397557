/*
 * Shows one photo from a list of image URLs full screen and lets the user swipe sideways to move
 * between them. onActivityCreated reads the URL array and starting index from the fragment
 * arguments, loads that URL with Glide, and registers the fragment as touch listener on every
 * child of the photo layout. onTouch measures the horizontal drag from the press point and fades
 * the side gradients in proportion to it. On release, if the drag passed the threshold, it moves
 * the shared index one step and reloads the image.
 */
package com.obrevia.futboleros.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrevia.futboleros.R;

public class FotosFullscreenFragment extends Fragment implements View.OnTouchListener{

    private FragmentActivity act;
    private ImageView imv_foto;
    private ImageView gradiente_derecha;
    private ImageView gradiente_izquierda;
    private RelativeLayout mRelLay;

    /**
     * Raw screen X at ACTION_DOWN and the signed drag distance since then; mFinalX is negative for
     * a leftward drag and is reset to 0 on both down and up.
     */
    private float mInitialX;
    private float mFinalX;

    private String[] urls_imagen;
    /**
     * Index into urls_imagen of the photo on screen; onTouch only changes it after checking that
     * the new value stays within 0..length-1.
     */
    private int num_url_actual;

    public FotosFullscreenFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a fragment with no arguments; before it is attached the caller must set a Bundle
     * holding "urls_imagen" and "num_url_actual", which onActivityCreated reads.
     */
    public static FotosFullscreenFragment newInstance(String param1, String param2) {
        FotosFullscreenFragment fragment = new FotosFullscreenFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fotos_fullscreen, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        act = getActivity();
        act.setTitle("Fotos");

        urls_imagen = getArguments().getStringArray("urls_imagen");
        num_url_actual = getArguments().getInt("num_url_actual");

        // Views are looked up in the activity's hierarchy, so this must run after the layout
        // inflated in onCreateView has been attached.
        imv_foto = (ImageView) act.findViewById(R.id.imv_foto);
        gradiente_derecha = (ImageView) act.findViewById(R.id.gradiente_derecha);
        gradiente_izquierda = (ImageView) act.findViewById(R.id.gradiente_izquierda);
        mRelLay = (RelativeLayout) act.findViewById(R.id.rlayout_foto);

        // Touches are taken on each child of the layout, not on the layout itself; because onTouch
        // returns true, the child that got ACTION_DOWN keeps receiving the MOVE and UP events of
        // that gesture.
        for (int i = 0; i < mRelLay.getChildCount(); i++) {
            View child = mRelLay.getChildAt(i);
            child.setOnTouchListener(this);
        }
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, so
        // swiping back to a photo seen earlier can be served from cache.
        Glide.with(act).load(urls_imagen[num_url_actual]).apply(new RequestOptions()
                .placeholder(null)
                .error(null)
                .fallback(null)
                .diskCacheStrategy(DiskCacheStrategy.ALL)).into(imv_foto);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getRawX();
                // Clearing the drag here means a tap with no ACTION_MOVE ends with mFinalX 0 and
                // changes no photo.
                mFinalX = 0;
                break;
            case MotionEvent.ACTION_UP:
                // Both gradients are hidden on release whatever the outcome of the swipe.
                gradiente_derecha.setAlpha(0f);
                gradiente_izquierda.setAlpha(0f);

                // A drag of more than 300 px leftward shows the next photo and more than 300 px
                // rightward the previous one; e.g. mFinalX -450 with 3 URLs at index 1 moves to
                // index 2, while at index 2 the check 3 < 3 fails and nothing changes.
                if (mFinalX < -300) {

                    if (num_url_actual + 1 < urls_imagen.length) {

                        num_url_actual++;
                        Glide.with(act).load(urls_imagen[num_url_actual]).apply(new RequestOptions()
                                .placeholder(null)
                                .error(null)
                                .fallback(null)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)).into(imv_foto);

                    }
                } else if (mFinalX > 300) {

                    if (num_url_actual - 1 >= 0) {

                        num_url_actual--;
                        Glide.with(act).load(urls_imagen[num_url_actual]).apply(new RequestOptions()
                                .placeholder(null)
                                .error(null)
                                .fallback(null)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)).into(imv_foto);

                    }
                }
                mFinalX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag distance is the distance from the down point.
                mFinalX = event.getRawX() - mInitialX;
                // Alpha grows by 0.001 per pixel: a 250 px rightward drag gives the left gradient
                // 0.25, and a 700 px leftward drag gives the right one 0.7 before the checks below
                // cap it at 0.5.
                if (mFinalX > 0) {
                    gradiente_izquierda.setAlpha(mFinalX / 1000);
                } else {
                    gradiente_derecha.setAlpha(mFinalX * -1 / 1000);
                }
                if (gradiente_izquierda.getAlpha() > 0.5) {
                    gradiente_izquierda.setAlpha(0.5f);
                }
                if (gradiente_derecha.getAlpha() > 0.5) {
                    gradiente_derecha.setAlpha(0.5f);
                }
                break;
        }
        return true;
    }
}
