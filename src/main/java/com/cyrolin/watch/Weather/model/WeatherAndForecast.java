/*
 * Pairs current weather with its forecast so both travel as one value.
 */
package com.cyrolin.watch.Weather.model;

public class WeatherAndForecast {
    public Weather weather;
    public WeatherForecast forecast;
}
