/*
 * Holds the shared state that the tests and Arranque run on, and preparar must be called first in
 * each run. It starts the weather server once, resets the PRO flag, the local broadcast singleton
 * and the recorded lists, and posts a battery level. ejecutarServicios drains the services
 * Robolectric recorded as started, starts each one and logs ListenerService messages into
 * mensajesReloj, which hayMensaje searches. Lienzo and Pantalla give the watch face engine a
 * 320×320 surface whose latest frame's texts can be read back.
 */
package com.cyrolin.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.vending.billing.FacturacionSinPago;
import com.cyrolin.watch.data.Constantes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import servidortiempo.ServidorTiempo;

/**
 * El anfitrión de las pruebas y del arranque: servidor del tiempo, facturación, servicios iniciados
 * y la superficie donde se dibuja la esfera.
 */
public class Entorno {
    /**
     * Extra keys that ejecutarServicios reads from a ListenerService intent to recover the message
     * path and its payload bytes.
     */
    public static final String EXTRA_RUTA = "com.google.android.gms.wearable.extra.RUTA";
    public static final String EXTRA_DATOS = "com.google.android.gms.wearable.extra.DATOS";

    /**
     * Static, so the server starts once per JVM and later tests reuse it; this class never stops
     * it.
     */
    private static ServidorTiempo servidor;

    /** Mensajes que han llegado a ListenerService: "RUTA datos". */
    public static final List<String> mensajesReloj = new ArrayList<>();
    /** Servicios que se han ejecutado. */
    public static final List<Class<?>> serviciosIniciados = new ArrayList<>();

    /** Deja el entorno como un móvil recién arrancado, con el servidor del tiempo en marcha. */
    public static void preparar(Application app) throws Exception {
        if (servidor == null)
            servidor = ServidorTiempo.iniciar();
        // The flag is static and outlives a test, so a purchase in one test would otherwise carry
        // into the next.
        Constantes.TIENE_VERSION_PRO = false;
        // Clearing the support library's private singleton makes the next getInstance build a new
        // manager, so receivers registered during an earlier test get no more broadcasts.
        Field instancia = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        mensajesReloj.clear();
        serviciosIniciados.clear();
        // Gives every run a known battery of 85, which the watch face shows as "85%".
        bateria(app, 85);
    }

    /**
     * The broadcast is sticky, so a receiver registered later still gets the last value. With
     * scale 100 the level is the percentage, so 64 gives "64%".
     */
    public static void bateria(Application app, int nivel) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, nivel).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Entrega el servicio de facturación, como lo haría la tienda del dispositivo. */
    public static FacturacionSinPago facturacion(Application app) {
        FacturacionSinPago facturacion = new FacturacionSinPago(app);
        // Any bindService with this action and package is answered with the FacturacionSinPago
        // binder; the instance is returned so a test can register purchases on it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), facturacion);
        return facturacion;
    }

    /**
     * Ejecuta los servicios iniciados, y los que estos inicien, como lo haría Android, hasta que
     * pasa un rato sin ninguno nuevo.
     */
    @SuppressWarnings("unchecked")
    public static void ejecutarServicios(Application app) throws Exception {
        // Two limits apply: the loop stops 30 s after it starts, or once 1 s passes with no new
        // service. With no services it returns after about 1 s; if the last one starts at 2.3 s,
        // it ends near 3.3 s.
        long limite = System.currentTimeMillis() + 30000, ultimo = System.currentTimeMillis();
        while (System.currentTimeMillis() < limite && System.currentTimeMillis() - ultimo < 1000) {
            // Idling first lets posted work run, since that work may itself start services.
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedService();
            // An intent without a component is taken off the queue and dropped; the short sleep
            // keeps the loop waiting for background work.
            if (intent == null || intent.getComponent() == null) {
                Thread.sleep(20);
                continue;
            }
            Class<? extends Service> clase = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            serviciosIniciados.add(clase);
            byte[] datos = intent.getByteArrayExtra(EXTRA_DATOS);
            // Logged as the path, a space and the payload decoded with the default charset. A null
            // payload still leaves the space, so hayMensaje can match it.
            if (clase == ListenerService.class)
                mensajesReloj.add(intent.getStringExtra(EXTRA_RUTA) + " " + (datos == null ? "" : new String(datos)));
            // Each start builds a fresh service instance, creates it and delivers one start
            // command with startId 1; this loop never destroys it.
            Robolectric.buildService(clase, intent).create().startCommand(0, 1);
            // Resets the quiet timer, so services started by this one get another second to
            // appear.
            ultimo = System.currentTimeMillis();
        }
    }

    /** Espera a que se cumpla la condición, dejando correr el hilo principal. */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Gives up after 10 s without failing, so callers must check the condition themselves
        // afterwards.
        long limite = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < limite) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static boolean hayMensaje(String ruta) {
        // Matching the path plus a space keeps "PATH_MSG_TIEMPO" from matching a
        // "PATH_MSG_TIEMPO_FORECAST ..." entry.
        for (String mensaje : mensajesReloj)
            if (mensaje.startsWith(ruta + " "))
                return true;
        return false;
    }

    /** Lienzo que guarda los textos dibujados. */
    public static class Lienzo extends Canvas {
        /**
         * Holds texts in the order they were drawn. Each override records only the drawn slice and
         * then delegates, so the pixels still appear.
         */
        public final List<String> textos = new ArrayList<>();

        public Lienzo(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            textos.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            // For "12:34" with index 2 and count 3, this records ":34".
            textos.add(new String(text, index, count));
            super.drawText(text, index, count, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            textos.add(text.subSequence(start, end).toString());
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            textos.add(text.substring(start, end));
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
            textos.add(new String(text, index, count));
            super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
            textos.add(text.subSequence(start, end).toString());
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
        }

        public String todo() {
            // Joined with "|" so tests can search all the texts of a frame with contains.
            return String.join("|", textos);
        }
    }

    /** La pantalla del reloj: cada dibujo se hace en un lienzo nuevo sobre el mismo bitmap. */
    public static class Pantalla implements SurfaceHolder {
        /**
         * One bitmap is shared by every frame, so pixels a new frame does not paint keep the
         * previous frame's colours.
         */
        public final Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        public Lienzo ultimo;

        /**
         * A new Lienzo per frame means ultimo holds only the latest frame's texts; tests set it to
         * null to detect whether another frame was drawn.
         */
        @Override public Canvas lockCanvas() { return ultimo = new Lienzo(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * Nothing to post, because drawing already went straight into the bitmap.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        /**
         * Matches the bitmap size, so the engine lays out for 320×320.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 320); }
        @Override public Surface getSurface() { return null; }
        /**
         * Callbacks are not kept, so this holder never sends a surface callback to the engine.
         */
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }
}
