/*
 * Placement, shadow, dial-fit and size options for two on-screen cards; the field initialisers are
 * a new instance's defaults.
 */
package com.cyrolin.watch.data;

public class AjustesTarjetas {

    public int barraEstadoHorizontal = 3;
    public int barraEstadoVertical = 48;

    public int OkGoogleHorizontal = 3;
    public int OkGoogleVertical = 48;

    public boolean sombraBarraEstado = false;
    public boolean sombraOkGoogle = false;

    public boolean ajustarEsfera = true;

    public int tamanoTarjetas = 0;
}
