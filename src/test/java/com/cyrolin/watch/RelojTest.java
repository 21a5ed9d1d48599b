/*
 * Exercises the watch side end to end. A GoogleApiClient connected in preparar sends messages and
 * data items over the Wearable API, and Entorno.ejecutarServicios runs the ListenerService starts
 * they cause. Tests then check what Preferencias stored. The watch face engine is built on an
 * Entorno.Pantalla, and tests read back the texts of the latest frame and pixels of the shared
 * bitmap. Frames come from explicit invalidate calls, broadcasts after a message, the visible
 * redraw timer, or ambient mode changes.
 */
package com.cyrolin.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.cyrolin.watch.data.Ajustes;
import com.cyrolin.watch.data.AjustesTarjetas;
import com.cyrolin.watch.data.Constantes;
import com.cyrolin.watch.data.InformacionClima;
import com.cyrolin.watch.data.InformacionClimaYForecast;
import com.cyrolin.watch.data.InformacionForecastClima;
import com.cyrolin.watch.data.Preferencias;
import com.cyrolin.watch.services.UpdateWeatherService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * El lado del reloj: ListenerService guarda lo que llega del móvil y WatchFaceService lo dibuja.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelojTest {
    private Application app;
    private Preferencias prefs;
    /**
     * Client on the sending end. The connect result is not checked, so tests rely on it connecting
     * within 5 s.
     */
    private GoogleApiClient movil;

    @Before
    public void preparar() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Entorno.preparar(app);
        prefs = new Preferencias(app);
        movil = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        movil.blockingConnect(5, TimeUnit.SECONDS);
    }

    /** El móvil envía un mensaje por el enlace Wear y el reloj lo procesa. */
    private void enviar(String ruta, Object contenido) throws Exception {
        // A String is sent as its raw bytes so malformed or empty payloads can be tested, and ""
        // sends zero bytes; anything else is sent as Gson JSON.
        byte[] datos = contenido instanceof String ? ((String) contenido).getBytes() : new Gson().toJson(contenido).getBytes();
        // await blocks until the send completes. Running services afterwards lets ListenerService
        // handle the message before the caller asserts.
        Wearable.MessageApi.sendMessage(movil, "nodo-emparejado", ruta, datos).await();
        Entorno.ejecutarServicios(app);
    }

    private static InformacionClima clima(String ciudad, String temperatura) {
        InformacionClima clima = new InformacionClima();
        clima.ciudad = ciudad;
        clima.temperatura = temperatura;
        clima.icono = "10d";
        return clima;
    }

    /**
     * The engine is not made visible here, so no timer redraws. Frames come only from invalidate,
     * messages or ambient changes.
     */
    private CanvasWatchFaceService.Engine esfera(Entorno.Pantalla pantalla) {
        WatchFaceService servicio = Robolectric.buildService(WatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine motor = servicio.onCreateEngine();
        motor.onCreate(pantalla);
        return motor;
    }

    private String dibujar(CanvasWatchFaceService.Engine motor, Entorno.Pantalla pantalla) {
        // invalidate only posts the draw. Idling the looper runs it, and the returned texts come
        // from the frame it locked.
        motor.invalidate();
        ShadowLooper.idleMainLooper();
        return pantalla.ultimo.todo();
    }

    @Test
    public void elMensajeDeTiempoSeGuardaYRedibujaLaEsfera() throws Exception {
        Entorno.Pantalla pantalla = new Entorno.Pantalla();
        CanvasWatchFaceService.Engine motor = esfera(pantalla);
        // Handles the messages the engine sent on creation, then clears ultimo so a later frame
        // proves the weather message caused a redraw.
        Entorno.ejecutarServicios(app);
        pantalla.ultimo = null;

        enviar("PATH_MSG_TIEMPO", clima("Londres", "11º"));

        assertEquals("Londres", prefs.obtenerInformacionClimaActual().ciudad);
        // A plain weather message sets display mode 0.
        assertEquals(0, prefs.obtenerMostrarForecastClima());
        // The redraw arrives through a posted local broadcast, so the looper must run before
        // checking.
        ShadowLooper.idleMainLooper();
        assertNotNull("el aviso local redibuja la esfera", pantalla.ultimo);
        assertTrue(pantalla.ultimo.todo().contains("11º"));
        assertTrue(pantalla.ultimo.todo().contains("Londres"));
    }

    @Test
    public void cadaTipoDeTiempoFijaSuModoYLaEsferaDibujaEseModo() throws Exception {
        InformacionClimaYForecast info = new InformacionClimaYForecast();
        info.informacionClima = clima("Tokio", "-1º");
        info.informacionForecast.dia1 = "Jue";
        info.informacionForecast.temperaturaDia1 = "3º";
        info.informacionForecast.iconoDia1 = "13d";
        Entorno.Pantalla pantalla = new Entorno.Pantalla();
        CanvasWatchFaceService.Engine motor = esfera(pantalla);

        // Only the forecast part is sent here, so "-1º" must be absent and the mode becomes 1.
        enviar("PATH_MSG_TIEMPO_FORECAST", info.informacionForecast);
        assertEquals(1, prefs.obtenerMostrarForecastClima());
        String forecast = dibujar(motor, pantalla);
        assertTrue(forecast.contains("Jue") && forecast.contains("3º"));
        assertFalse(forecast.contains("-1º"));

        // The combined message switches to showing both, so the forecast day and the current
        // temperature are drawn together.
        enviar("PATH_MSG_TIEMPO_ACTUAL_Y_FORECAST", info);
        assertTrue(prefs.obtenerMostrarForecastYClima());
        String ambos = dibujar(motor, pantalla);
        assertTrue(ambos.contains("Jue") && ambos.contains("-1º"));

        // A plain weather message switches back, so the forecast day disappears.
        enviar("PATH_MSG_TIEMPO", clima("Tokio", "-1º"));
        String actual = dibujar(motor, pantalla);
        assertTrue(actual.contains("Tokio") && actual.contains("-1º"));
        assertFalse(actual.contains("Jue"));
    }

    @Test
    public void unMensajeDeTiempoMalFormadoOVacioSeIgnora() throws Exception {
        Entorno.Pantalla pantalla = new Entorno.Pantalla();
        CanvasWatchFaceService.Engine motor = esfera(pantalla);
        // A valid message goes first, so there is stored data the bad ones could overwrite.
        enviar("PATH_MSG_TIEMPO", clima("Madrid", "24º"));
        enviar("PATH_MSG_TIEMPO", "{esto no es json");
        // Valid JSON of the wrong shape is ignored like broken JSON: the current weather stays
        // Madrid and no forecast is stored.
        enviar("PATH_MSG_TIEMPO_FORECAST", "[1,2]");
        assertEquals("Madrid", prefs.obtenerInformacionClimaActual().ciudad);
        assertNull(prefs.obtenerInformacionForecast());

        // An empty payload is ignored too, and the face still draws the stored 24º.
        enviar("PATH_MSG_TIEMPO", "");
        assertTrue(dibujar(motor, pantalla).contains("24º"));
    }

    @Test
    public void losAjustesLleganEnterosAlReloj() throws Exception {
        // Fields across every settings group are set, so a field lost on the way shows up in the
        // comparison.
        Ajustes ajustes = new Ajustes(prefs);
        ajustes.bateriaMovil = "42%";
        ajustes.ajustesGenerales.color = Color.RED;
        ajustes.ajustesGenerales.tipoLetra = 7;
        ajustes.ajustesGenerales.formatoHora = "h:mm a";
        ajustes.ajustesGenerales.posicionReloj = 3;
        ajustes.ajustesGenerales.mostrarClimaEnSleep = true;
        ajustes.ajustesGenerales.tamTextoForecast = 21;
        ajustes.ajustesClima.temaIconos = "___";
        ajustes.ajustesClima.mostrarMaxMin = true;
        ajustes.ajustesTarjetas = new AjustesTarjetas();
        ajustes.ajustesTarjetas.barraEstadoHorizontal = Gravity.RIGHT;

        enviar("PATH_AJUSTES", ajustes);

        // Rebuilt from what the watch stored. The phone battery is read separately from prefs and
        // copied in before comparing.
        Ajustes guardados = new Ajustes(prefs);
        guardados.bateriaMovil = prefs.obtenerBateriaMovil();
        // Comparing Gson output checks every field without needing equals on Ajustes.
        assertEquals(new Gson().toJson(ajustes), new Gson().toJson(guardados));
    }

    @Test
    public void elFondoRecibidoSeGuardaYSeDibuja() throws Exception {
        Entorno.Pantalla pantalla = new Entorno.Pantalla();
        CanvasWatchFaceService.Engine motor = esfera(pantalla);
        Bitmap fondo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // A solid 50×50 colour, so any sampled pixel of the stored or drawn background should
        // match.
        fondo.eraseColor(Color.rgb(200, 30, 60));

        PutDataMapRequest dato = PutDataMapRequest.create("/PATH_GUARDAR_IMAGEN_FONDO");
        dato.getDataMap().putAsset("imagenFondo", Constantes.createAssetFromBitmap(fondo));
        Wearable.DataApi.putDataItem(movil, dato.asPutDataRequest());
        Entorno.ejecutarServicios(app);
        // esperar keeps idling the looper until the bitmap is stored, for at most 10 s.
        Entorno.esperar(() -> prefs.obtenerBitmapFondo() != null);

        assertEquals(Color.rgb(200, 30, 60), prefs.obtenerBitmapFondo().getPixel(10, 10));
        dibujar(motor, pantalla);
        // The corner pixel shows the stored background on screen.
        assertEquals(Color.rgb(200, 30, 60), pantalla.bitmap.getPixel(2, 2));

        // Un fondo que no se puede leer deja el que había
        dato.getDataMap().putAsset("imagenFondo", com.google.android.gms.wearable.Asset.createFromBytes("no es una imagen".getBytes()));
        // Same path with an undecodable asset. Waiting for a new frame makes sure the item was
        // handled before the colours are checked.
        Wearable.DataApi.putDataItem(movil, dato.asPutDataRequest());
        pantalla.ultimo = null;
        Entorno.ejecutarServicios(app);
        Entorno.esperar(() -> pantalla.ultimo != null);
        assertEquals(Color.rgb(200, 30, 60), pantalla.bitmap.getPixel(2, 2));
        assertEquals(Color.rgb(200, 30, 60), prefs.obtenerBitmapFondo().getPixel(10, 10));
    }

    @Test
    public void alConectarPideElTiempoAlMovil() throws Exception {
        // Creating the engine is enough for the watch to ask the phone for weather.
        esfera(new Entorno.Pantalla());
        Entorno.esperar(() -> Entorno.hayMensaje("PATH_UPDATE_WEATHER_REQUEST"));
        // WearListener, en el móvil, recibe la petición e inicia la actualización
        Entorno.ejecutarServicios(app);
        assertTrue(Entorno.serviciosIniciados.contains(UpdateWeatherService.class));
    }

    @Test
    public void modoAmbienteOcultaLoQueNoSeMuestraEnSleepYTapaLaTarjeta() throws Exception {
        prefs.guardarInformacionClimaActual(clima("Londres", "11º"));
        prefs.guardarColorTexto(Color.YELLOW);
        Entorno.Pantalla pantalla = new Entorno.Pantalla();
        CanvasWatchFaceService.Engine motor = esfera(pantalla);
        // A card peeks over the bottom 70 rows; in ambient mode that area must be black, checked
        // at (160,300).
        motor.onPeekCardPositionUpdate(new Rect(0, 250, 320, 320));
        dibujar(motor, pantalla);
        // Interactive mode draws the time in the chosen yellow.
        assertTrue("la hora en el color elegido", pixelesDeColor(pantalla.bitmap, Color.YELLOW) > 0);

        motor.onAmbientModeChanged(true);
        // The mode change redraws by itself, so no invalidate is needed.
        ShadowLooper.idleMainLooper();
        String ambiente = pantalla.ultimo.todo();
        assertFalse("el tiempo no se muestra en sleep por defecto", ambiente.contains("11º"));
        // The battery stays visible in ambient mode and shows the 85 set by Entorno.preparar.
        assertTrue(ambiente.contains("85%"));
        assertEquals(Color.BLACK, pantalla.bitmap.getPixel(160, 300));
        // Because the bitmap is shared between frames, this also proves the ambient frame painted
        // over every yellow pixel of the interactive one.
        assertEquals("el color del modo interactivo no pasa al ambiente", 0, pixelesDeColor(pantalla.bitmap, Color.YELLOW));

        // Turning on weather in sleep takes effect at the next frame, still in ambient mode.
        prefs.guardarMostrarClimaEnSleep(true);
        assertTrue(dibujar(motor, pantalla).contains("11º"));
    }

    private static int pixelesDeColor(Bitmap bitmap, int color) {
        // Scans all 102,400 pixels of the 320×320 screen and counts exact ARGB matches, so blended
        // edge pixels are not counted.
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color)
                    n++;
        return n;
    }

    @Test
    public void dibujaHoraFechaYBateriasConLosFormatosElegidos() throws Exception {
        prefs.guardarFormatoHora("h:mm a");
        prefs.guardarFormatoFechaTexto(false);
        prefs.guardarFormatoFechaNumerico("yyyy/MM/dd");
        prefs.guardarBateriaMovil("42%");
        // The watch battery of 64 comes from the sticky broadcast, and the phone battery of 42%
        // comes from preferences.
        Entorno.bateria(app, 64);
        Entorno.Pantalla pantalla = new Entorno.Pantalla();
        String textos = dibujar(esfera(pantalla), pantalla);

        // The expected strings are formatted after drawing with the default locale, matching
        // "yyyy/MM/dd" and the am/pm marker of "h:mm a".
        java.util.Date ahora = new java.util.Date();
        assertTrue(textos, textos.contains(new java.text.SimpleDateFormat("yyyy/MM/dd").format(ahora)));
        assertTrue(textos, textos.contains("64%") && textos.contains("42%"));
        String ampm = new java.text.SimpleDateFormat("a").format(ahora);
        assertTrue(textos, textos.contains(ampm));
    }

    @Test
    public void lasCuatroPosicionesDelRelojDibujanLaEsfera() throws Exception {
        prefs.guardarInformacionClimaActual(clima("Londres", "11º"));
        Entorno.Pantalla pantalla = new Entorno.Pantalla();
        CanvasWatchFaceService.Engine motor = esfera(pantalla);
        // Each of positions 1 to 4 must still draw the weather, the battery and the colon of the
        // time.
        for (int posicion = 1; posicion <= 4; posicion++) {
            prefs.guardarPosicionReloj(posicion);
            String textos = dibujar(motor, pantalla);
            assertTrue(textos, textos.contains("11º") && textos.contains("85%") && textos.contains(":"));
        }
    }

    @Test
    public void fondoFijoODinamicoSegunElTiempo() throws Exception {
        Entorno.Pantalla pantalla = new Entorno.Pantalla();
        CanvasWatchFaceService.Engine motor = esfera(pantalla);
        dibujar(motor, pantalla);
        // Background pixel with the default settings, before the dynamic background is turned on.
        int fijo = pantalla.bitmap.getPixel(2, 2);

        // Dynamic background with forecast mode on and a first forecast day whose icon is "10d";
        // the drawn corner must equal the corner of the f10d drawable.
        prefs.guardarFondoDinamico(true);
        InformacionForecastClima forecast = new InformacionForecastClima();
        forecast.iconoDia1 = "10d";
        prefs.guardarInformacionForecast(forecast);
        prefs.guardarMostrarForecastClima(true);
        dibujar(motor, pantalla);
        int dinamico = pantalla.bitmap.getPixel(2, 2);
        Bitmap f10d = android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.f10d);
        assertEquals(f10d.getPixel(2, 2), dinamico);
        assertTrue(fijo != dinamico);
    }

    @Test
    public void elEstiloDeLaEsferaSigueLosAjustesDeTarjetas() throws Exception {
        AjustesTarjetas tarjetas = new AjustesTarjetas();
        // Horizontal and vertical status bar gravity must combine into one value, while card size
        // 1 and sombraOkGoogle map to variable peek and hotword protection.
        tarjetas.barraEstadoHorizontal = Gravity.RIGHT;
        tarjetas.barraEstadoVertical = Gravity.BOTTOM;
        tarjetas.sombraOkGoogle = true;
        tarjetas.tamanoTarjetas = 1;
        prefs.guardarAjustesTarjetas(tarjetas);
        Entorno.Pantalla pantalla = new Entorno.Pantalla();
        CanvasWatchFaceService.Engine motor = esfera(pantalla);
        dibujar(motor, pantalla);

        WatchFaceStyle estilo = motor.getWatchFaceStyle();
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, estilo.getStatusBarGravity());
        assertEquals(WatchFaceStyle.PEEK_MODE_VARIABLE, estilo.getCardPeekMode());
        assertEquals(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR, estilo.getViewProtection());
    }

    @Test
    public void visibleRedibujaCadaDosSegundos() throws Exception {
        Entorno.Pantalla pantalla = new Entorno.Pantalla();
        CanvasWatchFaceService.Engine motor = esfera(pantalla);
        motor.onVisibilityChanged(true);
        ShadowLooper.idleMainLooper();
        // Clearing after the first frame means only a timed redraw can set ultimo, and advancing 2
        // s of looper time must produce one.
        pantalla.ultimo = null;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(pantalla.ultimo);

        // Once the face is invisible, 4 s of looper time must draw nothing.
        motor.onVisibilityChanged(false);
        ShadowLooper.idleMainLooper();
        pantalla.ultimo = null;
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(pantalla.ultimo);
    }
}
