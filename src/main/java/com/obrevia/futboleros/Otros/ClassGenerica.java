/*
 * Stateless set of helpers used through an instance. It provides a compile-time debug switch for
 * Logcat output, network-availability checks, centered toasts, an image download into a Bitmap,
 * word capitalization, and conversions between Date, Calendar and date strings. The date helpers
 * use two layouts, "inverted" yyyy-MM-dd and "normal" dd-MM-yyyy, optionally followed by HH:mm or
 * HH:mm:ss. Each call builds its own SimpleDateFormat, so no formatter is shared. Helpers that
 * catch ParseException print the stack trace and return null when the text does not match, so
 * callers must handle null.
 */
package com.obrevia.futboleros.Otros;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.obrevia.futboleros.Futboleros;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ClassGenerica {
    /**
     * Returned unchanged by obtenerIDChannelNotif, so every caller gets the same identifier
     * string.
     */
    private static final String TAG_ID_CHANNEL_NOTIF = "910019";

    /**
     * Compile-time switch: while it is false, debugLogcat writes nothing and appEstaEnDebug
     * reports false.
     */
    private static final Boolean DEBUG_ACTIVO = false;

    public Boolean appEstaEnDebug(){
        return DEBUG_ACTIVO;
    }

    public void debugLogcat(String tag, String mensaje){
        if(DEBUG_ACTIVO){
            Log.d(tag,mensaje);
        }
    }

    /**
     * Uses the application context from Futboleros, so no activity is needed. Returns true when
     * any network whose type name is WIFI or MOBILE reports connected; networks of other types are
     * not counted.
     */
    public Boolean verificarConexion() {
        ConnectivityManager gestorConectividad = (ConnectivityManager) Futboleros.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean existeWifi      = false;
        boolean existeDatosOper = false;
        boolean estaConectado   = false;
        NetworkInfo[] redes = gestorConectividad.getAllNetworkInfo();
        for (NetworkInfo red : redes) {
            if (red.getTypeName().equalsIgnoreCase("WIFI")) {
                if (red.isConnected()) {
                    existeWifi = true;
                }
            }
            if (red.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (red.isConnected()) {
                    existeDatosOper = true;
                }
            }
        }
        // Either flag is enough: with Wifi off and mobile data connected, the result is still
        // true.
        if(existeWifi==true || existeDatosOper==true){
            estaConectado = true;
        }
        return  estaConectado;
    }

    /**
     * Same check as the no-argument version, but the ConnectivityManager comes from the given
     * activity instead of the application context.
     */
    public Boolean verificarConexion(FragmentActivity activity) {
        ConnectivityManager gestorConectividad = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean existeWifi      = false;
        boolean existeDatosOper = false;
        boolean estaConectado   = false;
        NetworkInfo[] redes = gestorConectividad.getAllNetworkInfo();
        for (NetworkInfo red : redes) {
            if (red.getTypeName().equalsIgnoreCase("WIFI")) {
                if (red.isConnected()) {
                    existeWifi = true;
                }
            }
            if (red.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (red.isConnected()) {
                    existeDatosOper = true;
                }
            }
        }
        if(existeWifi==true || existeDatosOper==true){
            estaConectado = true;
        }
        return  estaConectado;
    }

    /**
     * Trims the message and centers its text when the toast's view exposes the standard message
     * TextView; otherwise the toast shows with default alignment.
     */
    public void mostrarToastCorto (String mensaje){

        Toast toast= Toast. makeText(Futboleros.getAppContext(), mensaje.trim(), Toast. LENGTH_SHORT);
        TextView mensajeToast = (TextView) toast.getView().findViewById(android.R.id.message);
        if( mensajeToast != null) mensajeToast.setGravity(Gravity. CENTER);
        toast. show();
    }

    /**
     * Same as mostrarToastCorto but with the long display duration.
     */
    public void mostrarToastLargo (String mensaje){

        Toast toast= Toast. makeText(Futboleros.getAppContext(), mensaje.trim(), Toast. LENGTH_LONG);
        TextView mensajeToast = (TextView) toast.getView().findViewById(android.R.id.message);
        if( mensajeToast != null) mensajeToast.setGravity(Gravity. CENTER);
        toast. show();
    }

    /**
     * Performs a blocking HTTP request on the calling thread, with the connection wrapped by
     * Firebase Performance so the request is measured. Returns null when the URL is malformed, the
     * request throws, or BitmapFactory cannot decode the body.
     */
    public Bitmap obtenerBitmapDesdeURL(String src){
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lowercases the trimmed text, splits it on single spaces and uppercases the first letter of
     * each piece. For example, "  el CLUB norte" becomes "El Club Norte " with a trailing space,
     * because a space is appended after every word. Null input returns an empty string.
     */
    public String hacerPrimeraLetraMayuscula(String texto){

        if (texto != null){

            String data[] = texto.trim().toLowerCase().split(" ");
            StringBuilder output = new StringBuilder();
            for (String palabra : data){

                String finalPalabra = palabra.substring(0, 1).toUpperCase() + palabra.substring(1);
                output.append(finalPalabra+ " ");
            }
            String textoFinal = output.toString();
            return textoFinal;
        }
        else{

            return "";
        }
    }

    /**
     * For example, "18:30:00" becomes "18:30". Text that does not begin with an HH:mm:ss time
     * prints a stack trace and returns null.
     */
    public String convertirHoraConSegundosStringAHoraSinSegundosString(String hora){
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        String horaConvertida = null;
        try {
            Date date = sdf1.parse(hora);
            horaConvertida = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return horaConvertida;
    }

    /**
     * Reorders yyyy-MM-dd text into dd-MM-yyyy by parsing to a Date and formatting it again;
     * unparseable text yields null.
     */
    public String convertirFechaInvertidaStringACorrectoString(String fecha){

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
        String resultado = null;
        try {
            Date date = sdf1.parse(fecha);
            resultado = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultado;
    }

    /**
     * Same reordering as above, with an HH:mm time kept after the date.
     */
    public String convertirFechaHoraInvertidaStringACorrectoString(String fechaHora){

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String resultado = null;
        try {
            Date date = sdf1.parse(fechaHora);
            resultado = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultado;
    }


    /**
     * The Calendar uses the device's default time zone and locale, taken from
     * Calendar.getInstance.
     */
    public Calendar convertirFechaDateACalendar(Date fecha){
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);

        return cal;
    }

    /**
     * Parses yyyy-MM-dd text to a Date at midnight in the default time zone; returns null when the
     * text does not match.
     */
    public Date convertirFechaInvertidaStringADate (String fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date salida = null;
        try {
            salida = sdf.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return salida;
    }

    /**
     * Same as convertirFechaInvertidaStringADate, but for dd-MM-yyyy text.
     */
    public Date convertirFechaNormalStringADate (String fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        Date salida = null;
        try {
            salida = sdf.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return salida;
    }


    public String convertirFechaInvertidaDateAString (Date fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String salida = sdf.format(fecha);

        return salida;
    }

    public String convertirFechaNormalDateAString (Date fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String salida = sdf.format(fecha);

        return salida;
    }

    /**
     * Formats the date as dd-MM-yyyy, giving the same output as convertirFechaNormalDateAString.
     */
    public String convertirFechaInvertidaDateAStringNormal(Date fecha){

        String date = "";

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");

        date = sdf1.format(fecha);

        return date;
    }

    /**
     * Parses yyyy-MM-dd HH:mm text; returns null when the text does not match.
     */
    public Date convertirFechaHoraInvertidaStringADate (String fechaHora) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date salida = null;
        try {
            salida = sdf.parse(fechaHora);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return salida;

    }


    /**
     * Returns the current local time formatted as yyyy-MM-dd HH:mm:ss.
     */
    public String obtenerFechaHoraActualInvertidaString(){

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String salida = sdf.format(date);

        return salida;
    }

    /**
     * Formats the current time with seconds, then parses it with a date-only pattern. Parsing
     * stops after the date part, so the result is today at midnight and the time of day is
     * dropped.
     */
    public Date obtenerFechaHoraActualInvertidaDate(){
        Date fequi = new Date();
        SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String d = dateForm.format(fequi);
        Date  fecha = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            fecha = sdf.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fecha;
    }

    public String obtenerFechaHoraActualNormalString(){

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String salida = sdf.format(date);

        return salida;
    }

    /**
     * Same truncation to today at midnight as obtenerFechaHoraActualInvertidaDate, but through the
     * dd-MM-yyyy layout.
     */
    public Date obtenerFechaHoraActualNormalDate(){
        Date fequi = new Date();
        SimpleDateFormat dateForm = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String d = dateForm.format(fequi);
        Date  fecha = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        try {
            fecha = sdf.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fecha;
    }

    /**
     * Subtracts fecha1 from fecha2 and divides by the 86,400,000 milliseconds in a day. Integer
     * division truncates toward zero, so 36 hours gives 1, and a fecha2 earlier than fecha1 gives
     * a negative count.
     */
    public long compararDosFechasObtenerDiasDiferencia(Date fecha1, Date fecha2){
        long diff = fecha2.getTime() - fecha1.getTime();
        long milis = 1000 * 60 * 60 * 24;
        long dias = diff /  milis;

        return dias;
    }

    /**
     * Same method with 3,600,000 ms per hour; for example, two dates 90 minutes apart give 1.
     */
    public long compararDosFechasObtenerHorasDiferencia(Date fecha1, Date fecha2){
        long diff = fecha2.getTime() - fecha1.getTime();
        long milis = 1000 * 60 * 60;
        long horas = diff /  milis;

        return horas;
    }

    /**
     * Same method with 60,000 ms per minute.
     */
    public long compararDosFechasObtenerMinutosDiferencia(Date fecha1, Date fecha2){
        long diff = fecha2.getTime() - fecha1.getTime();
        long milis = 1000 * 60;
        long minutos = diff /  milis;

        return minutos;
    }

    /**
     * Same method with 1,000 ms per second.
     */
    public long compararDosFechasObtenerSegundosDiferencia(Date fecha1, Date fecha2){
        long diff = fecha2.getTime() - fecha1.getTime();
        long milis = 1000;
        long segundos = diff /  milis;

        return segundos;
    }

    /**
     * Returns true only when the two dates fall on different calendar days in the default time
     * zone. Times of day are ignored, so 08:00 and 23:59 on the same day give false.
     */
    public Boolean compararDistintoDiaFechasSinHoraDate(Date fecha, Date ficha) {
        Boolean bandera = false;

        Calendar calFecha       = Calendar.getInstance();
        Calendar calFicha       = Calendar.getInstance();
        calFecha.setTime(fecha);
        calFicha.setTime(ficha);

        if (calFecha.get(Calendar.YEAR)== calFicha.get(Calendar.YEAR)
                && calFecha.get(Calendar.MONTH)== calFicha.get(Calendar.MONTH)
                && calFecha.get(Calendar.DAY_OF_YEAR)== calFicha.get(Calendar.DAY_OF_YEAR)) {
            bandera = false;

        }else{
            bandera = true;
        }

        return bandera;

    }

    public String obtenerIDChannelNotif(){
        return TAG_ID_CHANNEL_NOTIF;
    }
}
