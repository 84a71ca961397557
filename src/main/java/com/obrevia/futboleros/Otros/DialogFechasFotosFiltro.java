/*
 * Date-range filter dialog: it preloads optional start and end dates from its arguments, lets the
 * user pick each one with a DatePickerDialog, and reports the choice to its target fragment. The
 * chosen dates live in fechaDesdeElige and fechaHastaElige. The picker callbacks overwrite them
 * and the Apply button hands them to the listener, while the two EditTexts only display the dates
 * and are used for validation. Apply calls the positive callback only when both fields hold text,
 * and Clear always calls the negative callback; both then dismiss the dialog.
 */
package com.obrevia.futboleros.Otros;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevia.futboleros.R;

import java.util.Calendar;
import java.util.Date;

public class DialogFechasFotosFiltro extends DialogFragment {
    private ClassGenerica classGenerica;

    /**
     * Stays null until a date is preloaded from the arguments or picked. Opening the picker while
     * it is null starts the picker at today and stores today here.
     */
    private Date fechaDesdeElige = null;
    private Date fechaHastaElige = null;


    /* The target fragment of this dialog must implement this interface
     * in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface DialogFechasFotosFiltroListener {
        /**
         * Receives the Date fields rather than the field text; each one is the preloaded date or
         * the last date picked.
         */
        public void onDialogFechasFotosFiltroPositiveClick(DialogFragment dialog, Date desde, Date hasta);
        public void onDialogFechasFotosFiltroNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    DialogFechasFotosFiltroListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Before the dialog attaches, the host must call setTargetFragment with a fragment that
        // implements the listener; a target of any other type makes this cast throw.
        mListener = (DialogFechasFotosFiltroListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        classGenerica = new ClassGenerica();
        // Arguments are required. The two keys carry earlier dates in yyyy-MM-dd form, and either
        // key may be absent.
        final Bundle datos  = getArguments();
        final String previoDesde    = datos.getString("PREVIO_FECHADESDE");
        final String previoHasta    = datos.getString("PREVIO_FECHAHASTA");

        if(previoDesde!=null){
            fechaDesdeElige = classGenerica.convertirFechaInvertidaStringADate(previoDesde);
        }
        if(previoHasta!=null){
            fechaHastaElige = classGenerica.convertirFechaInvertidaStringADate(previoHasta);
        }

        // Lets the user cancel, for example with the back button, which closes the dialog without
        // calling either listener method.
        setCancelable(true);
        View vista = getActivity().getLayoutInflater().inflate(R.layout.dialog_fechasfotos_filtrar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(vista);
        TextView txtTitulo          = (TextView) vista.findViewById(R.id.txtV_titulo);
        Button btnAplicar           =  (Button) vista.findViewById((R.id.btn_aplicar));
        Button btnLimpiar           =  (Button) vista.findViewById((R.id.btn_limpiar));

        final EditText editDesde            = (EditText) vista.findViewById(R.id.edit_desde);
        final EditText editHasta            = (EditText) vista.findViewById(R.id.edit_hasta);

        // Shows the preloaded dates in dd-MM-yyyy form.
        editDesde.setText(classGenerica.convertirFechaInvertidaStringACorrectoString(previoDesde));
        editHasta.setText(classGenerica.convertirFechaInvertidaStringACorrectoString(previoHasta));

        editDesde.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View vista) {

                // With nothing preloaded or picked yet, the picker opens at today, and today stays
                // as the start date even if the picker is then cancelled.
                if(fechaDesdeElige==null){

                    Calendar ca = Calendar. getInstance();
                    fechaDesdeElige = ca.getTime();

                }

                Calendar calendario = classGenerica.convertirFechaDateACalendar(fechaDesdeElige);

                mostrarDatePickerDesde(getContext(),calendario,editDesde);
            }
        });

        editHasta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View vista) {

                // Same today default as above, applied to the end date.
                if(fechaHastaElige==null){

                    Calendar ca = Calendar. getInstance();
                    fechaHastaElige = ca.getTime();
                }
                Calendar calendario = classGenerica.convertirFechaDateACalendar(fechaHastaElige);
                mostrarDatePickerHasta(getContext(),calendario,editHasta);
            }
        });

        btnAplicar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View vista) {

                String desde    = editDesde.getText().toString().trim();
                String hasta    = editHasta.getText().toString().trim();

                // Checks only that both fields contain text; the two dates are not compared with
                // each other.
                if(validarCampos(desde,hasta)){
                    mListener.onDialogFechasFotosFiltroPositiveClick(DialogFechasFotosFiltro.this,fechaDesdeElige,fechaHastaElige);
                    DialogFechasFotosFiltro.this.dismiss();
                }

            }
        });

        btnLimpiar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View vista) {

                // Sends no dates, and the host decides what clearing means.
                mListener.onDialogFechasFotosFiltroNegativeClick(DialogFechasFotosFiltro.this);
                DialogFechasFotosFiltro.this.dismiss();
            }
        });

        //// create return AlertDialog
        return  builder.create();
    }

    /**
     * Opens a picker seeded with the calendar's year, month and day. On confirmation it stores the
     * new start date and writes it into the field.
     */
    private void mostrarDatePickerDesde(Context context, Calendar calendar, EditText editText) {
        final Integer anio = calendar.get(Calendar.YEAR);
        final Integer mes = calendar.get(Calendar.MONTH);
        final Integer dia = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Picker months are zero-based, hence month+1. Parts are not zero-padded, so day 5
                // of month index 2 shows "5-3-" followed by the year.
                String fecha = day + "-" + ((month+1)) + "-" + year;
                Calendar calendario = Calendar. getInstance();

                // Hour and minute become 00:00, but seconds and milliseconds keep their values
                // from getInstance, so the stored Date is not exactly midnight.
                calendario.set(year,month,day,0,0);

                fechaDesdeElige = calendario.getTime();

                editText.setText(fecha);
            }
        }, anio, mes, dia);
        dp.show();
    }

    /**
     * Mirror of mostrarDatePickerDesde that writes fechaHastaElige instead.
     */
    private void mostrarDatePickerHasta(Context context, Calendar calendar, EditText editText) {
        final Integer anio = calendar.get(Calendar.YEAR);
        final Integer mes = calendar.get(Calendar.MONTH);
        final Integer dia = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String fecha = day + "-" + ((month+1)) + "-" + year;
                Calendar calendario = Calendar. getInstance();

                calendario.set(year,month,day,0,0);

                fechaHastaElige = calendario.getTime();

                editText.setText(fecha);
            }
        }, anio, mes, dia);
        dp.show();
    }


    /**
     * For whichever field is found empty first (start before end), shows the same toast and
     * returns false; returns true when both fields are filled.
     */
    private boolean validarCampos (String desde, String hasta){

        if(desde.trim().length()==0){

            classGenerica.mostrarToastCorto("Seleccione una fecha");
            return false;
        }
        if(hasta.trim().length()==0){

            classGenerica.mostrarToastCorto("Seleccione una fecha");
            return false;
        }

        return true;
    }




}
