/*
 * Builds OpenWeatherMap request addresses and fetches them with blocking HTTP GET. The four public
 * request methods join the base from obtenerUrlBase with URL-encoded query values. obtenerTexto or
 * getImage then opens the connection through abrirConexion, reads it whole with leer and always
 * disconnects in finally. Failures come back as return values, never as exceptions: null for a
 * broken connection, and the error body or "" for an HTTP error status. No state is kept between
 * calls.
 */
package com.cyrolin.watch.Weather;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Downloads OpenWeatherMap answers (API 2.5) as text. Every call blocks, so it must run off the
 * main thread.
 *
 * The server is a setting: when the system property "servidor.tiempo.url" holds an address such
 * as "http://localhost:8642/", the data is asked to that address + "data/2.5/" and the icons to
 * that address + "img/w/". Otherwise the real OpenWeatherMap addresses are used. The property is
 * read on every call.
 */
public class WeatherHttpClient {

    public static final String PROPIEDAD_SERVIDOR = "servidor.tiempo.url";

    private static final String BASE_URL = "http://api.openweathermap.org/data/2.5/";
    private static final String IMG_URL = "http://openweathermap.org/img/w/";

    private static final int TIMEOUT_CONEXION = 15000;
    private static final int TIMEOUT_LECTURA = 15000;

    /**
     * Current weather by coordinates. Returns the answer text (the error body on an HTTP error
     * status) or null when the connection fails.
     */
    public String obtenerDatosTiempo(String lat, String lon) {
        // Coordinates are passed as strings and encoded like any other value, so a null one
        // becomes an empty parameter.
        return obtenerTexto(obtenerUrlBase() + "weather?lat=" + codificar(lat) + "&lon=" + codificar(lon));
    }

    /**
     * Current weather by city name, e.g. "Madrid" or "Nueva York".
     */
    public String obtenerDatosTiempo(String ciudad) {
        return obtenerTexto(obtenerUrlBase() + "weather?q=" + codificar(ciudad));
    }

    /**
     * Daily forecast of the given number of days, starting with today, by coordinates.
     */
    public String obtenerForecast(String lat, String lon, int dias) {
        // The day count is appended as a plain int, with no check on its range.
        return obtenerTexto(obtenerUrlBase() + "forecast/daily?lat=" + codificar(lat) + "&lon=" + codificar(lon) + "&cnt=" + dias);
    }

    /**
     * Daily forecast of the given number of days, starting with today, by city name.
     */
    public String obtenerForecast(String ciudad, int dias) {
        return obtenerTexto(obtenerUrlBase() + "forecast/daily?q=" + codificar(ciudad) + "&cnt=" + dias);
    }

    /**
     * Icon image by file name, e.g. "10d.png". Returns null on an HTTP error status or when the
     * connection fails.
     */
    public byte[] getImage(String nombre) {
        HttpURLConnection con = null;
        try {
            con = abrirConexion(obtenerUrlImagenes() + nombre);
            // Here any status of 400 or above counts as a failure, unlike obtenerTexto, which
            // returns the error body.
            if (con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
                return null;

            try (InputStream is = con.getInputStream()) {
                return leer(is);
            }
        } catch (IOException ex) {
            return null;
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    private String obtenerTexto(String direccion) {
        HttpURLConnection con = null;
        try {
            con = abrirConexion(direccion);
            // An error status (404 "city not found"...) keeps its body, so the caller gets the
            // server's explanation instead of nothing.
            InputStream is = con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();
            // getErrorStream gives null when the server sent no body, so the empty string keeps
            // that case apart from null, which means the connection itself failed.
            if (is == null)
                return "";

            try {
                return new String(leer(is), StandardCharsets.UTF_8);
            } finally {
                is.close();
            }
        } catch (IOException ex) {
            return null;
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    private static HttpURLConnection abrirConexion(String direccion) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(direccion).openConnection();
        con.setRequestMethod("GET");
        con.setConnectTimeout(TIMEOUT_CONEXION);
        con.setReadTimeout(TIMEOUT_LECTURA);
        // Each timeout is 15000 ms, so connecting and each blocking read wait at most 15 s.
        con.setDoInput(true);
        return con;
    }

    private static byte[] leer(InputStream is) throws IOException {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int leidos;
        // Reads 4096 bytes at a time until read returns -1 at the end of the stream; closing the
        // stream is left to the caller.
        while ((leidos = is.read(buffer)) != -1)
            salida.write(buffer, 0, leidos);
        return salida.toByteArray();
    }

    private static String codificar(String valor) {
        try {
            // Null becomes an empty value. UTF-8 is a charset every Java platform must support, so
            // the raw value would only be returned if that encoding were missing.
            return URLEncoder.encode(valor == null ? "" : valor, "UTF-8");
        } catch (java.io.UnsupportedEncodingException ex) {
            return valor;
        }
    }

    /**
     * Configured server address with a trailing '/', or null when the property is unset.
     */
    private static String obtenerServidor() {
        String servidor = System.getProperty(PROPIEDAD_SERVIDOR);
        // A blank property counts as unset. Surrounding spaces are removed and a missing trailing
        // '/' is added, so "data/2.5/" and "img/w/" can be appended directly.
        if (servidor == null || servidor.trim().isEmpty())
            return null;
        servidor = servidor.trim();
        return servidor.endsWith("/") ? servidor : servidor + "/";
    }

    private static String obtenerUrlBase() {
        String servidor = obtenerServidor();
        return servidor == null ? BASE_URL : servidor + "data/2.5/";
    }

    private static String obtenerUrlImagenes() {
        String servidor = obtenerServidor();
        return servidor == null ? IMG_URL : servidor + "img/w/";
    }
}
