/*
 * Hosts a photo gallery fragment in the `R.id.fotos_content` container and swaps it back in when a
 * fullscreen view is showing. On first creation it adds a gallery fragment tagged "fotos_galeria".
 * Both Up and Back look for a fragment tagged "fotos_fullscreen"; if one is present, they replace
 * it with a new gallery fragment. Otherwise Up starts `MainDrawerActivity` in a cleared task with
 * the extra "fragment" set to "fotos", while Back keeps the default behaviour.
 */
package com.obrevia.futboleros.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.obrevia.futboleros.Fragments.FotosGaleriaFragment;
import com.obrevia.futboleros.R;

public class FotosActivity extends AppCompatActivity {

    /**
     * Holds this activity; `onSupportNavigateUp` uses it as the Intent context.
     */
    AppCompatActivity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos);
        act = this;

        // A recreated screen gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
            fT.add(R.id.fotos_content, new FotosGaleriaFragment(), "fotos_galeria");
            fT.commit();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {

        // The fullscreen fragment and the gallery share the same container, so replacing by
        // container id removes the fullscreen view.
        if (getSupportFragmentManager().findFragmentByTag("fotos_fullscreen") != null) {
            FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
            fT.replace(R.id.fotos_content, new FotosGaleriaFragment(), "fotos_galeria");
            fT.commit();
        } else {
            Intent intent = new Intent(act, MainDrawerActivity.class);
            // Clearing the task makes `MainDrawerActivity` the only screen left, so this activity
            // is not kept beneath it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("fragment", "fotos");
            startActivity(intent);
        }

        // Returns true on both branches, so Up is always reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Same check as Up, so Back first leaves fullscreen and only closes the screen from the
        // gallery.
        if (getSupportFragmentManager().findFragmentByTag("fotos_fullscreen") != null) {
            FragmentTransaction fT = getSupportFragmentManager().beginTransaction();
            fT.replace(R.id.fotos_content, new FotosGaleriaFragment(), "fotos_galeria");
            fT.commit();
        } else {
            super.onBackPressed();
        }
    }
}
