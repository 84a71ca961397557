package com.obrevia.futboleros.Objetos;

/**
 * A category as listed by the server. The spinners show toString(), so it returns the name.
 */
public class Categoria {

    private Integer id;
    private String nombre;

    public Categoria(Integer id, String nombre) {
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
