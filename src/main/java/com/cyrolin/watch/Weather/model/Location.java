/*
 * Holds the city name of a Weather, which JSONWeatherParser fills from the answer's "name" field.
 */
package com.cyrolin.watch.Weather.model;

/**
 * Place the weather belongs to. The city starts as null.
 */
public class Location {

    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
