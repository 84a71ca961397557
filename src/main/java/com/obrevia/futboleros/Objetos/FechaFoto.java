/*
 * Mutable record of an integer id, a date string and an image URL string, all stored unparsed;
 * toString yields the date text alone.
 */
package com.obrevia.futboleros.Objetos;

public class FechaFoto {

    /**
     * Boxed rather than primitive, so it stays null when the object is built with the empty
     * constructor.
     */
    private Integer id;
    private String fecha;
    private String url_imagen;

    public FechaFoto() {
    }

    public FechaFoto(Integer id, String fecha, String url_imagen) {
        this.id = id;
        this.fecha = fecha;
        this.url_imagen = url_imagen;
    }

    public Integer getId() {
        return id;
    }

    public String getUrl_imagen() {
        return url_imagen;
    }

    public String getFecha() {
        return fecha;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setUrl_imagen(String url_imagen) {
        this.url_imagen = url_imagen;
    }

    public String toString() {

        return fecha;
    }
}
