/*
 * Plain holder for weather settings; the Ajustes constructor fills every field from the matching
 * Preferencias getter.
 */
package com.cyrolin.watch.data;

public class AjustesClima {
    public int tiempoRefresco;
    public boolean isGradosCentigrados;
    public boolean mostrarMaxMin;
    public int proveedor;
    public int informacionMostrar;
    public boolean isLocalizacionAutomatica;
    public boolean isLocalizacionPorGPS;
    public String ciudad;
    public String temaIconos;
}
