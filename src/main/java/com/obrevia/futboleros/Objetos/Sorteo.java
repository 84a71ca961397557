/*
 * Holds one draw as five strings that the constructor sets and the getters return. None is parsed
 * or checked here, so ganadores stays a single string.
 */
package com.obrevia.futboleros.Objetos;

/**
 * A draw. ganadores holds the winners' e-mails separated by spaces, empty before the draw.
 */
public class Sorteo {

    private String fecha;
    private String titulo;
    private String descripcion;
    private String ganadores;
    private String url_imagen;

    /**
     * All five parameters are Strings, so swapped arguments still compile and land in the wrong
     * fields.
     */
    public Sorteo(String fecha, String titulo, String descripcion, String ganadores, String url_imagen) {
        this.fecha = fecha;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.ganadores = ganadores;
        this.url_imagen = url_imagen;
    }

    public String getFecha() {
        return fecha;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getGanadores() {
        return ganadores;
    }

    public String getUrl_imagen() {
        return url_imagen;
    }
}
