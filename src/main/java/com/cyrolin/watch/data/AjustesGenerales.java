/*
 * Plain holder for display settings: text colour, font, text sizes, shadows, date and time
 * formats, what stays visible in sleep mode, clock position and forecast sizes. Ajustes sets every
 * field from Preferencias. Without that, fields keep Java's zero, false and null.
 */
package com.cyrolin.watch.data;

public class AjustesGenerales {
    public int color;
    public int tamTextoHora;
    public int tamTextoDiaSemana;
    public int tamTextoDiaNumerico;
    public int tamTextoTemperatura;
    public int tamTextoNivelBateria;
    public int tamTextoImagenClima;

    public boolean isSombreado;
    public boolean sombraHora;
    public boolean sombraClima;
    public boolean sombraFechaBateria;

    public boolean isSombraRedonda;
    public boolean isSombraSoloTexto;

    public boolean mostrarIconoBateria;


    public int tipoLetra;

    public boolean isFormatoFechaTexto;
    public boolean mostrarFechaAbreviada;
    public String formatoFechaNumerico;
    public String formatoHora;

    public boolean mostrarHoraEnSleep;
    public boolean mostrarFechaEnSleep;
    public boolean mostrarBateriaEnSleep;
    public boolean mostrarClimaEnSleep;

    public boolean mostrarClimaEnColorEnSleep;

    public boolean mostrarFondoDinamico;

    public int posicionReloj;

    public int tamImagenForecast;
    public int tamTextoForecast;

}
