/*
 * Wraps calls to the app's REST backend. Each builder method composes a multipart POST form or a
 * GET for one endpoint under a base URL read from remote config, and stores it in peticion. Some
 * builders send it at once through execute(); the ones whose names end in _noex only prepare it.
 * execute() starts a Peticion task that enqueues the call on an OkHttp client, and
 * manejarRespuesta parses the JSON reply into resultados. Requests can be chained through
 * nextRequest: each parsed reply is filed under nombre in a resultados_totales map that is handed
 * to the next instance, which then runs, and the last link dismisses the shared progress dialog.
 */
package com.obrevia.futboleros.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance carries one prepared request and its parsed reply, so a chain needs a separate
 * instance for each request.
 */
public class HTTP_Futboleros {

    /**
     * Key for this instance's resultados in resultados_totales; chained instances that keep the
     * default share the key, so a later reply replaces an earlier one.
     */
    public String nombre = "placeholder";
    /**
     * Instance that manejarRespuesta runs after this reply is parsed; null makes this the last
     * link.
     */
    public HTTP_Futboleros nextRequest;
    public ProgressDialog pdLoading;
    /**
     * Request sent by execute(); each builder method replaces it, so the last builder called
     * before execute() decides what is sent.
     */
    public Request peticion;
    private Activity act;
    private OkHttpClient client;
    /**
     * Parsed reply of this instance's own request: mensaje, estado, excepcion, the optional paging
     * keys and datos.
     */
    private Hashtable resultados = new Hashtable();
    /**
     * Replies of a whole chain keyed by nombre; manejarRespuesta hands this same Hashtable to the
     * next instance, so every link writes into one map.
     */
    private Hashtable resultados_totales = new Hashtable();

    /**
     * Base URL ending in "/", set by obtenerURLAPI in every constructor; each builder appends an
     * endpoint path to it.
     */
    private String apiURL = null;

    /**
     * The dialog is made non-cancelable when execute() runs and is dismissed when the reply is
     * handled or the call fails.
     */
    public HTTP_Futboleros(Activity act, ProgressDialog pd_loading){
        this.act = act;
        this.pdLoading = pd_loading;
        obtenerURLAPI();

        // A connect or write that stalls beyond 20 s, or a read beyond 30 s, fails the call and
        // lands in onFailure.
        client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }
    /**
     * Without a dialog every pdLoading check is skipped, so the request runs with no visible
     * progress.
     */
    public HTTP_Futboleros(Activity act){
        this.act = act;

        pdLoading = null;
        obtenerURLAPI();

        client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }
    /**
     * Chained form: after this request's reply is parsed, nr runs with the same dialog and the
     * shared resultados_totales.
     */
    public HTTP_Futboleros(Activity act, ProgressDialog pd_loading, HTTP_Futboleros nr){
        this.act = act;
        this.pdLoading = pd_loading;
        this.nextRequest = nr;
        obtenerURLAPI();

        client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Before a reply has been parsed, or after a failed call, mensaje is absent, so this fills in
     * an empty mensaje and a no-connection excepcion; a reply parsed later overwrites these keys.
     */
    public Hashtable getResultados() {
        if(resultados.get("mensaje") == null){
            resultados.put("mensaje", "");
            resultados.put("excepcion", "No hay conexión a internet");
        }
        return resultados;
    }
    public Hashtable getResultados_totales(){
        return resultados_totales;
    }
    public boolean enviarConsulta(String username, String mensaje, String tipo_consulta){
        String url = apiURL+"usersApp/postEnviarConsulta";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("mensaje", mensaje)
                .addFormDataPart("tipo_consulta", tipo_consulta)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        // The call is only started here; the reply is read later through getResultados or
        // getResultados_totales, not from the true return value, which all builders give
        // regardless of outcome.
        execute();

        return true;
    }
    /**
     * notificaciones is sent exactly as passed; no encoding or check is applied here.
     */
    public boolean setNotificaciones(String username, String notificaciones){
        String url = apiURL+"usersApp/setNotificaciones";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("notificaciones", notificaciones)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        execute();

        return true;
    }
    /**
     * Like every _noex method, this only fills peticion; nothing is sent until execute() runs on
     * this instance, either called directly or started by the previous link of a chain.
     */
    public boolean getEquipo_noex(String id){
        String url = apiURL+"equipos/getPorId";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    /**
     * Called by the token-refresh service with the user id already turned into a string.
     */
    public boolean guardarToken(String id_user, String token){
        String url = apiURL+"usersApp/guardarToken";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id_user", id_user)
                .addFormDataPart("token", token)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        execute();

        return true;
    }

    /**
     * Reads the base URL from remote config and adds a trailing slash; with a value B, login posts
     * to B/usersApp/login.
     */
    private void obtenerURLAPI(){
        FirebaseRemote remote_conf = new FirebaseRemote();

        apiURL = remote_conf.obtenerValorKeyFBAPIUrl()+"/";
    }

    public boolean login(String username, String password){
        String url = apiURL+"usersApp/login";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("password", password)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        execute();

        return true;
    }
    /**
     * Field names here are camelCase (fbEmail, fbID, fbToken), while edad and id_equipo in
     * registrarseFacebook stay snake_case; renaming any of them changes the form the endpoint
     * receives.
     */
    public boolean loginFacebook(String fb_email, String fb_id, String fb_token){
        String url = apiURL+"usersApp/loginFacebook";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fbEmail", fb_email)
                .addFormDataPart("fbID", fb_id)
                .addFormDataPart("fbToken", fb_token)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        execute();

        return true;
    }
    public boolean registrarseFacebook(String fb_email, String fb_nombre, String fb_apellido, String fb_id, String fb_token, String edad, String id_equipo){
        String url = apiURL+"usersApp/registracionFacebook";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fbEmail", fb_email)
                .addFormDataPart("fbNombre", fb_nombre)
                .addFormDataPart("fbApellido", fb_apellido)
                .addFormDataPart("fbID", fb_id)
                .addFormDataPart("fbToken", fb_token)
                .addFormDataPart("edad", edad)
                .addFormDataPart("id_equipo", id_equipo)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        execute();

        return true;
    }
    public boolean forgotPassword(String mail){
        String url = apiURL+"usersApp/postForgotPassword";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mail", mail)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        execute();

        return true;
    }
    /**
     * edad and id_equipo travel as strings; no conversion or range check is done here.
     */
    public boolean register(String username, String password, String edad, String id_equipo){
        String url = apiURL+"usersApp/registracion";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("password", password)
                .addFormDataPart("edad", edad)
                .addFormDataPart("id_equipo", id_equipo)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        execute();

        return true;
    }
    public boolean cambiar_equipo(String username, String password, String id_equipo){
        String url = apiURL+"usersApp/modificacion";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("password", password)
                .addFormDataPart("id_equipo", id_equipo)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        execute();

        return true;
    }

    /**
     * GET without a body; like the other _noex methods, it needs a later execute().
     */
    public boolean getBanner_noex(){
        String url = apiURL+"banners/getBanner";

        this.peticion = new Request.Builder()
                .url(url)
                .get()
                .build();

        return true;
    }
    public boolean getFooter_noex(){
        String url = apiURL+"footers/getFooter";

        this.peticion = new Request.Builder()
                .url(url)
                .get()
                .build();

        return true;
    }
    public boolean getAuspiciante_noex(){
        String url = apiURL+"auspiciantes/getAuspiciante";

        this.peticion = new Request.Builder()
                .url(url)
                .get()
                .build();

        return true;
    }
    /**
     * Same endpoint as getLigasTodo_noex, but the call is sent at once.
     */
    public boolean getLigasTodo(){
        String url = apiURL+"ligas/getActivos";

        this.peticion = new Request.Builder()
                .url(url)
                .get()
                .build();

        execute();

        return true;
    }
    public boolean getLiga_noex(String id){
        String url = apiURL+"ligas/getPorId";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    /**
     * Prepares the same GET as getLigasTodo without sending it, so it can sit inside a chain.
     */
    public boolean getLigasTodo_noex(){
        String url = apiURL+"ligas/getActivos";

        this.peticion = new Request.Builder()
                .url(url)
                .get()
                .build();

        return true;
    }
    /**
     * The league id goes in a field named id, as in the other lookup methods, not id_liga.
     */
    public boolean getCategoriasDeLiga(String id_liga){
        String url = apiURL+"categorias/getPorIdLigaActivos";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_liga)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        execute();

        return true;
    }
    public boolean getEquiposDeCategoria(String id_cat){
        String url = apiURL+"equipos/getPorIdCategoriaActivos";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_cat)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        execute();

        return true;
    }
    public boolean getFixturesDeEquipo_noex(String id_equipo){
        String url = apiURL+"fixtures/getPorIdEquipoNombres";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_equipo)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    public boolean getFixturesDeCategoria_noex(String id_cat){
        String url = apiURL+"fixtures/getPorIdCategoriaNombres";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_cat)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    public boolean getPosicionesRegularesVigentesDeCategoria_noex(String id_cat){
        String url = apiURL+"posiciones/getRegularesVigentesDeCategoria";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_cat)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    public boolean getFixturesNoRegularesVigentesDeCategoria_noex(String id_cat){
        String url = apiURL+"fixtures/getNoRegularesVigentesDeCategoria";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_cat)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    public boolean getCanchasDeLiga_noex(String id_liga){
        String url = apiURL+"canchas/getActivosPorIdLiga";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_liga)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    public boolean getSancionesDeEquipo_noex(String id_equipo){
        String url = apiURL+"sanciones/getActivosPorIdEquipo";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_equipo)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    public boolean getSorteos_noex(String username){
        String url = apiURL+"sorteos/getUltimosDeUsuario";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    public boolean getFechasFotos_noex(String id_liga){
        String url = apiURL+"fechasfotos/getPorIdLiga";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_liga)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    /**
     * Both date strings are passed through unchanged; their format is not checked here.
     */
    public boolean getFechasFotosFiltrado_noex(String idLiga, String fechaInicio, String fechaFin){
        String url = apiURL+"fechasfotos/getPorIdLigaFiltrado";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", idLiga)
                .addFormDataPart("fecha_inicio", fechaInicio)
                .addFormDataPart("fecha_fin", fechaFin)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    /**
     * nro_pagina selects one page; manejarRespuesta stores the reply's cantPaginas, pagActual and
     * cantItems when the server includes them.
     */
    public boolean getFotos_noex(String id_fechafoto, String nro_pagina){
        String url = apiURL+"fotos/getPorIdFechaPaginado";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_fechafoto)
                .addFormDataPart("nro_pagina", nro_pagina)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    public boolean getNotificaciones_noex(String username){
        String url = apiURL+"notificaciones/getDeUsuario";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    public boolean getNotificacion_noex(String id){
        String url = apiURL+"notificaciones/getPorId";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }
    public boolean getSorteo_noex(String id_sorteo){
        String url = apiURL+"sorteos/getPorId";

        RequestBody form = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id_sorteo)
                .build();

        this.peticion = new Request.Builder()
                .url(url)
                .post(form)
                .build();

        return true;
    }

    /**
     * Runs on the OkHttp callback thread once a reply arrives. It parses the body as one JSON
     * object, copies its fields into resultados, files them in resultados_totales, and then either
     * ends the chain or starts the next link. Any exception, such as a body that is not JSON or
     * that lacks mensaje, estado or excepcion, is printed and the dialog is dismissed. The chain
     * then stops, and resultados_totales gets no entry for this link.
     */
    private void manejarRespuesta(Response response){
        try{
            String body;

            // ASCII control characters, newlines and tabs included, are dropped before parsing.
            // Letters such as "é" and "ñ" stay.
            body = response.body().string().replaceAll("[\\x00-\\x1f\\x7f]", "");

            final JSONObject json = new JSONObject(body);

            // json.get throws when a key is missing, so these three keys are required; a JSON null
            // is stored as the string "null".
            resultados.put("mensaje", json.get("mensaje").toString());
            resultados.put("estado", json.get("estado").toString());
            resultados.put("excepcion", json.get("excepcion").toString());

            // Paging keys are optional: the first missing one throws and the rest are skipped, so
            // with only cantPaginas present, just that key is stored.
            try{
                resultados.put("cantPaginas", json.get("cantPaginas").toString());
                resultados.put("pagActual", json.get("pagActual").toString());
                resultados.put("cantItems", json.get("cantItems").toString());
            }catch(Exception e){}


            // datos is rebuilt as a Hashtable keyed by Integer position, each value a Hashtable of
            // that item's fields; nested objects or arrays stay as JSON values.
            Hashtable h_datos = new Hashtable();

            JSONObject copy_obj = json.optJSONObject("datos");


            // A single object becomes the only item, under key 0, so callers read object and array
            // replies the same way.
            if(copy_obj!=null){
                Hashtable h_datos_obj = new Hashtable();

                JSONObject mi_json = json.getJSONObject("datos");

                if(mi_json!= null){
                    Iterator iterador = mi_json.keys();
                    while (iterador.hasNext()) {
                        String clave = (String) iterador.next();
                        h_datos_obj.put(clave, mi_json.get(clave));
                    }
                    h_datos.put(0, h_datos_obj);

                }

                resultados.put("datos", h_datos);
            }else{
                // For an array, items that are not objects are skipped and their index is left
                // out: [{a:1}, 5, {b:2}] yields keys 0 and 2. When datos is missing or is neither
                // kind, no datos key is put.
                JSONArray copy_arr = json.optJSONArray("datos");

                if(copy_arr!=null){
                    for(int i = 0; i < copy_arr.length(); i++){
                        Hashtable h_datos_arr = new Hashtable();

                        JSONObject mi_json = copy_arr.optJSONObject(i);

                        if(mi_json!= null){
                            Iterator iterador = mi_json.keys();
                            while (iterador.hasNext()) {
                                String clave = (String)iterador.next();
                                h_datos_arr.put(clave, copy_arr.getJSONObject(i).get(clave));
                            }

                            h_datos.put(i, h_datos_arr);
                        }
                    }

                    resultados.put("datos", h_datos);
                }
            }


            // Last link of the chain, so it dismisses the dialog after storing its reply.
            if(nextRequest == null){
                resultados_totales.put(nombre, resultados);

                if(pdLoading!=null) pdLoading.dismiss();
            }else{

                resultados_totales.put(nombre, resultados);

                // The next link takes over this dialog and the shared map, replacing its own
                // resultados_totales so all replies collect in one place.
                if(pdLoading!=null) nextRequest.pdLoading = pdLoading;
                nextRequest.resultados_totales = resultados_totales;

                // Sends the next instance's peticion, so its builder method must have been called
                // before this chain started.
                nextRequest.execute();

            }

        }catch(Exception e){
            e.printStackTrace();
            if(pdLoading!=null) pdLoading.dismiss();
        }

    }

    /**
     * Requires peticion to be set by a builder method first. The task returns as soon as the call
     * is enqueued, and the dialog is made non-cancelable so the user cannot close it while the
     * reply is pending.
     */
    public void execute() {
        Peticion pet = new Peticion();

        pet.execute(peticion);
        if(pdLoading!=null) {
            pdLoading.setCanceledOnTouchOutside(false);
            pdLoading.setCancelable(false);
        }
    }
    /**
     * AsyncTask whose background step only enqueues the call; the HTTP work and the reply handling
     * run on OkHttp's threads after doInBackground has returned.
     */
    private class Peticion extends AsyncTask<Request, Void, Void> {

        @Override
        protected Void doInBackground(Request... requests) {

            // Enqueued through the Firebase Performance wrapper so the library records the call;
            // exactly one of onFailure or onResponse fires for it.
            FirebasePerfOkHttpClient.enqueue(client.newCall(requests[0]), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Same defaults as getResultados; nothing is put into resultados_totales and
                    // nextRequest is not run, so a failed call ends the chain here.
                    if(resultados.get("mensaje") == null){
                        resultados.put("mensaje", "");
                        resultados.put("excepcion", "No hay conexión a internet");
                    }

                    if(pdLoading!=null) pdLoading.dismiss();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Replies with error status codes also arrive here and are parsed like any
                    // other body.
                    manejarRespuesta(response);
                }
            });

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Long result) {
            if(pdLoading!=null) pdLoading.dismiss();

        }
    }
}
