/*
 * Display strings for three forecast days, each held as a day label, an icon and a temperature in
 * fixed numbered fields.
 */
package com.cyrolin.watch.data;

public class InformacionForecastClima {
    public String dia1;
    public String iconoDia1;
    public String temperaturaDia1;

    public String dia2;
    public String iconoDia2;
    public String temperaturaDia2;

    public String dia3;
    public String iconoDia3;
    public String temperaturaDia3;
}
