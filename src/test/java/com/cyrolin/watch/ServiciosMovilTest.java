/*
 * Robolectric tests that drive the phone's services (UpdateWeatherService, BatteryService and the
 * handler of requests from the watch) and check what they leave behind. Each test first arranges
 * settings through Preferencias, such as city, provider, units, forecast mode or refresh interval,
 * or arranges the simulated system, such as the location, the network or the battery. It then
 * starts a service and lets Entorno.ejecutarServicios run it. Results are read back from the saved
 * preferences, from Entorno.mensajesReloj with hayMensaje, and from Entorno.serviciosIniciados.
 */
package com.cyrolin.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.cyrolin.watch.data.InformacionClima;
import com.cyrolin.watch.data.InformacionClimaYForecast;
import com.cyrolin.watch.data.InformacionForecastClima;
import com.cyrolin.watch.data.Preferencias;
import com.cyrolin.watch.services.BatteryService;
import com.cyrolin.watch.services.UpdateWeatherService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Servicios del móvil: actualización del tiempo, batería y peticiones del reloj.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiciosMovilTest {
    /**
     * Set again before every test by preparar, so each test works on a new Application and a new
     * Preferencias.
     */
    private Application app;
    private Preferencias prefs;

    @Before
    public void preparar() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before the Preferencias is built and before any service starts, so every test
        // begins from the environment it prepares.
        Entorno.preparar(app);
        prefs = new Preferencias(app);
    }

    private void actualizarTiempo() throws Exception {
        // Only starts the service. The assertions after this helper see just what the run done by
        // Entorno.ejecutarServicios left in the preferences and messages.
        app.startService(new Intent(app, UpdateWeatherService.class));
        Entorno.ejecutarServicios(app);
    }

    private void ciudad(String ciudad) {
        // Automatic location is turned off before the manual city is saved, so the update looks up
        // that city and not a device position.
        prefs.guardarLocalizacionAutomatica(false);
        prefs.guardarLocalizacionManual(ciudad);
    }

    @Test
    public void openWeatherPorCiudadEnviaElTiempoActualYLosAjustes() throws Exception {
        ciudad("Londres");
        actualizarTiempo();

        InformacionClima clima = prefs.obtenerInformacionClimaActual();
        assertEquals("Londres", clima.ciudad);
        assertEquals("11º", clima.temperatura);
        assertEquals("10d", clima.icono);
        assertTrue(Entorno.hayMensaje("PATH_AJUSTES"));
        // A non-empty last-update time shows the update finished, while
        // ciudadDesconocidaNoEnviaNada checks that a failed lookup leaves it empty.
        assertFalse(prefs.obtenerUltimaActualizacionTiempo().isEmpty());
    }

    @Test
    public void unServicioEnMarchaActualizaDeNuevoConCadaInicio() throws Exception {
        ciudad("Londres");
        // The same service instance gets two start commands with start ids 1 and 2. Each must send
        // a new weather message, so a service already running must not skip a later request.
        ServiceController<UpdateWeatherService> servicio = Robolectric.buildService(UpdateWeatherService.class).create();
        servicio.startCommand(0, 1);
        Entorno.ejecutarServicios(app);
        assertTrue(Entorno.hayMensaje("PATH_MSG_TIEMPO"));

        // Clearing the recorded messages makes the second assertion depend only on the second
        // start.
        Entorno.mensajesReloj.clear();
        servicio.startCommand(0, 2);
        Entorno.ejecutarServicios(app);
        assertTrue(Entorno.hayMensaje("PATH_MSG_TIEMPO"));
    }

    @Test
    public void ubicacionAutomaticaConLaUltimaPosicionYAmbosModos() throws Exception {
        Location tokio = new Location(LocationManager.GPS_PROVIDER);
        tokio.setLatitude(35.68);
        tokio.setLongitude(139.69);
        // No manual city is saved here, so the update uses the simulated GPS fix at 35.68, 139.69.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(tokio);
        // Mode 2 is used because the test then reads both the current weather and the forecast
        // from the saved InformacionClimaYForecast.
        prefs.guardarMostrarForecastClima(2);
        actualizarTiempo();

        InformacionClimaYForecast info = prefs.obtenerInformacionClimaYForecast();
        assertEquals("Tokio", info.informacionClima.ciudad);
        assertEquals("-1º", info.informacionClima.temperatura);
        assertTrue(info.informacionForecast.dia3.length() > 0);
        assertTrue(info.informacionForecast.temperaturaDia3.endsWith("º"));
    }

    @Test
    public void yahooEnFahrenheitConMaximaYMinima() throws Exception {
        ciudad("Madrid");
        prefs.guardarProveedorTiempo(Preferencias.YAHOO_WEATHER_PROVIDER);
        prefs.guardarIsGradosCentigrados(false);
        prefs.guardarMostrarMaxMin(true);
        prefs.guardarMostrarForecastClima(1);
        actualizarTiempo();

        InformacionForecastClima forecast = prefs.obtenerInformacionForecast();
        // The whole forecast as JSON is the failure message, so a failing run shows every field.
        String madrid = new Gson().toJson(forecast);
        // Con max/min, dia lleva la máxima y temperaturaDia la mínima, en grados F
        int maxima = Integer.parseInt(forecast.dia1.replace("º", ""));
        // replace strips the degree sign, so "59º" parses to 59. A value without digits throws
        // NumberFormatException and fails the test.
        int minima = Integer.parseInt(forecast.temperaturaDia1.replace("º", ""));
        // maxima > minima checks that the two fields are not swapped, and both conditions must
        // hold.
        assertTrue(madrid, maxima > minima && minima > 40);
        assertEquals("el icono se traduce de Yahoo a los nombres de la app", 3, forecast.iconoDia1.length());
    }

    @Test
    public void ciudadDesconocidaNoEnviaNada() throws Exception {
        ciudad("Atlantida");
        actualizarTiempo();
        // The second run repeats the lookup with Yahoo, so neither provider may leave a watch
        // message or an update time for the unknown city.
        prefs.guardarProveedorTiempo(Preferencias.YAHOO_WEATHER_PROVIDER);
        actualizarTiempo();

        assertTrue(Entorno.mensajesReloj.isEmpty());
        assertTrue(prefs.obtenerUltimaActualizacionTiempo().isEmpty());
    }

    @Test
    public void sinRedAvisaConUnMensaje() throws Exception {
        // A null active network is what the service sees as no connection. It must show the
        // no-internet toast and send nothing to the watch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ciudad("Londres");
        actualizarTiempo();

        assertEquals(app.getString(R.string.msj_no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(Entorno.mensajesReloj.isEmpty());
    }

    @Test
    public void cadaCambioDeBateriaEnviaLosAjustesConElNivelDelMovil() throws Exception {
        app.startService(new Intent(app, BatteryService.class));
        Entorno.ejecutarServicios(app);
        // Cleared after the service's own start, so the assertions below see only what the level
        // change causes.
        Entorno.mensajesReloj.clear();

        // Level 42 must be saved as the string "42%".
        Entorno.bateria(app, 42);
        Entorno.ejecutarServicios(app);

        assertEquals("42%", prefs.obtenerBateriaMovil());
        assertTrue(Entorno.hayMensaje("PATH_AJUSTES"));
    }

    @Test
    public void losMinutosSeCuentanHastaElIntervalo() throws Exception {
        // With interval 3, two ticks leave the counter at 2 and start no update. The third tick
        // reaches 3, starts UpdateWeatherService and resets the counter to 0.
        prefs.guardarIntervaloRefresco(3);
        ciudad("Londres");
        // The service is only created and never started, so the ticks must be counted by what its
        // creation sets up. It is destroyed by hand at the end.
        BatteryService servicio = Robolectric.buildService(BatteryService.class).create().get();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Entorno.ejecutarServicios(app);
        assertEquals(2, prefs.obtenerMinutosSinActualizar());
        assertFalse(Entorno.serviciosIniciados.contains(UpdateWeatherService.class));

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Entorno.ejecutarServicios(app);
        assertTrue(Entorno.serviciosIniciados.contains(UpdateWeatherService.class));
        assertEquals(0, prefs.obtenerMinutosSinActualizar());
        servicio.onDestroy();
    }

    @Test
    public void laPeticionDelRelojIniciaLaActualizacion() throws Exception {
        // This client plays the watch, and messages sent through it are what the phone's listener
        // receives in this environment.
        GoogleApiClient reloj = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        reloj.blockingConnect(5, TimeUnit.SECONDS);
        // A message on any other path must not start the weather update.
        Wearable.MessageApi.sendMessage(reloj, "nodo-emparejado", "PATH_OTRO", new byte[0]).await();
        Entorno.ejecutarServicios(app);
        assertFalse(Entorno.serviciosIniciados.contains(UpdateWeatherService.class));

        Wearable.MessageApi.sendMessage(reloj, "nodo-emparejado", "PATH_UPDATE_WEATHER_REQUEST", new byte[0]).await();
        Entorno.ejecutarServicios(app);
        assertTrue(Entorno.serviciosIniciados.contains(UpdateWeatherService.class));
    }
}
