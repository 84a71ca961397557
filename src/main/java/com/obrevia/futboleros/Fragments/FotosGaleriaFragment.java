/*
 * Shows the photos of one date in a two-column grid that loads further pages from the server as
 * the user scrolls to the end. onActivityCreated sets up the grid with an empty adapter, reads the
 * league from shared preferences and the date id and label from the activity's intent, and
 * requests the first page when the id is non-zero. obtener_datos starts an HTTP_Futboleros request
 * tied to a progress dialog, and the dialog's dismiss listener calls fotos_recibidas, which
 * updates the pagination fields and appends the returned photos to the adapter. The scroll
 * listener reads those fields to decide when to ask for the next page.
 */
package com.obrevia.futboleros.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrevia.futboleros.Adapters.FotoRecyclerAdapter;
import com.obrevia.futboleros.Objetos.Foto;
import com.obrevia.futboleros.Otros.RecyclerViewScrollListener;
import com.obrevia.futboleros.R;
import com.obrevia.futboleros.http.HTTP_Futboleros;

import java.util.ArrayList;
import java.util.Hashtable;

public class FotosGaleriaFragment extends Fragment {

    FragmentActivity act;
    private HTTP_Futboleros http_handler;
    private RecyclerView fotos_recycler;
    private RecyclerViewScrollListener rvScrollListener;
    private ProgressBar pbPaginado;

    private String liga;
    private String fecha;
    private Integer id_fecha;
    private TextView emptyView;
    private TextView txt_liga;
    private TextView txt_fecha;

    //Variables de paginación:
    private int paginadoCantItemsCargados = 0;
    /**
     * Pagination state from the last "Ok" response; paginadoNroPaginaSiguiente is set to
     * paginadoNroPaginaActual + 1 each time a page arrives and is 0 before that, so the first
     * request asks for page 0.
     */
    private int paginadoNroPaginaActual = 0;
    private int paginadoNroPaginaSiguiente = 0;
    private int paginadoTotalDePaginas = 0;
    /**
     * True only between an "Ok" response and the next request; obtener_datos clears it, so a null,
     * empty or non-"Ok" response leaves it false and no further pages are loaded by scrolling.
     */
    private boolean paginadoPuedeContinuar = false;

    public FotosGaleriaFragment() {
        // Required empty public constructor
    }

    public static FotosGaleriaFragment newInstance() {
        FotosGaleriaFragment fragment = new FotosGaleriaFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fotos_galeria, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        act = getActivity();
        act.setTitle("Fotos");

        pbPaginado = (ProgressBar) act.findViewById(R.id.pb_paginado);
        fotos_recycler = (RecyclerView) act.findViewById(R.id.fotos_recycler);

        emptyView = (TextView) act.findViewById(R.id.empty);

        txt_liga = (TextView) act.findViewById(R.id.fotos_liga);
        txt_fecha = (TextView) act.findViewById(R.id.fotos_fecha);

        // The adapter must exist before any response is handled, since fotos_recibidas reads it
        // through getAdapter().
        inicializarRecycler();

        SharedPreferences userPreferences = act.getSharedPreferences("user_futboleros", act.MODE_PRIVATE);
        liga = userPreferences.getString("liga", null);

        Intent i = act.getIntent();
        Bundle extras = i.getExtras();
        // getInt returns 0 when the extra is missing, and 0 skips the request, leaving the grid
        // empty.
        id_fecha = extras.getInt("id_fecha",0);
        fecha = extras.getString("fecha", null);

        if (id_fecha != 0){
            obtener_datos(paginadoNroPaginaSiguiente);
        }

        txt_liga.setText(liga);
        txt_fecha.setText(fecha);

    }

    private void fotos_recibidas(){
        // Reads the entry stored under "fotos", the same name obtener_datos assigns to the
        // handler's nombre.
        Hashtable resultados = (Hashtable) http_handler.getResultados_totales().get("fotos");

        if(resultados == null){
            return;
        }
        if(resultados.isEmpty()){
            return;
        }

        Object mensaje = resultados.get("mensaje");

        // Any message other than "Ok" returns here without touching pagination or the grid.
        if (!mensaje.equals("Ok")){
            return;
        }

        //SE OBTUVIERON FOTOS
        paginadoPuedeContinuar = true;
        Hashtable fotos = (Hashtable) resultados.get("datos");
        // Counts arrive as strings and are parsed; e.g. pagActual "2" and cantPaginas "5" set the
        // next page to 3, and scrolling keeps loading until a response reports pagActual 5, when 5
        // > 5 fails in onLoadMore.
        Integer cantItems = Integer.parseInt((String) resultados.get("cantItems"));
        Integer cantPaginas = Integer.parseInt((String) resultados.get("cantPaginas"));
        Integer pagActual = Integer.parseInt((String) resultados.get("pagActual"));
        Integer pagSiguiente = pagActual + 1;
        paginadoActualizarDatos(cantItems,cantPaginas,pagActual,pagSiguiente);
        // An empty "datos" hides the grid and shows the empty view while no photo has been loaded.
        if(fotos.size() == 0 && fotos_recycler.getAdapter().getItemCount() == 0){
            fotos_recycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        //HAY AL MENOS UNA FOTO
        FotoRecyclerAdapter adapter = (FotoRecyclerAdapter) fotos_recycler.getAdapter();
        ArrayList<Foto> foto_obj_arrayList = new ArrayList<Foto>();
        // datos is read by Integer keys 0..size-1, so the photos keep the server's order; the
        // batch is appended after the photos already in the adapter.
        for (int i = 0; i < fotos.size(); i++){

            Hashtable foto_h = (Hashtable) fotos.get(i);
            String url_imagen = (String) foto_h.get("url_imagen");

            foto_obj_arrayList.add(i, new Foto(url_imagen));
        }

        adapter.addAll(foto_obj_arrayList);
    }

    private void obtener_datos(Integer pagina) {
        //Obtener los datos del servidor:

        ProgressDialog diag = new ProgressDialog(act);
        diag.setMessage("Obteniendo fotos...");
        diag.show();
        // Response handling lives in the dismiss listener, so fotos_recibidas runs only when the
        // dialog passed to HTTP_Futboleros is dismissed, and the page spinner is hidden at that
        // same moment.
        diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fotos_recibidas();
                pbPaginado.setVisibility(View.GONE);
            }
        });

        http_handler = new HTTP_Futboleros(act, diag);
        http_handler.getFotos_noex(String.valueOf(id_fecha), pagina.toString());
        // nombre matches the "fotos" key that fotos_recibidas looks up in getResultados_totales.
        http_handler.nombre = "fotos";
        http_handler.execute();
        pbPaginado.setVisibility(View.VISIBLE);
        // Cleared as the request starts so onLoadMore cannot start a second request while this one
        // is running.
        paginadoPuedeContinuar = false;
    }


    private void inicializarRecycler(){

        // Control de scroll:

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(act) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(0);

        //GridLayout:
        GridLayoutManager layoutManager = new GridLayoutManager(act, 2);
        fotos_recycler.setLayoutManager(layoutManager);

        //Scroll listener (para mostrar más fotos al llegar al final):

        rvScrollListener = new RecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Cuando el usuario llega al final de la lista, se cargan más fotos.

                // "obtener_datos" se ejecuta SI:
                // a) "paginadoPuedeContinuar" es TRUE (se recibieron las fotos del pedido
                //    anterior; FALSE mientras hay un pedido en curso),
                // b) "paginadoTotalDePaginas" es mayor a 0 y
                // c) "paginadoNroPaginaActual" es menor a "paginadoTotalDePaginas"

                if(paginadoPuedeContinuar && paginadoTotalDePaginas > 0 &&
                        paginadoTotalDePaginas > paginadoNroPaginaActual){
                    obtener_datos(paginadoNroPaginaSiguiente);
                }
            }
        };
        fotos_recycler.addOnScrollListener(rvScrollListener);

        //Iniciar el scroll al inicio de la lista:
        fotos_recycler.getLayoutManager().startSmoothScroll(smoothScroller);

        //Implementación del adaptador:
        FotoRecyclerAdapter adaptador = new FotoRecyclerAdapter(act, new ArrayList<Foto>());
        fotos_recycler.setAdapter(adaptador);
    }
    /**
     * Called from fotos_recibidas only after an "Ok" response.
     */
    private void paginadoActualizarDatos(int cantItemsCargados, int cantPaginas,
                                         int pagActual, int pagSiguiente){
        paginadoCantItemsCargados = cantItemsCargados;
        paginadoTotalDePaginas = cantPaginas;
        paginadoNroPaginaActual = pagActual;
        paginadoNroPaginaSiguiente = pagSiguiente;
    }

    /**
     * Returns the pagination fields to their start values and calls the scroll listener's
     * resetState, so the next load would ask for page 0 again.
     */
    private void paginadoResetear(){
        paginadoCantItemsCargados = 0;
        paginadoTotalDePaginas = 0;
        paginadoNroPaginaActual = 0;
        paginadoNroPaginaSiguiente = 0;
        rvScrollListener.resetState();
    }
}
