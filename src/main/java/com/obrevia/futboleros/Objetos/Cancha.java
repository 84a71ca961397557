/*
 * Mutable holder pairing a name with a geo string, both stored exactly as given, with no checks or
 * parsing.
 */
package com.obrevia.futboleros.Objetos;

public class Cancha {

    private String nombre;
    private String geo;

    public Cancha() {
    }

    public Cancha(String nombre, String geo) {
        this.nombre = nombre;
        this.geo = geo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getGeo() {
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Returns only the name, so any string rendering of a Cancha shows no geo value.
     */
    public String toString() {

        return nombre;

    }
}
