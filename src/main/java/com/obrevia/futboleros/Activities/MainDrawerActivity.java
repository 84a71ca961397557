/*
 * Runs the app's main screen: a navigation drawer whose menu swaps fragments into one content
 * container, with a header showing the team and user name read from the "user_futboleros"
 * preferences. onCreate builds the toolbar and drawer and adds a first fragment chosen from the
 * "fragment" intent extra. Each resume refreshes remote values and runs a version check whose
 * callback may show a blocking update dialog. The fixtures fragment, tagged "principal", acts as
 * home: back from any other fragment returns to it. Logout wipes the stored session and restarts
 * at the login screen in a fresh task.
 */
package com.obrevia.futboleros.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.obrevia.futboleros.Fragments.BuscarEquipoFragment;
import com.obrevia.futboleros.Fragments.CanchasFragment;
import com.obrevia.futboleros.Fragments.ConfiguracionFragment;
import com.obrevia.futboleros.Fragments.ContactoFragment;
import com.obrevia.futboleros.Fragments.FechasFotosFragment;
import com.obrevia.futboleros.Fragments.FixturesFragment;
import com.obrevia.futboleros.Fragments.NotificacionesFragment;
import com.obrevia.futboleros.Fragments.PosicionesFragment;
import com.obrevia.futboleros.Fragments.SancionesFragment;
import com.obrevia.futboleros.Fragments.SorteosFragment;
import com.obrevia.futboleros.Otros.ForzarActualizar;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.FirebaseRemote;

public class MainDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ForzarActualizar.OnUpdateNeededListener{

    /**
     * Set to this activity in onCreate; the back and menu handlers and the inner dialog listeners
     * use it to find views and build intents.
     */
    Activity act;
    Toolbar toolbar;

    /**
     * Called back by the ForzarActualizar check started in onResume. The dialog cannot be
     * cancelled by back or an outside touch, so the user must either open the update link or close
     * this activity through finish().
     */
    @Override
    public void onUpdateNeeded(final String updateUrl) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_nueva_version))
                .setMessage(getString(R.string.dialog_msg_nueva_version))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_ok_nueva_version),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                redirigirAStore(updateUrl);
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_cancel_nueva_version),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
        dialog.show();
    }
    /**
     * Hands the URL to whatever app handles ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK starts that app in
     * its own task.
     */
    private void redirigirAStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        act=this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state so the
        // indicator is correct from the start.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only header 0 is read, so both TextView IDs must be in that header layout or
        // findViewById returns null and setText throws.
        View headerView = navigationView.getHeaderView(0);
        TextView menu_equipo = (TextView) headerView.findViewById(R.id.menu_equipo);
        TextView menu_username = (TextView) headerView.findViewById(R.id.menu_username);

        // Keys that were never written, or that logout set to null, come back as null here.
        SharedPreferences user =getSharedPreferences("user_futboleros", MODE_PRIVATE);
        String equipo = user.getString("equipo", null);
        String username = user.getString("username",null);
        menu_equipo.setText(equipo);
        menu_username.setText(username);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The extra selects the first fragment and its tag. Example: "sorteos" adds
        // SorteosFragment tagged "sorteos"; "fotos" adds FechasFotosFragment tagged "fotos"; any
        // other value, or no extra, adds FixturesFragment tagged "principal".
        Intent intent= getIntent();
        String fragment=intent.getStringExtra("fragment");
        if (fragment!=null){
            if (fragment.equals("notificaciones"))
                ft.add(R.id.content_layout,new NotificacionesFragment(),"notificaciones");
            else if (fragment.equals("sorteos"))
                ft.add(R.id.content_layout,new SorteosFragment(),"sorteos");
            else if (fragment.equals("fotos"))
                ft.add(R.id.content_layout,new FechasFotosFragment(),"fotos");
            else ft.add(R.id.content_layout,new FixturesFragment(),"principal");
        }
        else ft.add(R.id.content_layout,new FixturesFragment(),"principal");
        ft.commit();
    }
    /**
     * Runs on every return to the foreground, not only at launch, so the update check repeats and
     * can show its dialog again after the user comes back from the store.
     */
    @Override
    protected void onResume(){
        super.onResume();
        FirebaseRemote firebase = new FirebaseRemote();
        firebase.actualizarDatosFirebaseRemote();
        ForzarActualizar.with(this).onUpdateNeeded(this).check();
    }
    /**
     * Three cases: an open drawer is closed; on home a visible fragment_webview is hidden and
     * blanked, and only a later back, with it hidden, leaves the activity; on any other fragment
     * back swaps in fixtures instead of leaving.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // Every switch uses replace on the same container and nothing goes on the back stack,
            // so a fragment tagged "principal" is found only while fixtures is the shown fragment.
            if (getSupportFragmentManager().findFragmentByTag("principal")!=null){
                View webView= act.findViewById(R.id.fragment_webview);
                WebView webp = (WebView) act.findViewById(R.id.webview);
                // Loading about:blank drops the current page, so its content does not keep running
                // once the view is hidden.
                if(webp!=null)
                    webp.loadUrl("about:blank");
                if(webView!=null){
                    if (webView.getVisibility() == View.VISIBLE){
                        webView.setVisibility(View.GONE);
                    }
                    else super.onBackPressed();
                }
            }
            else{
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // No addToBackStack here, so a second back press from home reaches the branch
                // above instead of reopening the previous section.
                ft.replace(R.id.content_layout,new FixturesFragment(),"principal");
                ft.commit();
            }
        }
    }

    /**
     * Before switching, hides the embedded web view if visible and blanks it, so a page opened
     * from home does not linger over the next fragment. Each item then replaces the container with
     * a new fragment instance under its own tag; returning true lets the drawer show the item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        View webView= act.findViewById(R.id.fragment_webview);
        WebView webp = (WebView) act.findViewById(R.id.webview);
        if (webView!=null)
            if (webView.getVisibility() == View.VISIBLE)
                webView.setVisibility(View.GONE);
        if (webp!=null)
            webp.loadUrl("about:blank");

        if (id == R.id.menu_btt_principal) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout,new FixturesFragment(),"principal");
            ft.commit();
        } else if (id == R.id.menu_btt_posiciones) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout,new PosicionesFragment(),"posiciones");
            ft.commit();
        } else if (id == R.id.menu_btt_canchas) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout,new CanchasFragment(),"canchas");
            ft.commit();
        } else if (id == R.id.menu_btt_sanciones) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout,new SancionesFragment(),"sanciones");
            ft.commit();
        } else if (id == R.id.menu_btt_sorteos) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout,new SorteosFragment(),"sorteos");
            ft.commit();
        }else if (id == R.id.menu_btt_notificaciones) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout,new NotificacionesFragment(),"notificaciones");
            ft.commit();
        }else if (id == R.id.menu_btt_fotos) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout,new FechasFotosFragment(),"fechasfotos");
            ft.commit();
        } else if (id == R.id.menu_btt_buscarequipo) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout,new BuscarEquipoFragment(),"buscarequipo");
            ft.commit();
        }
        else if (id == R.id.menu_btt_configuracion) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout,new ConfiguracionFragment(),"configuracion");
            ft.commit();
        } else if (id == R.id.menu_btt_contacto) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout,new ContactoFragment(),"contacto");
            ft.commit();
        } else if (id == R.id.menu_btt_cerrarsesion){
            // Logout happens only on "Si"; the drawer is closed below right away, before the user
            // answers.
            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
            myAlertDialog.setTitle("Cerrar Sesión");
            myAlertDialog.setMessage("¿Confirma que desea cerrar sesión?");
            myAlertDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Overwrites each session key with null, 0 or false instead of clearing the
                    // file, so the header reads null on the next launch; apply updates the
                    // in-memory values at once and writes to disk in the background.
                    SharedPreferences user =getSharedPreferences("user_futboleros", MODE_PRIVATE);
                    SharedPreferences.Editor editor = user.edit();
                    editor.putString("username", null);
                    editor.putString("password",null);
                    editor.putString("equipo",null);
                    editor.putString("categoria",null);
                    editor.putString("liga",null);
                    editor.putInt("id_equipo", 0);
                    editor.putInt("id_categoria", 0);
                    editor.putInt("id_liga", 0);
                    editor.putBoolean("facebook",false);
                    editor.putString("fbID", null);
                    editor.putString("fbToken", null);
                    editor.apply();
                    // The Facebook session is ended too, so the next login does not reuse the old
                    // token.
                    fbLogout();

                    Intent intent = new Intent(act, LoginAct.class);
                    // NEW_TASK together with CLEAR_TASK removes this activity and any others in
                    // the task, so back from the login screen cannot return to the signed-in
                    // screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                }});
            myAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
            });
            myAlertDialog.show();

        }
        // Reached for every item, logout included, so the drawer shuts even while the confirmation
        // dialog is open.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Skips LoginManager when there is no current Facebook token, as for accounts that signed in
     * without Facebook.
     */
    private void fbLogout(){
        if(AccessToken.getCurrentAccessToken() == null){
            return;
        }
        LoginManager.getInstance().logOut();
    }
}
