/*
 * Groups the parts of one current-weather result in public, mutable fields. JSONWeatherParser
 * fills location, condition and temperature, while iconData stays null until a caller stores
 * downloaded icon bytes.
 */
package com.cyrolin.watch.Weather.model;

/**
 * Current conditions for one place. The location, condition and temperature are created empty in
 * the constructor, so a freshly built Weather can be read without null checks.
 */
public class Weather {

    public Location location;
    public CurrentCondition currentCondition;
    public Temperature temperature;

    /**
     * Raw bytes of the condition icon image, or null when it was not downloaded.
     */
    public byte[] iconData;

    public Weather() {
        location = new Location();
        currentCondition = new CurrentCondition();
        temperature = new Temperature();
    }
}
