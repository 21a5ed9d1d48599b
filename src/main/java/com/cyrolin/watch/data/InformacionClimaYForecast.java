/*
 * Bundles current weather and forecast display data; the constructor creates both parts, so
 * neither field starts null.
 */
package com.cyrolin.watch.data;

public class InformacionClimaYForecast {
    public InformacionClima informacionClima;
    public InformacionForecastClima informacionForecast;

    public InformacionClimaYForecast() {
        informacionClima = new InformacionClima();
        informacionForecast = new InformacionForecastClima();
    }
}
