/*
 * Holds one mutable icon name for a Weather or DayForecast, which JSONWeatherParser sets from
 * weather[0].icon.
 */
package com.cyrolin.watch.Weather.model;

/**
 * Weather condition, kept as the OpenWeatherMap icon name ("01d", "10n"...). The icon starts as
 * null.
 */
public class CurrentCondition {

    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
