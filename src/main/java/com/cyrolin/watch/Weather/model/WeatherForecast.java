/*
 * Collects DayForecast entries in a growable list, which JSONWeatherParser fills one by one
 * through addForecast.
 */
package com.cyrolin.watch.Weather.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily forecast in the order it was received, so index 0 is the first day of the answer. A new
 * instance holds no days.
 */
public class WeatherForecast {

    private List<DayForecast> daysForecast = new ArrayList<DayForecast>();

    public void addForecast(DayForecast forecast) {
        daysForecast.add(forecast);
    }

    /**
     * Throws IndexOutOfBoundsException when the day is missing, as List.get does.
     */
    public DayForecast getForecast(int dayNum) {
        return daysForecast.get(dayNum);
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this forecast.
     */
    public List<DayForecast> getDaysForecast() {
        return daysForecast;
    }
}
