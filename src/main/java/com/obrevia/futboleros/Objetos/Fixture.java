/*
 * Mutable record of one match between two teams, with every value, including time, date and
 * result, kept as an unparsed string. Two constructors fill different subsets of fields. The
 * eleven-argument one covers teams, images, venue, category, zone, time, date, result and
 * denomination but leaves instancia null. The four-argument one sets only instancia, zona and the
 * two teams. Setters can complete either form afterwards.
 */
package com.obrevia.futboleros.Objetos;

public class Fixture {

    private String instancia;
    
    private String zona;

    private String equipo1;
    private String equipo2;


    private String imagen1;
    private String imagen2;

    private String cancha;

    private String categoria;



    private String hora;
    private String fecha;

    private String resultado;

    private String denominacion;


    public Fixture() {
    }

    /**
     * Argument order differs from field declaration order; for example, zona comes after categoria
     * here. Swapping any of these same-typed strings still compiles without error.
     */
    public Fixture(String equipo1, String equipo2, String imagen1, String imagen2, String cancha, String categoria, String zona, String hora, String fecha, String resultado, String denominacion) {
        this.equipo1 = equipo1;
        this.equipo2 = equipo2;
        this.imagen1 = imagen1;
        this.imagen2 = imagen2;
        this.cancha = cancha;
        this.categoria = categoria;
        this.zona = zona;
        this.hora = hora;
        this.fecha = fecha;
        this.resultado = resultado;
        this.denominacion = denominacion;

    }

    /**
     * Fields not passed here stay null until a setter fills them.
     */
    public Fixture(String instancia, String zona, String equipo1, String equipo2) {
        this.instancia = instancia;
        this.zona = zona;
        this.equipo1 = equipo1;
        this.equipo2 = equipo2;
    }

    public String getInstancia() {
        return instancia;
    }

    public String getEquipo1() {
        return equipo1;
    }

    public String getEquipo2() {
        return equipo2;
    }


    public String getImagen1() {
        return imagen1;
    }

    public String getImagen2() {
        return imagen2;
    }

    public String getCancha() {
        return cancha;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getZona() {
        return zona;
    }



    public String getHora() {
        return hora;
    }

    public String getFecha() {
        return fecha;
    }

    public String getResultado() { return resultado;}

    public String getDenominacion() {return denominacion;}

    public void setInstancia(String instancia) {
        this.instancia = instancia;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    public void setEquipo1(String equipo1) {
        this.equipo1 = equipo1;
    }

    public void setEquipo2(String equipo2) {
        this.equipo2 = equipo2;
    }



    public void setImagen1(String imagen1) {
        this.imagen1 = imagen1;
    }

    public void setImagen2(String imagen2) {
        this.imagen2 = imagen2;
    }

    public void setCancha(String cancha) {
        this.cancha = cancha;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;

    }

    public void setDenominacion(String denominacion) {
        this.denominacion = denominacion;

    }

    /**
     * Built by plain concatenation, so unset fields print as "null". For example, teams A and B
     * with nothing else set give "A vs B cancha:null hora:null res:null denom:null". Instancia,
     * zona, images, categoria and fecha are left out.
     */
    public String toString() {


        return equipo1 + " vs " + equipo2 + " cancha:" + cancha +" hora:"+hora+" res:"+resultado+" denom:"+denominacion;
    }
}
