package com.obrevia.futboleros.Objetos;

/**
 * A notification. fecha and url_imagen are kept as raw strings, with no format check.
 */
public class Notificacion {

    private String titulo;
    private String mensaje;
    private String fecha;
    private String url_imagen;

    public Notificacion(String titulo, String mensaje, String fecha, String url_imagen) {
        this.titulo = titulo;
        this.mensaje = mensaje;
        this.fecha = fecha;
        this.url_imagen = url_imagen;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getFecha() {
        return fecha;
    }

    public String getUrl_imagen() {
        return url_imagen;
    }
}
