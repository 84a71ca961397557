/*
 * Mutable row of a standings table: instancia and zona locate the table, pos and equipo identify
 * the row, and pj, pg, pe, pp, gf, gc and pts carry its figures. Every figure is a string exactly
 * as supplied, so any sorting or arithmetic must parse it first.
 */
package com.obrevia.futboleros.Objetos;

public class Posicion {

    private String instancia;

    private String zona;

    /**
     * Held as text, so comparing two positions as strings orders "10" before "9".
     */
    private String pos;
    private String equipo;
    private String pj;
    private String pg;
    private String pe;
    private String pp;
    private String gf;
    private String gc;
    private String pts;

    public Posicion() {
    }

    /**
     * Arguments map one to one onto the fields in declaration order, and none of them is checked
     * or converted.
     */
    public Posicion(String instancia, String zona, String pos, String equipo, String pj, String pg, String pe, String pp, String gf, String gc, String pts) {
        this.instancia = instancia;
        this.zona = zona;
        this.pos = pos;
        this.equipo = equipo;
        this.pj = pj;
        this.pg = pg;
        this.pe = pe;
        this.pp = pp;
        this.gf = gf;
        this.gc = gc;
        this.pts = pts;
    }

    public String getInstancia() {
        return instancia;
    }

    public String getZona() {
        return zona;
    }

    public String getPos() {
        return pos;
    }

    public String getEquipo() {
        return equipo;
    }

    public String getPj() {
        return pj;
    }

    public String getPg() {
        return pg;
    }

    public String getPe() {
        return pe;
    }

    public String getPp() {
        return pp;
    }

    public String getGf() {
        return gf;
    }

    public String getGc() {
        return gc;
    }

    public String getPts() {
        return pts;
    }

    public void setInstancia(String instancia) {
        this.instancia = instancia;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }


    public void setPj(String pj) {
        this.pj = pj;
    }

    public void setPg(String pg) {
        this.pg = pg;
    }

    public void setPe(String pe) {
        this.pe = pe;
    }

    public void setPp(String pp) {
        this.pp = pp;
    }

    public void setGf(String gf) {
        this.gf = gf;
    }

    public void setGc(String gc) {
        this.gc = gc;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    /**
     * Concatenates with no separator: equipo "Norte" and pos "2" give "Norte2", and a null part
     * prints as "null".
     */
    public String toString() {

        return equipo + pos;
    }
}
