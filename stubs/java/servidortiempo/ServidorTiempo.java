// Stand-in for OpenWeatherMap's and Yahoo's weather services: a small local HTTP server for this
// project's tests and manual runs. It serves made-up weather for the places in the classpath
// resource /servidortiempo/lugares.json; it is not either service's code.
package servidortiempo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Weather server on the loopback address. Requests (every temperature it sends is derived from the
 * Celsius values of the data file):
 *
 *   GET /data/2.5/weather?q=<city> | ?lat=..&lon=..
 *       OpenWeatherMap current weather: coord, weather[{id,main,description,icon}],
 *       main{temp,temp_min,temp_max,humidity,pressure} in kelvin (C + 273.15), name, cod 200.
 *   GET /data/2.5/forecast/daily?q=<city> | ?lat=..&lon=.. [&cnt=N]
 *       OpenWeatherMap daily forecast: city{name,coord}, cod "200", cnt, list of N days starting
 *       with today, each with dt (seconds, noon UTC), temp{day,min,max,night,eve,morn} in kelvin
 *       and weather[{id,main,description,icon}]. N defaults to 7 and is capped at the days in the
 *       data file.
 *   GET /yahoo?q=<place> | ?lat=..&lon=..
 *       {"location":{"city","country","lat","lon"},"units":{"temperature":"C"},
 *        "condition":{"temp","code","text"},"forecast":[{"date","day","high","low","code","text"}]}
 *       with whole Celsius degrees and Yahoo condition codes; forecast starts with today.
 *
 * A city is looked up by name, ignoring case (for "Madrid,ES" the part before the comma is used
 * when the whole text matches nothing); coordinates give the nearest place, and a decimal comma
 * ("40,42") is accepted. An unknown city answers 404 {"cod":"404","message":"city not found"}
 * (/yahoo: 404 {"error":"place not found"}); a request with neither q nor lat/lon answers 400.
 */
public class ServidorTiempo {

    public static final String PROPIEDAD_URL = "servidor.tiempo.url";
    public static final int PUERTO_POR_DEFECTO = 8642;

    private static final String RECURSO_LUGARES = "/servidortiempo/lugares.json";
    private static final double CERO_ABSOLUTO = 273.15;
    private static final int DIAS_POR_DEFECTO = 7;
    private static final int CODIGO_YAHOO_DESCONOCIDO = 3200;

    /**
     * Yahoo condition code for each OpenWeatherMap icon name.
     */
    private static final Map<String, Integer> CODIGOS_YAHOO = new HashMap<String, Integer>();

    static {
        CODIGOS_YAHOO.put("01d", 32);
        CODIGOS_YAHOO.put("01n", 31);
        CODIGOS_YAHOO.put("02d", 30);
        CODIGOS_YAHOO.put("02n", 29);
        CODIGOS_YAHOO.put("03d", 28);
        CODIGOS_YAHOO.put("03n", 27);
        CODIGOS_YAHOO.put("04d", 26);
        CODIGOS_YAHOO.put("04n", 26);
        CODIGOS_YAHOO.put("09d", 11);
        CODIGOS_YAHOO.put("09n", 11);
        CODIGOS_YAHOO.put("10d", 40);
        CODIGOS_YAHOO.put("10n", 40);
        CODIGOS_YAHOO.put("11d", 4);
        CODIGOS_YAHOO.put("11n", 4);
        CODIGOS_YAHOO.put("13d", 16);
        CODIGOS_YAHOO.put("13n", 16);
        CODIGOS_YAHOO.put("50d", 20);
        CODIGOS_YAHOO.put("50n", 20);
    }

    private final HttpServer servidor;
    private final ExecutorService ejecutor;
    private final List<Lugar> lugares;
    private final String url;

    private ServidorTiempo(int puerto) throws IOException {
        lugares = cargarLugares();
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/", new Manejador());
        ejecutor = Executors.newCachedThreadPool(r -> {
            Thread hilo = new Thread(r, "ServidorTiempo");
            hilo.setDaemon(true);
            return hilo;
        });
        servidor.setExecutor(ejecutor);
        servidor.start();
        url = "http://localhost:" + servidor.getAddress().getPort() + "/";
        System.setProperty(PROPIEDAD_URL, url);
    }

    /**
     * Starts a server on a free port and points the system property "servidor.tiempo.url" at it.
     */
    public static ServidorTiempo iniciar() {
        return iniciar(0);
    }

    /**
     * Starts a server on the given port (0 picks a free one) and points the system property
     * "servidor.tiempo.url" at it.
     */
    public static ServidorTiempo iniciar(int puerto) {
        try {
            return new ServidorTiempo(puerto);
        } catch (IOException ex) {
            throw new UncheckedIOException("No se pudo iniciar el servidor del tiempo", ex);
        }
    }

    /**
     * Address of this server, "http://localhost:<port>/".
     */
    public String getUrl() {
        return url;
    }

    /**
     * Stops the server. The system property is left as it is, so clients keep asking this (now
     * closed) address and fail to connect instead of reaching the real services.
     */
    public void detener() {
        servidor.stop(0);
        ejecutor.shutdownNow();
    }

    /**
     * Runs the server on the port given as the first argument (8642 by default) until the process
     * is stopped.
     */
    public static void main(String[] args) {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : PUERTO_POR_DEFECTO;
        ServidorTiempo servidor = iniciar(puerto);
        System.out.println("Servidor del tiempo en " + servidor.getUrl());
    }

    //region Datos
    private static class Datos {
        List<Lugar> lugares;
    }

    private static class Lugar {
        String nombre;
        String pais;
        double lat;
        double lon;
        Actual actual;
        List<Dia> dias;
    }

    private static class Actual {
        double temp;
        String icono;
        int humedad;
        int presion;
    }

    private static class Dia {
        double temp;
        double min;
        double max;
        String icono;
    }

    private static List<Lugar> cargarLugares() throws IOException {
        InputStream is = ServidorTiempo.class.getResourceAsStream(RECURSO_LUGARES);
        if (is == null)
            throw new IOException("Falta el recurso " + RECURSO_LUGARES);
        try (Reader lector = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            Datos datos = new Gson().fromJson(lector, Datos.class);
            if (datos == null || datos.lugares == null || datos.lugares.isEmpty())
                throw new IOException("Sin lugares en " + RECURSO_LUGARES);
            return Collections.unmodifiableList(datos.lugares);
        }
    }
    //endregion

    //region Peticiones
    /**
     * Answer status and JSON body.
     */
    private static class Respuesta {
        final int estado;
        final JsonObject cuerpo;

        Respuesta(int estado, JsonObject cuerpo) {
            this.estado = estado;
            this.cuerpo = cuerpo;
        }
    }

    /**
     * Request that names neither a city nor valid coordinates.
     */
    private static class PeticionIncorrectaException extends Exception {
        PeticionIncorrectaException(String mensaje) {
            super(mensaje);
        }
    }

    private class Manejador implements HttpHandler {
        @Override
        public void handle(HttpExchange intercambio) throws IOException {
            Respuesta respuesta;
            try {
                respuesta = responder(intercambio);
            } catch (RuntimeException ex) {
                respuesta = errorOpenWeather(500, ex.toString());
            }

            byte[] cuerpo = new Gson().toJson(respuesta.cuerpo).getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            intercambio.sendResponseHeaders(respuesta.estado, cuerpo.length);
            try (OutputStream os = intercambio.getResponseBody()) {
                os.write(cuerpo);
            }
        }
    }

    private Respuesta responder(HttpExchange intercambio) {
        if (!"GET".equalsIgnoreCase(intercambio.getRequestMethod()))
            return errorOpenWeather(405, "method not allowed");

        String ruta = intercambio.getRequestURI().getPath();
        // Every parameter other than q, lat, lon and cnt is ignored, including OpenWeatherMap's
        // appid key and units. The real service answers 401 to a request without a valid appid and
        // gives Celsius or Fahrenheit for units=metric or units=imperial. This server never checks
        // a key and always sends OpenWeatherMap temperatures in kelvin.
        Map<String, String> parametros = leerParametros(intercambio.getRequestURI().getRawQuery());
        boolean yahoo = "/yahoo".equals(ruta);

        if (!yahoo && !"/data/2.5/weather".equals(ruta) && !"/data/2.5/forecast/daily".equals(ruta))
            return errorOpenWeather(404, "Internal error");

        Lugar lugar;
        try {
            lugar = buscarLugar(parametros);
        } catch (PeticionIncorrectaException ex) {
            return yahoo ? errorYahoo(400, ex.getMessage()) : errorOpenWeather(400, ex.getMessage());
        }

        if (lugar == null)
            return yahoo ? errorYahoo(404, "place not found") : errorOpenWeather(404, "city not found");

        if (yahoo)
            return new Respuesta(200, tiempoYahoo(lugar));
        if (ruta.endsWith("/weather"))
            return new Respuesta(200, tiempoActual(lugar));
        return new Respuesta(200, forecastDiario(lugar, diasPedidos(parametros.get("cnt"), lugar.dias.size())));
    }

    private static Map<String, String> leerParametros(String consulta) {
        Map<String, String> parametros = new HashMap<String, String>();
        if (consulta == null || consulta.isEmpty())
            return parametros;

        for (String par : consulta.split("&")) {
            if (par.isEmpty())
                continue;
            int igual = par.indexOf('=');
            String nombre = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            parametros.put(URLDecoder.decode(nombre, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return parametros;
    }

    /**
     * The place named by q, or the one nearest to lat/lon. Null when q matches no place.
     */
    private Lugar buscarLugar(Map<String, String> parametros) throws PeticionIncorrectaException {
        String q = parametros.get("q");
        if (q != null)
            return buscarPorNombre(q.trim());

        String lat = parametros.get("lat");
        String lon = parametros.get("lon");
        if (lat == null || lon == null)
            throw new PeticionIncorrectaException("Nothing to geocode");

        double latitud;
        double longitud;
        try {
            latitud = Double.parseDouble(lat.trim().replace(',', '.'));
            longitud = Double.parseDouble(lon.trim().replace(',', '.'));
        } catch (NumberFormatException ex) {
            throw new PeticionIncorrectaException("wrong latitude or longitude");
        }
        return buscarMasCercano(latitud, longitud);
    }

    private Lugar buscarPorNombre(String nombre) {
        for (Lugar lugar : lugares) {
            if (lugar.nombre.equalsIgnoreCase(nombre))
                return lugar;
        }

        int coma = nombre.indexOf(',');
        if (coma > 0) {
            String ciudad = nombre.substring(0, coma).trim();
            for (Lugar lugar : lugares) {
                if (lugar.nombre.equalsIgnoreCase(ciudad))
                    return lugar;
            }
        }
        return null;
    }

    private Lugar buscarMasCercano(double lat, double lon) {
        Lugar masCercano = null;
        double menorDistancia = Double.MAX_VALUE;
        for (Lugar lugar : lugares) {
            double distancia = distancia(lat, lon, lugar.lat, lugar.lon);
            if (distancia < menorDistancia) {
                menorDistancia = distancia;
                masCercano = lugar;
            }
        }
        return masCercano;
    }

    /**
     * Great-circle distance (haversine), in radians of arc.
     */
    private static double distancia(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int diasPedidos(String cnt, int disponibles) {
        int dias = DIAS_POR_DEFECTO;
        if (cnt != null) {
            try {
                dias = Integer.parseInt(cnt.trim());
            } catch (NumberFormatException ex) {
                dias = DIAS_POR_DEFECTO;
            }
        }
        if (dias <= 0)
            dias = DIAS_POR_DEFECTO;
        return Math.min(dias, disponibles);
    }
    //endregion

    //region OpenWeatherMap
    private static JsonObject tiempoActual(Lugar lugar) {
        Dia hoy = lugar.dias.get(0);

        JsonObject main = new JsonObject();
        main.addProperty("temp", aKelvin(lugar.actual.temp));
        main.addProperty("temp_min", aKelvin(hoy.min));
        main.addProperty("temp_max", aKelvin(hoy.max));
        main.addProperty("pressure", lugar.actual.presion);
        main.addProperty("humidity", lugar.actual.humedad);

        JsonObject sys = new JsonObject();
        sys.addProperty("country", lugar.pais);

        JsonObject json = new JsonObject();
        json.add("coord", coordenadas(lugar));
        json.add("weather", condicionOpenWeather(lugar.actual.icono));
        json.addProperty("base", "stations");
        json.add("main", main);
        json.addProperty("dt", System.currentTimeMillis() / 1000L);
        json.add("sys", sys);
        json.addProperty("name", lugar.nombre);
        json.addProperty("cod", 200);
        return json;
    }

    private static JsonObject forecastDiario(Lugar lugar, int dias) {
        JsonObject ciudad = new JsonObject();
        ciudad.addProperty("name", lugar.nombre);
        ciudad.add("coord", coordenadas(lugar));
        ciudad.addProperty("country", lugar.pais);

        long mediodiaHoy = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);

        JsonArray lista = new JsonArray();
        for (int i = 0; i < dias; i++) {
            Dia dia = lugar.dias.get(i);

            // Morning, evening and night are placed between the day's minimum and maximum.
            JsonObject temp = new JsonObject();
            temp.addProperty("day", aKelvin(dia.temp));
            temp.addProperty("min", aKelvin(dia.min));
            temp.addProperty("max", aKelvin(dia.max));
            temp.addProperty("night", aKelvin(dia.min + (dia.max - dia.min) * 0.1));
            temp.addProperty("eve", aKelvin(dia.min + (dia.max - dia.min) * 0.6));
            temp.addProperty("morn", aKelvin(dia.min + (dia.max - dia.min) * 0.25));

            JsonObject entrada = new JsonObject();
            entrada.addProperty("dt", mediodiaHoy + i * 86400L);
            entrada.add("temp", temp);
            entrada.addProperty("pressure", lugar.actual.presion);
            entrada.addProperty("humidity", lugar.actual.humedad);
            entrada.add("weather", condicionOpenWeather(dia.icono));
            lista.add(entrada);
        }

        JsonObject json = new JsonObject();
        json.add("city", ciudad);
        json.addProperty("cod", "200");
        json.addProperty("message", 0);
        json.addProperty("cnt", dias);
        json.add("list", lista);
        return json;
    }

    private static JsonObject coordenadas(Lugar lugar) {
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", lugar.lon);
        coord.addProperty("lat", lugar.lat);
        return coord;
    }

    /**
     * weather array with one condition; id, main and description follow the icon's group.
     */
    private static JsonArray condicionOpenWeather(String icono) {
        int id;
        String main;
        String descripcion;
        switch (icono.substring(0, 2)) {
            case "01": id = 800; main = "Clear"; descripcion = "clear sky"; break;
            case "02": id = 801; main = "Clouds"; descripcion = "few clouds"; break;
            case "03": id = 802; main = "Clouds"; descripcion = "scattered clouds"; break;
            case "04": id = 803; main = "Clouds"; descripcion = "broken clouds"; break;
            case "09": id = 521; main = "Rain"; descripcion = "shower rain"; break;
            case "10": id = 500; main = "Rain"; descripcion = "light rain"; break;
            case "11": id = 211; main = "Thunderstorm"; descripcion = "thunderstorm"; break;
            case "13": id = 601; main = "Snow"; descripcion = "snow"; break;
            case "50": id = 701; main = "Mist"; descripcion = "mist"; break;
            default: id = 951; main = "Unknown"; descripcion = "unknown"; break;
        }

        JsonObject condicion = new JsonObject();
        condicion.addProperty("id", id);
        condicion.addProperty("main", main);
        condicion.addProperty("description", descripcion);
        condicion.addProperty("icon", icono);

        JsonArray weather = new JsonArray();
        weather.add(condicion);
        return weather;
    }

    private static Respuesta errorOpenWeather(int estado, String mensaje) {
        JsonObject json = new JsonObject();
        json.addProperty("cod", String.valueOf(estado));
        json.addProperty("message", mensaje);
        return new Respuesta(estado, json);
    }

    /**
     * Kelvin rounded to two decimals, e.g. 24.3 C gives 297.45.
     */
    private static double aKelvin(double celsius) {
        return Math.round((celsius + CERO_ABSOLUTO) * 100) / 100.0;
    }
    //endregion

    //region Yahoo
    private static JsonObject tiempoYahoo(Lugar lugar) {
        JsonObject localizacion = new JsonObject();
        localizacion.addProperty("city", lugar.nombre);
        localizacion.addProperty("country", lugar.pais);
        localizacion.addProperty("lat", lugar.lat);
        localizacion.addProperty("lon", lugar.lon);

        JsonObject unidades = new JsonObject();
        unidades.addProperty("temperature", "C");

        int codigoActual = codigoYahoo(lugar.actual.icono);
        JsonObject condicion = new JsonObject();
        condicion.addProperty("temp", Math.round(lugar.actual.temp));
        condicion.addProperty("code", codigoActual);
        condicion.addProperty("text", textoYahoo(codigoActual));

        LocalDate hoy = LocalDate.now(ZoneOffset.UTC);
        JsonArray forecast = new JsonArray();
        for (int i = 0; i < lugar.dias.size(); i++) {
            Dia dia = lugar.dias.get(i);
            LocalDate fecha = hoy.plusDays(i);
            int codigo = codigoYahoo(dia.icono);

            JsonObject entrada = new JsonObject();
            entrada.addProperty("date", fecha.toString());
            entrada.addProperty("day", fecha.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US));
            entrada.addProperty("high", Math.round(dia.max));
            entrada.addProperty("low", Math.round(dia.min));
            entrada.addProperty("code", codigo);
            entrada.addProperty("text", textoYahoo(codigo));
            forecast.add(entrada);
        }

        JsonObject json = new JsonObject();
        json.add("location", localizacion);
        json.add("units", unidades);
        json.add("condition", condicion);
        json.add("forecast", forecast);
        return json;
    }

    private static Respuesta errorYahoo(int estado, String mensaje) {
        JsonObject json = new JsonObject();
        json.addProperty("error", mensaje);
        return new Respuesta(estado, json);
    }

    private static int codigoYahoo(String icono) {
        Integer codigo = CODIGOS_YAHOO.get(icono);
        return codigo == null ? CODIGO_YAHOO_DESCONOCIDO : codigo;
    }

    private static String textoYahoo(int codigo) {
        switch (codigo) {
            case 32: return "Sunny";
            case 31: return "Clear";
            case 30: case 29: return "Partly Cloudy";
            case 28: case 27: return "Mostly Cloudy";
            case 26: return "Cloudy";
            case 11: return "Showers";
            case 40: return "Scattered Showers";
            case 4: return "Thunderstorms";
            case 16: return "Snow";
            case 20: return "Foggy";
            default: return "Not Available";
        }
    }
    //endregion
}
