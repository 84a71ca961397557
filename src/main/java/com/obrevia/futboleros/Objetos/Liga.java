package com.obrevia.futboleros.Objetos;

/**
 * A league as listed by the server. The spinners show toString(), so it returns the name.
 */
public class Liga {

    private Integer id;
    private String nombre;

    public Liga(Integer id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String toString() {
        return nombre;
    }
}
