/*
 * Turns OpenWeatherMap JSON text into the weather model. getWeather fills one Weather with the
 * city, icon and temperature, and getForecastWeather builds one DayForecast for each entry of the
 * daily list. Both pass the text through crearObjeto first, so null and non-JSON text fail the
 * same way, and both read the icon through obtenerIcono. Nothing is kept between calls, and any
 * failure surfaces as JSONException rather than as a partly filled object.
 */
package com.cyrolin.watch.Weather;

import com.cyrolin.watch.Weather.model.DayForecast;
import com.cyrolin.watch.Weather.model.Weather;
import com.cyrolin.watch.Weather.model.WeatherForecast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads OpenWeatherMap answers (API 2.5). Temperatures are kept in kelvin, as they arrive. Any
 * answer without the expected fields (an error answer such as {"cod":"404",...}, an empty text,
 * null or text that is not JSON) throws JSONException.
 */
public class JSONWeatherParser {

    /**
     * Current weather: city from "name", icon from weather[0].icon and temperature from
     * main.temp.
     */
    public static Weather getWeather(String data) throws JSONException {
        JSONObject jObj = crearObjeto(data);

        Weather weather = new Weather();
        weather.location.setCity(jObj.getString("name"));
        weather.currentCondition.setIcon(obtenerIcono(jObj));
        weather.temperature.setTemp((float) jObj.getJSONObject("main").getDouble("temp"));

        return weather;
    }

    /**
     * Daily forecast, one DayForecast per entry of "list" and in the same order. The timestamp
     * goes from seconds (dt) to milliseconds.
     */
    public static WeatherForecast getForecastWeather(String data) throws JSONException {
        JSONObject jObj = crearObjeto(data);
        // A "list" that is present but empty gives a WeatherForecast with no days, not an error.
        JSONArray jArr = jObj.getJSONArray("list");

        WeatherForecast forecast = new WeatherForecast();
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jDia = jArr.getJSONObject(i);
            DayForecast dia = new DayForecast();

            // Seconds times 1000 gives milliseconds, so dt 1400000000 becomes 1400000000000; the
            // long literal keeps the product in long.
            dia.timestamp = jDia.getLong("dt") * 1000L;

            JSONObject jTemp = jDia.getJSONObject("temp");
            dia.forecastTemp.day = (float) jTemp.getDouble("day");
            dia.forecastTemp.min = (float) jTemp.getDouble("min");
            dia.forecastTemp.max = (float) jTemp.getDouble("max");
            dia.forecastTemp.morning = (float) jTemp.getDouble("morn");
            dia.forecastTemp.eve = (float) jTemp.getDouble("eve");
            dia.forecastTemp.night = (float) jTemp.getDouble("night");

            dia.weather.currentCondition.setIcon(obtenerIcono(jDia));

            forecast.addForecast(dia);
        }

        return forecast;
    }

    private static JSONObject crearObjeto(String data) throws JSONException {
        // org.json fails with a NullPointerException on null, so null is reported like any other
        // bad answer.
        if (data == null)
            throw new JSONException("Sin datos");
        return new JSONObject(data);
    }

    private static String obtenerIcono(JSONObject jObj) throws JSONException {
        // Only the first entry of "weather" is read, and an empty array throws JSONException
        // instead of returning null.
        return jObj.getJSONArray("weather").getJSONObject(0).getString("icon");
    }
}
