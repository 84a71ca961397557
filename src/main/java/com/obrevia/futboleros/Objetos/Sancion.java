/*
 * Mutable record of a sanction against a player, holding the player's name, the fechas text and
 * the motivo, all as plain strings with no validation.
 */
package com.obrevia.futboleros.Objetos;

public class Sancion {

    private String nombre_jugador;
    private String fechas;
    private String motivo;
    

    public Sancion() {
    }

    public Sancion(String nombre_jugador, String fechas, String motivo) {
        this.nombre_jugador = nombre_jugador;
        this.fechas = fechas;
        this.motivo = motivo;
    }

    public String getNombre_jugador() {
        return nombre_jugador;
    }

    public String getFechas() {
        return fechas;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setNombre_jugador(String nombre_jugador) {
        this.nombre_jugador = nombre_jugador;
    }

    public void setFechas(String fechas) {
        this.fechas = fechas;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }
    
    /**
     * Joins the three fields with single spaces. For example, nombre_jugador "N", fechas "3" and
     * motivo "M" give "N 3 M", and a null field prints as "null".
     */
    public String toString() {

        return nombre_jugador + " " + fechas + " " + motivo;
    }
}
