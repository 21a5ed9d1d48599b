/*
 * Current weather prepared as strings for display: city, temperature, minimum, maximum and icon.
 */
package com.cyrolin.watch.data;

public class InformacionClima {
    public String ciudad;
    public String temperatura;
    public String minTemp;
    public String maxTemp;
    public String icono;
}
