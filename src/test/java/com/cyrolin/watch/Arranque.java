/*
 * Runs the whole app once inside Robolectric and saves what it shows. It resets the environment,
 * binds billing, sets a GPS position, opens MainActivity, runs the services it started and renders
 * the phone screen to a PNG. It then builds the watch face engine on an Entorno.Pantalla and lets
 * the services carry messages across. Finally it draws an interactive frame and an ambient frame
 * and saves both. Services run after each launch so that the next frame uses the data they
 * delivered.
 */
package com.cyrolin.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Arranque de la app en Robolectric, su anfitrión en esta máquina (no forma parte de las pruebas):
 * móvil, servicios, enlace Wear y esfera. Escribe las imágenes en target/arranque/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Entorno.preparar(app);
        Entorno.facturacion(app);
        // El GPS del móvil tiene una posición: Madrid
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(40.42);
        posicion.setLongitude(-3.70);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicion);

        // setup() takes the activity through its lifecycle to a visible window, so the decor view
        // has a size below; createBitmap rejects a zero width or height.
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        Entorno.ejecutarServicios(app);
        ShadowLooper.idleMainLooper();

        File carpeta = new File("target/arranque");
        carpeta.mkdirs();
        View pantalla = actividad.getWindow().getDecorView();
        Bitmap movil = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(movil));
        guardar(movil, new File(carpeta, "movil.png"));

        WatchFaceService esfera = Robolectric.buildService(WatchFaceService.class).create().get();
        CanvasWatchFaceService.Engine motor = esfera.onCreateEngine();
        Entorno.Pantalla reloj = new Entorno.Pantalla();
        motor.onCreate(reloj);
        motor.onVisibilityChanged(true);
        // Runs the services the engine started while connecting, so their messages reach the watch
        // side before the frame is drawn.
        Entorno.ejecutarServicios(app);
        motor.invalidate();
        // Idling the looper runs the draw that invalidate posted, and that frame's lockCanvas call
        // is what sets reloj.ultimo.
        ShadowLooper.idleMainLooper();
        guardar(reloj.bitmap, new File(carpeta, "reloj.png"));
        System.out.println("Textos de la esfera: " + reloj.ultimo.todo());

        motor.onAmbientModeChanged(true);
        ShadowLooper.idleMainLooper();
        guardar(reloj.bitmap, new File(carpeta, "reloj_ambiente.png"));

        System.out.println("Mensajes que cruzaron el enlace Wear:");
        for (String mensaje : Entorno.mensajesReloj)
            System.out.println("  " + (mensaje.length() > 120 ? mensaje.substring(0, 120) + "..." : mensaje));
        System.out.println("Imágenes en " + carpeta.getAbsolutePath());
    }

    /**
     * Try-with-resources closes the stream even if compress throws; PNG is lossless, so the
     * quality argument changes nothing.
     */
    private static void guardar(Bitmap bitmap, File fichero) throws Exception {
        try (FileOutputStream out = new FileOutputStream(fichero)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
