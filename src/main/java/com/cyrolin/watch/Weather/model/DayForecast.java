/*
 * Holds one forecast day and formats its timestamp as a dd/MM/yyyy date or as a short weekday
 * name.
 */
package com.cyrolin.watch.Weather.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DayForecast {


    private static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat formatDiaTextoCorto;

    public long timestamp;

    public Weather weather;

    public ForecastTemp forecastTemp;

    public DayForecast() {
        // Each instance gets its own formatter, and "EE" gives the abbreviated weekday in the
        // default locale.
        formatDiaTextoCorto = new SimpleDateFormat("EE");
        weather = new Weather();
        forecastTemp = new ForecastTemp();
    }

    public String getStringDate(){
        // Date takes milliseconds, so a timestamp given in seconds would print a January 1970
        // date.
        return sdf.format(new Date(timestamp));
    }

    public String getStringDay(){
        return formatDiaTextoCorto.format(new Date(timestamp));
    }

    public class ForecastTemp{
        public float morning;
        public float day;
        public float max;
        public float eve;
        public float night;
        public float min;
    }


}
