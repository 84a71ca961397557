package com.obrevia.futboleros.Objetos;

/**
 * One photo of a photo date, known only by its image URL.
 */
public class Foto {

    private String url_imagen;

    public Foto(String url_imagen) {
        this.url_imagen = url_imagen;
    }

    public String getUrl_imagen() {
        return url_imagen;
    }
}
