// Stand-in for the YWeatherGetter4a library's YahooWeather, written for this project's build and
// tests; it is not the library's code. Instead of Yahoo it asks the local weather server
// (servidortiempo.ServidorTiempo).
package zh.wang.android.apis.yweathergetter4a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Weather queries against the weather server at the address in the system property
 * "servidor.tiempo.url" (read on every query; "http://localhost:8642/" when unset):
 * GET {server}yahoo?lat=..&lon=.. or GET {server}yahoo?q=<place>.
 *
 * Each query runs on its own thread and reports on the main Looper: gotWeatherInfo on success, or,
 * when an exception listener is set, onFailConnection (I/O error or an unexpected HTTP status),
 * onFailParsing (bad JSON) or onFailFindLocation (the server does not know the place). Without an
 * exception listener failures are dropped.
 *
 * The server's answer is {"location":{"city":..},"condition":{"temp":..,"code":..},
 * "forecast":[{"high":..,"low":..,"code":..},...]} with Celsius temperatures, or {"error":..} when
 * the place is unknown.
 */
public class YahooWeather {

    public static final String PROPIEDAD_SERVIDOR = "servidor.tiempo.url";
    public static final String SERVIDOR_POR_DEFECTO = "http://localhost:8642/";

    private static final String TAG = "YahooWeather";

    private final int connectTimeout;
    private final int readTimeout;
    private final boolean depurar;
    private YahooWeatherExceptionListener mExceptionListener;

    private YahooWeather(int connectTimeout, int readTimeout, boolean depurar) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.depurar = depurar;
    }

    /**
     * Returns a new client with the given timeouts in milliseconds. When isDebuggable is true,
     * queries and failures are logged.
     */
    public static YahooWeather getInstance(int connectTimeout, int readTimeout, boolean isDebuggable) {
        return new YahooWeather(connectTimeout, readTimeout, isDebuggable);
    }

    public void setExceptionListener(YahooWeatherExceptionListener exceptionListener) {
        mExceptionListener = exceptionListener;
    }

    public void queryYahooWeatherByLatLon(Context context, String lat, String lon, YahooWeatherInfoListener result) {
        consultar("yahoo?lat=" + URLEncoder.encode(lat, StandardCharsets.UTF_8) + "&lon=" + URLEncoder.encode(lon, StandardCharsets.UTF_8), result);
    }

    public void queryYahooWeatherByPlaceName(Context context, String place, YahooWeatherInfoListener result) {
        consultar("yahoo?q=" + URLEncoder.encode(place, StandardCharsets.UTF_8), result);
    }

    private void consultar(String consulta, final YahooWeatherInfoListener result) {
        final String direccion = obtenerServidor() + consulta;
        final Handler principal = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (depurar)
                    Log.d(TAG, "GET " + direccion);

                final WeatherInfo info;
                try {
                    info = leerRespuesta(direccion);
                } catch (final IOException ex) {
                    avisarFallo(principal, Fallo.CONEXION, ex);
                    return;
                } catch (final JSONException ex) {
                    avisarFallo(principal, Fallo.PARSEO, ex);
                    return;
                } catch (final LugarNoEncontradoException ex) {
                    avisarFallo(principal, Fallo.LUGAR, ex);
                    return;
                }

                principal.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            result.gotWeatherInfo(info);
                    }
                });
            }
        }, "YahooWeather").start();
    }

    private enum Fallo { CONEXION, PARSEO, LUGAR }

    private void avisarFallo(Handler principal, final Fallo fallo, final Exception ex) {
        if (depurar)
            Log.w(TAG, "Consulta fallida (" + fallo + ")", ex);

        principal.post(new Runnable() {
            @Override
            public void run() {
                YahooWeatherExceptionListener listener = mExceptionListener;
                if (listener == null)
                    return;
                switch (fallo) {
                    case CONEXION:
                        listener.onFailConnection(ex);
                        break;
                    case PARSEO:
                        listener.onFailParsing(ex);
                        break;
                    case LUGAR:
                        listener.onFailFindLocation(ex);
                        break;
                }
            }
        });
    }

    private WeatherInfo leerRespuesta(String direccion) throws IOException, JSONException, LugarNoEncontradoException {
        HttpURLConnection con = (HttpURLConnection) new URL(direccion).openConnection();
        try {
            con.setRequestMethod("GET");
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(readTimeout);

            int estado = con.getResponseCode();
            InputStream is = estado >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();
            String texto = "";
            if (is != null) {
                try (InputStream entrada = is) {
                    texto = new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
                }
            }

            if (estado >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // A 404 with an "error" field is the server saying it does not know the place;
                // any other error status is treated as a connection problem.
                if (estado == HttpURLConnection.HTTP_NOT_FOUND) {
                    try {
                        JSONObject jError = new JSONObject(texto);
                        if (jError.has("error"))
                            throw new LugarNoEncontradoException(jError.optString("error"));
                    } catch (JSONException ex) {
                        // Not the server's answer; falls through to the connection failure.
                    }
                }
                throw new IOException("HTTP " + estado + " en " + direccion);
            }

            return parsear(texto);
        } finally {
            con.disconnect();
        }
    }

    private static WeatherInfo parsear(String texto) throws JSONException, LugarNoEncontradoException {
        JSONObject jObj = new JSONObject(texto);
        if (jObj.has("error"))
            throw new LugarNoEncontradoException(jObj.optString("error"));

        WeatherInfo info = new WeatherInfo();
        info.setLocationCity(jObj.getJSONObject("location").getString("city"));

        JSONObject jCondicion = jObj.getJSONObject("condition");
        info.setCurrentTempC(jCondicion.getInt("temp"));
        info.setCurrentCode(jCondicion.getInt("code"));

        JSONArray jForecast = jObj.getJSONArray("forecast");
        for (int i = 0; i < jForecast.length(); i++) {
            JSONObject jDia = jForecast.getJSONObject(i);
            info.getForecastInfoList().add(new WeatherInfo.ForecastInfo(jDia.getInt("high"), jDia.getInt("low"), jDia.getInt("code")));
        }

        return info;
    }

    private static String obtenerServidor() {
        String servidor = System.getProperty(PROPIEDAD_SERVIDOR);
        if (servidor == null || servidor.trim().isEmpty())
            return SERVIDOR_POR_DEFECTO;
        servidor = servidor.trim();
        return servidor.endsWith("/") ? servidor : servidor + "/";
    }

    private static class LugarNoEncontradoException extends Exception {
        LugarNoEncontradoException(String mensaje) {
            super(mensaje);
        }
    }
}
