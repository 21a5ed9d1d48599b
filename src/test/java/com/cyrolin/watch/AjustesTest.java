/*
 * Robolectric tests that drive MainActivity's settings screens with clicks and spinner selections.
 * Each test then checks three things: the value stored in Preferencias, the state of related
 * views, and a settings message in Entorno.mensajesReloj. State is built in preparar and abrir:
 * Entorno.preparar on the application, a manual location, billing with or without the pro
 * purchase, and then the activity. abrir clears the recorded messages and started services after
 * start-up, so later checks see only what the test caused. Some tests also build the watch face
 * engine to check what reaches it.
 */
package com.cyrolin.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrolin.watch.data.AjustesTarjetas;
import com.cyrolin.watch.data.Constantes;
import com.cyrolin.watch.data.Preferencias;
import com.cyrolin.watch.services.UpdateWeatherService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Las tres pestañas de ajustes: cada cambio se guarda y llega al reloj.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AjustesTest {
    private Application app;
    private Preferencias prefs;
    private MainActivity actividad;

    @Before
    public void preparar() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test starts from manual location with "Madrid" as the city; tiempoUbicacionYCiudad
        // relies on this, since it expects the city field to be enabled.
        Entorno.preparar(app);
        prefs = new Preferencias(app);
        prefs.guardarLocalizacionAutomatica(false);
        prefs.guardarLocalizacionManual("Madrid");
    }

    private void abrir(boolean pro) throws Exception {
        // The purchase is recorded before the activity is built, so the activity already sees it
        // during setup.
        if (pro)
            Entorno.facturacion(app).registrarCompra("bww_version_pro");
        else
            Entorno.facturacion(app);
        actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the services queued by start-up first, so the clears below drop their messages too.
        Entorno.ejecutarServicios(app);
        Entorno.mensajesReloj.clear();
        Entorno.serviciosIniciados.clear();
    }

    private <T extends View> T vista(int id) {
        // Unchecked cast: the caller's expected type decides T, and a wrong view type only fails
        // where it is used.
        return (T) actividad.findViewById(id);
    }

    private void clic(int... ids) {
        for (int id : ids)
            vista(id).performClick();
        // Clicks may post work to the main looper, and idling runs that work before the asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs pending services first, so messages sent from queued work are included. A match needs a
     * PATH_AJUSTES message that contains the given JSON fragment.
     */
    private boolean enviado(String texto) throws Exception {
        Entorno.ejecutarServicios(app);
        for (String mensaje : Entorno.mensajesReloj)
            if (mensaje.startsWith("PATH_AJUSTES") && mensaje.contains(texto))
                return true;
        return false;
    }

    private CanvasWatchFaceService.Engine esfera() {
        // Creates the watch face service and engine, then calls onCreate with Entorno.Pantalla
        // before the engine is used.
        CanvasWatchFaceService.Engine motor = Robolectric.buildService(WatchFaceService.class).create().get().onCreateEngine();
        motor.onCreate(new Entorno.Pantalla());
        return motor;
    }

    @Test
    public void elColorSeEligeEnElDialogoSeGuardaYSeEnvia() throws Exception {
        abrir(false);
        clic(R.id.lbCambiarColor);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ArrayList<View> muestras = new ArrayList<>();
        // Colour swatches are found by content description, here the hex text for red.
        dialogo.getWindow().getDecorView().findViewsWithText(muestras, "#FF0000", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        muestras.get(0).performClick();

        assertEquals(Color.RED, prefs.obtenerColorTexto());
        assertTrue(enviado("\"color\":" + Color.RED));
        // Choosing a swatch must also close the dialog.
        assertFalse(dialogo.isShowing());
    }

    @Test
    public void unFondoIncluidoSeEnviaAlRelojConUnDialogo() throws Exception {
        abrir(false);
        esfera();
        clic(R.id.imgfondo3);

        assertEquals(app.getString(R.string.fondo_pantalla), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Entorno.ejecutarServicios(app);
        // Saving is asynchronous, so the test waits until a background bitmap exists before
        // comparing one pixel with the bundled drawable.
        Entorno.esperar(() -> prefs.obtenerBitmapFondo() != null);
        Bitmap fondo3 = BitmapFactory.decodeResource(app.getResources(), R.drawable.fondo3);
        assertEquals(fondo3.getPixel(5, 5), prefs.obtenerBitmapFondo().getPixel(5, 5));
    }

    @Test
    public void laGaleriaSinProIniciaLaCompra() throws Exception {
        abrir(false);
        clic(R.id.btnGaleria);
        assertTrue(shadowOf(actividad).getLastIntentSenderRequest() != null);
        // Request code 1001 is the purchase flow, which starts instead of the gallery picker.
        assertEquals("la compra, no la galería", 1001, shadowOf(actividad).getNextStartedActivityForResult().requestCode);
    }

    private Uri imagenDeGaleria(int color) throws Exception {
        // A solid 600x400 image; its width is what the no-crop test checks.
        Bitmap imagen = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        imagen.eraseColor(color);
        File fichero = new File(app.getCacheDir(), "galeria.png");
        try (FileOutputStream out = new FileOutputStream(fichero)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(fichero);
    }

    @Test
    public void laGaleriaConProRecortaYEnviaLaImagen() throws Exception {
        abrir(true);
        esfera();
        clic(R.id.btnGaleria);
        // 2222 is the gallery pick, and its result is fed back directly through onActivityResult.
        assertEquals(2222, shadowOf(actividad).getNextStartedActivityForResult().requestCode);

        actividad.onActivityResult(2222, Activity.RESULT_OK, new Intent().setData(imagenDeGaleria(Color.GREEN)));
        Intent recorte = shadowOf(actividad).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", recorte.getAction());
        // The crop asks for a width of 500 px.
        assertEquals(500, recorte.getIntExtra("outputX", 0));

        // A 3333 result with an empty extras bundle; the stored background comes from the gallery
        // copy, so it stays green.
        actividad.onActivityResult(3333, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
        Entorno.ejecutarServicios(app);
        Entorno.esperar(() -> prefs.obtenerBitmapFondo() != null);
        assertEquals(Color.GREEN, prefs.obtenerBitmapFondo().getPixel(1, 1));

        // El recortador escribe en el fichero pedido y puede volver sin intención
        java.nio.file.Files.copy(new File(imagenDeGaleria(Color.RED).getPath()).toPath(),
                new File(Constantes.uriPictureCamera.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The cropper may return a null Intent after writing to the output URI; that file now
        // holds red, so the stored background must turn red.
        actividad.onActivityResult(3333, Activity.RESULT_OK, null);
        Entorno.ejecutarServicios(app);
        Entorno.esperar(() -> prefs.obtenerBitmapFondo().getPixel(1, 1) == Color.RED);
        assertEquals(Color.RED, prefs.obtenerBitmapFondo().getPixel(1, 1));
    }

    @Test
    public void sinRecortadorAvisaYEnviaLaImagenSinRecortar() throws Exception {
        abrir(true);
        esfera();
        // checkActivities makes starting an unresolved intent fail, so the crop action has no
        // handler here.
        shadowOf(app).checkActivities(true);
        actividad.onActivityResult(2222, Activity.RESULT_OK, new Intent().setData(imagenDeGaleria(Color.BLUE)));

        assertEquals(app.getString(R.string.msj_error_crop), ShadowToast.getTextOfLatestToast());
        Entorno.ejecutarServicios(app);
        Entorno.esperar(() -> prefs.obtenerBitmapFondo() != null);
        // A width of 600 shows that the image was stored without cropping.
        assertEquals(600, prefs.obtenerBitmapFondo().getWidth());
    }

    @Test
    public void losOchoTamanosSubenYSeGuardan() throws Exception {
        abrir(false);
        int[][] pasos = {
                {R.id.btnMasTamHora, R.id.txtTamHora}, {R.id.btnMasTamTemp, R.id.txtTamTemp},
                {R.id.btnMasTamDiaSemana, R.id.txtTamDiaSemana}, {R.id.btnMasTamDianumerico, R.id.txtTamNumeroDia},
                {R.id.btnMasTamNivelBateria, R.id.txtTamNivelBateria}, {R.id.btnMasTamIconoClima, R.id.txtTamIconoClima},
                {R.id.btnMasTamIconoForecast, R.id.txtTamIconoForecast}, {R.id.btnMasTamTextoForecast, R.id.txtTamTextoForecast}};
        // Each step reads the size shown, taps plus once and expects the size to be one higher.
        for (int[] paso : pasos) {
            int antes = Integer.parseInt(((TextView) vista(paso[1])).getText().toString());
            clic(paso[0]);
            assertEquals(String.valueOf(antes + 1), ((TextView) vista(paso[1])).getText().toString());
        }
        // Hour size 41 and forecast text 11 mean these started at 40 and 10.
        assertEquals(41, prefs.obtenerTamHora());
        assertEquals(11, prefs.obtenerTamTextoForecast());
        assertTrue(enviado("\"tamTextoImagenClima\":76"));
    }

    @Test
    public void unTamanoNuncaBajaDeCero() throws Exception {
        prefs.guardaTamHora(1);
        abrir(false);
        // Three minus taps starting from 1: the first reaches 0, and the next two must not go
        // below it.
        clic(R.id.btnMenosTamHora, R.id.btnMenosTamHora, R.id.btnMenosTamHora);
        assertEquals("0", ((TextView) vista(R.id.txtTamHora)).getText().toString());
        assertEquals(0, prefs.obtenerTamHora());
        clic(R.id.btnMasTamHora);
        assertEquals(1, prefs.obtenerTamHora());
    }

    @Test
    public void sinProLasOpcionesProEstanBloqueadas() throws Exception {
        abrir(false);
        // Without the purchase, each pro-only control must be disabled and the pro badge shown.
        for (int id : new int[]{R.id.chkSleepClima, R.id.chkSleepHora, R.id.rbPosicion2, R.id.imgPoscion2c, R.id.rbFondoDinamico})
            assertFalse(vista(id).isEnabled());
        assertEquals(View.VISIBLE, vista(R.id.imgProModoNoche).getVisibility());
    }

    @Test
    public void modoAmbienteConPro() throws Exception {
        abrir(true);
        assertEquals(View.INVISIBLE, vista(R.id.imgProModoNoche).getVisibility());
        clic(R.id.chkSleepClima);
        assertTrue(prefs.obtenerMostrarClimaEnSleep());
        assertTrue(vista(R.id.rbClimaColor).isEnabled());
        // Hour and battery end false, so they start checked and the click turns them off; choosing
        // colour also clears the black-and-white radio.
        clic(R.id.rbClimaColor, R.id.chkSleepFecha, R.id.chkSleepHora, R.id.chkSleepBateria);
        assertTrue(prefs.obtenerMostrarClimaEnColorEnSleep());
        assertTrue(prefs.obtenerMostrarFechaEnSleep());
        assertFalse(prefs.obtenerMostrarHoraEnSleep());
        assertFalse(prefs.obtenerMostrarBateriaEnSleep());
        assertFalse(((CompoundButton) vista(R.id.rbClimaBN)).isChecked());
        assertTrue(enviado("\"mostrarClimaEnColorEnSleep\":true"));
    }

    @Test
    public void formatosDeHoraYFecha() throws Exception {
        abrir(false);
        clic(R.id.rb12horasConAM);
        assertEquals("h:mm a", prefs.obtenerFormatoHora());
        // The year-first numeric format is disabled while a text date format is selected, and
        // becomes enabled once the numeric format is chosen.
        assertFalse(vista(R.id.rbFormatoFechayyyyMMDD).isEnabled());
        clic(R.id.rbFormatoFechaTextoCorto);
        assertTrue(prefs.obtenerAbreviarFecha());
        clic(R.id.rbFormatoFechaNumerico);
        assertFalse(prefs.obtenerFormatoFechaTexto());
        assertTrue(vista(R.id.rbFormatoFechayyyyMMDD).isEnabled());
        clic(R.id.rbFormatoFechaMesConLetra);
        assertEquals("MMM, d yyyy", prefs.obtenerFormatoFechaNumerico());
        assertFalse(((CompoundButton) vista(R.id.rbFormatoFechaddMMyyyy)).isChecked());
        assertTrue(enviado("\"formatoFechaNumerico\":\"MMM, d yyyy\""));
    }

    @Test
    public void posicionFuenteYFondoDinamicoConPro() throws Exception {
        abrir(true);
        clic(R.id.rbPosicion3);
        assertEquals(3, prefs.obtenerPosicionReloj());
        assertFalse(((CompoundButton) vista(R.id.rbPosicion1)).isChecked());
        // Tapping the position image selects the matching radio, just as tapping the radio does.
        clic(R.id.imgPoscion4r);
        assertEquals(4, prefs.obtenerPosicionReloj());
        assertTrue(((CompoundButton) vista(R.id.rbPosicion4)).isChecked());
        clic(R.id.rbFuente9);
        assertEquals(9, prefs.obtenerTipoLetra());
        clic(R.id.rbFondoDinamico);
        assertTrue(prefs.obtenerFondoDinamico());
        // The trailing comma makes "4" match as a whole value, not as the start of a longer
        // number.
        assertTrue(enviado("\"posicionReloj\":4,"));
    }

    @Test
    public void sombreado() throws Exception {
        abrir(false);
        // Shadow options stay disabled until shadowing is turned on, and are disabled again when
        // it is turned off.
        assertFalse(vista(R.id.chtSombraHora).isEnabled());
        clic(R.id.rbConSombra);
        assertTrue(prefs.obtenerMostrarSombreado());
        assertTrue(vista(R.id.chtSombraHora).isEnabled());
        clic(R.id.chtSombraHora, R.id.chtSombraClima, R.id.rbSombraRedonda, R.id.rbSombraSoloTexto);
        assertTrue(prefs.obtenerSombraHora() && prefs.obtenerSombraClima());
        assertTrue(prefs.obtenerSombraRedonda() && prefs.obtenerSombraSoloTexto());
        assertFalse(((CompoundButton) vista(R.id.rbSombraAnchoPantalla)).isChecked());
        clic(R.id.rbSinSombra);
        assertFalse(vista(R.id.chtSombraHora).isEnabled());
        assertTrue(enviado("\"isSombraRedonda\":true"));
    }

    @Test
    public void iconoDeBateriaYSeccionesPlegables() throws Exception {
        abrir(false);
        clic(R.id.chkMostrarIconoBateriaRelok);
        // The battery icon starts shown, so one click hides it.
        assertFalse(prefs.obtenerMostrarIconoBateriaReloj());
        assertTrue(enviado("\"mostrarIconoBateria\":false"));

        assertEquals(View.GONE, vista(R.id.layout_contenido_tamanos).getVisibility());
        clic(R.id.layout_titulo_tam_texto);
        assertEquals(View.VISIBLE, vista(R.id.layout_contenido_tamanos).getVisibility());
        // Idling one second lets delayed work posted by the section toggle run before the next
        // step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        clic(R.id.imgCollapseTextSize);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, vista(R.id.layout_contenido_tamanos).getVisibility());
    }

    @Test
    public void tiempoIntervaloTemaYMaxMinSeGuardanYEnvian() throws Exception {
        abrir(false);
        ((Spinner) vista(R.id.comboIntervalo)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // Spinner index 2 is stored as a refresh interval of 120.
        assertEquals(120, prefs.obtenerIntervaloRefresco());
        clic(R.id.rbIconosTema4);
        assertEquals("____", prefs.obtenerTemaIconos());
        assertFalse(((CompoundButton) vista(R.id.rbIconosTema1)).isChecked());
        clic(R.id.chkMostrarMinMax);
        assertTrue(prefs.obtenerMostrarMaxMin());
        assertTrue(enviado("\"temaIconos\":\"____\""));
        // None of these settings may start UpdateWeatherService, unlike unit, mode and provider in
        // the next test.
        assertFalse(Entorno.serviciosIniciados.contains(UpdateWeatherService.class));
    }

    @Test
    public void tiempoUnidadModoYProveedorPidenTiempoNuevo() throws Exception {
        abrir(false);
        ((Spinner) vista(R.id.comboFormatoTemperatura)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.obtenerIsGradosCentigrados());
        clic(R.id.rbClimaActualYForecast);
        // The current-and-forecast mode is stored as 2.
        assertEquals(2, prefs.obtenerMostrarForecastClima());
        ((Spinner) vista(R.id.comboProveedor)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(Preferencias.YAHOO_WEATHER_PROVIDER, prefs.obtenerProveedorTiempo());
        Entorno.ejecutarServicios(app);
        assertTrue(Entorno.serviciosIniciados.contains(UpdateWeatherService.class));
        // Changing what is fetched must start UpdateWeatherService and send the combined
        // current-and-forecast message to the watch.
        assertTrue(Entorno.hayMensaje("PATH_MSG_TIEMPO_ACTUAL_Y_FORECAST"));
    }

    @Test
    public void tiempoUbicacionYCiudad() throws Exception {
        abrir(false);
        EditText ciudad = vista(R.id.txtCiudad);
        assertTrue(ciudad.isEnabled());
        ciudad.setText("Londres");
        assertEquals("Londres", prefs.obtenerLocalizacionManual());
        // Emptying the field must not overwrite the stored city.
        ciudad.setText("");
        assertEquals("nunca se guarda vacía", "Londres", prefs.obtenerLocalizacionManual());

        clic(R.id.rbLocalizacionAuto);
        assertTrue(prefs.obtenerLocalizacionAutomatica());
        // Automatic location disables the city field and enables the choice between GPS and
        // network.
        assertFalse(ciudad.isEnabled());
        assertTrue(vista(R.id.rbLocalizacionPorRed).isEnabled());
        clic(R.id.rbLocalizacionPorRed);
        assertFalse(prefs.obtenerTipoGeoLocalizacionPorGPS());
        clic(R.id.rbLocalizacionManual);
        // Back on manual, the field still shows the last saved city.
        assertEquals("Londres", ciudad.getText().toString());
    }

    @Test
    public void tarjetasSeGuardanSeEnvianYSonElEstiloDeLaEsfera() throws Exception {
        abrir(false);
        ((ViewPager) vista(R.id.viewpager)).setCurrentItem(2);
        // Idling lets the pager settle on its third page, which holds the card settings clicked
        // below.
        ShadowLooper.idleMainLooper();
        clic(R.id.rbStatusBarDcha, R.id.rbOKGoogleAbajo, R.id.chkStatusBar, R.id.rbTamGrandeTarjeta, R.id.chkAjustarEsfera);

        AjustesTarjetas tarjetas = prefs.obtenerAjustesTarjetas();
        assertEquals(Gravity.RIGHT, tarjetas.barraEstadoHorizontal);
        assertEquals(Gravity.BOTTOM, tarjetas.OkGoogleVertical);
        assertTrue(tarjetas.sombraBarraEstado);
        assertEquals(1, tarjetas.tamanoTarjetas);
        // chkAjustarEsfera starts checked, so one click stores false.
        assertFalse(tarjetas.ajustarEsfera);
        assertTrue(enviado("\"barraEstadoHorizontal\":" + Gravity.RIGHT));

        CanvasWatchFaceService.Engine motor = esfera();
        motor.invalidate();
        ShadowLooper.idleMainLooper();
        // The engine must read the stored card settings and place the status bar at the right and
        // top.
        assertEquals(Gravity.RIGHT | Gravity.TOP, motor.getWatchFaceStyle().getStatusBarGravity());
    }
}
