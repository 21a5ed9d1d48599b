/*
 * Holds one mutable float temperature, which JSONWeatherParser.getWeather sets from main.temp.
 */
package com.cyrolin.watch.Weather.model;

/**
 * Temperature in kelvin, as OpenWeatherMap sends it. It starts at 0.
 */
public class Temperature {

    private float temp;

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }
}
