/*
 * Draws a watch face by inflating an Android layout chosen from saved preferences, filling it with
 * time, date, battery levels and weather or forecast data read from Preferencias, then measuring
 * that view tree and drawing it onto the canvas the Engine receives. The service builds one
 * GoogleApiClient and registers two local broadcast receivers; it asks every connected node for a
 * weather update when the client connects and again when an Engine is created. One receiver only
 * triggers a redraw; the other loads a background image from a Wearable Asset off the main thread,
 * stores it and redraws. Static icon ids, icon names and the background bitmap are shared by
 * ambient rendering (cargarModoNoche), interactive rendering (cargarModoDia) and
 * cargarFondoDinamicoClima. The Engine redraws on a handler tick of INTERACTIVE_UPDATE_RATE_MS
 * while visible and interactive, and on system time ticks and mode changes otherwise.
 */
package com.cyrolin.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrolin.watch.data.AjustesTarjetas;
import com.cyrolin.watch.data.Constantes;
import com.cyrolin.watch.data.InformacionClima;
import com.cyrolin.watch.data.InformacionClimaYForecast;
import com.cyrolin.watch.data.InformacionForecastClima;
import com.cyrolin.watch.data.Preferencias;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Esfera de reloj.
 */
public class WatchFaceService extends CanvasWatchFaceService {

    //region Campos
    public static final String FORMATO_FECHA_MES_CON_LETRA = "MMM, d yyyy";
    /**
     * refrescarFecha swaps this pattern in when the stored numeric format equals
     * FORMATO_FECHA_MES_CON_LETRA, so the comma moves from after the month to after the day number
     * while the month abbreviation and year stay the same.
     */
    public static final String FORMATO_FECHA_MES_CON_LETRA_CORREGIDO = "MMM d, yyyy";
    /**
     * H gives the hour from 0 to 23 without a leading zero, so nine past five in the morning
     * prints as 5:09 and in the evening as 17:09.
     */
    public static final String FORMATO_HORA_24 = "H:mm";

    /**
     * Period of the interactive redraw tick in milliseconds; the handler in Engine aligns each
     * next tick to a multiple of this value on the wall clock. The field is not final, so a new
     * value takes effect on the next scheduled delay.
     */
    static int INTERACTIVE_UPDATE_RATE_MS = 2000;

    //Fondo
    private static Bitmap BITMAP_FONDO = null;

    //Iconos del tiempo
    private static int ICONO_CLIMA = R.drawable.dunno;
    /**
     * Name paired with ICONO_CLIMA. The value "dunno" is what cargarFondoDinamicoClima compares
     * against to decide that no current weather icon has been loaded yet. Being static, it is
     * shared by every Engine and survives reinflation of the layout.
     */
    private static String NOMBRE_ICONO_CLIMA = "dunno";
    /**
     * Three forecast slots, each holding a resolved drawable id and the icon name it came from;
     * slot 1's name also chooses the dynamic background before the current weather icon does.
     */
    private static int ICONO_CLIMA_FORECAST_1 = R.drawable.dunno;
    private static String NOMBRE_ICONO_CLIMA_FORECAST_1 = "dunno";
    private static int ICONO_CLIMA_FORECAST_2 = R.drawable.dunno;
    private static String NOMBRE_ICONO_CLIMA_FORECAST_2 = "dunno";
    private static int ICONO_CLIMA_FORECAST_3 = R.drawable.dunno;
    private static String NOMBRE_ICONO_CLIMA_FORECAST_3 = "dunno";
    //Tipo de Letra
    private Typeface FUENTE_SELECCIONADA;
    //Pinceles
    private Paint paintNegro;

    //Formatear fechas y horas
    private SimpleDateFormat formatDiaNumerico = new SimpleDateFormat("d");
    /**
     * These formatters, with formatDiaNumerico above, use the default locale and are only read by
     * the text branch of refrescarFecha; EEEE and MMMM give full day and month names, EE and MMM
     * the short forms.
     */
    private SimpleDateFormat formatDiaTexto = new SimpleDateFormat("EEEE");
    private SimpleDateFormat formatMesTexto = new SimpleDateFormat("MMMM");
    private SimpleDateFormat formatDiaTextoCorto = new SimpleDateFormat("EE");
    private SimpleDateFormat formatMesTextoCorto = new SimpleDateFormat("MMM");

    //Para usar Google Play Services
    private GoogleApiClient googleClient;

    //XML
    private LinearLayout layout_bateria_movil;
    /**
     * All view fields below are reassigned from the current view tree by referenciarControlesXML
     * at the start of every frame, so they always point into the tree that onDraw is about to
     * measure and draw.
     */
    private RelativeLayout layout_clima, layout_clima_padre, layout_reloj_padre, layout_info_clima, layout_fecha_bateria, layout_fecha_bateria_padre, layout_ppal;
    private LinearLayout layout_info_clima_forecast, layout_fecha;
    private LinearLayout layout_info_clima_y_forecast;
    private TextView txtFechaNumerica, txtTemperatura, txtBateriaReloj, txtCiudad;
    private TextView textClock;
    private TextView txtDiaForecast1, txtDiaForecast2, txtDiaForecast3;
    private TextView txtTemForecast1, txtTemForecast2, txtTemForecast3;
    private ImageView imgBackground, imgTiempo, imgReloj;
    private ImageView ImgForecast1, ImgForecast2, ImgForecast3;
    private TextView txtBateriaMovil;
    private ImageView imgMovil;
    private ImageView imgTiempoAmbos;
    private TextView txtTemperaturaAmbos;
    private TextView txtDiaForecast1Ambos, txtDiaForecast2Ambos, txtDiaForecast3Ambos;
    private TextView txtTemForecast1Ambos, txtTemForecast2Ambos, txtTemForecast3Ambos;
    private ImageView ImgForecast1Ambos, ImgForecast2Ambos, ImgForecast3Ambos;
    private ImageView imgMaxTemp, imgMinTemp;
    private TextView txtMaxTempActual, txtMinTempActual;

    /**
     * The Engine returned by the most recent onCreateEngine call. Both receivers and cambiarFondo
     * redraw through this field, so only the latest engine is invalidated by them.
     */
    private Engine engine;
    /**
     * Inflated view tree kept between frames; null makes the next onDraw inflate a new one, which
     * onAmbientModeChanged relies on.
     */
    private View layout = null;
    /**
     * Layout resource id the cached tree was inflated from; onDraw compares it with getIdLayout
     * each frame to rebuild the tree when the clock-position preference changes. The initial -1
     * matches no resource id.
     */
    private int idLayoutInflado = -1;
    /**
     * One instance of each receiver per service, so the unregister calls in onCreateEngine and
     * onDestroy always refer to the same objects that were registered.
     */
    private final GuardarImagenFondoReceiver guardarImagenFondoReceiver = new GuardarImagenFondoReceiver();
    private final ActualizarInterfazRelojReceiver actualizarInterfazRelojReceiver = new ActualizarInterfazRelojReceiver();
    //endregion

    //region Métodos de WatchFaceService

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public Engine onCreateEngine() {
        // The stored background is read into the static BITMAP_FONDO before the engine exists, so
        // the first interactive frame can draw it. Any exception in this setup is caught and the
        // engine is still created and returned, with whatever fields were set before the failure.
        try{
            BITMAP_FONDO = new Preferencias(this).obtenerBitmapFondo();
            // Black fill paint used by onDraw to clear the whole canvas before each frame and, in
            // ambient mode, to cover the peek card rectangle.
            paintNegro = new Paint();
            paintNegro.setColor(Color.BLACK);//rellenamos el pincel con el color negro y el modo relleno
            paintNegro.setStyle(Paint.Style.FILL);

            // The client must be built before connect below and before the new engine's onCreate
            // calls enviarMensajePeticionActualizacion, whose thread dereferences googleClient.
            instanciarGoogleClient();
            // The action string must match the one used by the sender of the local broadcast. Only
            // broadcasts inside this app reach this receiver. Each receiver is registered once,
            // whichever engine registered it before.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(guardarImagenFondoReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actualizarInterfazRelojReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(guardarImagenFondoReceiver, new IntentFilter("KEY_BROADCAST_LOCAL_GUARDAR_IMAGEN_FONDO"));
            LocalBroadcastManager.getInstance(this).registerReceiver(actualizarInterfazRelojReceiver, new IntentFilter("KEY_BROADCAST_LOCAL_ACTUALIZAR_INTERFAZ_RELOJ"));
            // connect returns at once; when the connection succeeds onConnected sends a weather
            // request, so together with the request from Engine.onCreate one engine creation can
            // send two requests.
            googleClient.connect();
        }catch (Exception ex){}
        engine = new Engine();
        return engine;
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that LocalBroadcastManager does not hold is allowed, so this
        // runs even if onCreateEngine failed before registering.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(guardarImagenFondoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actualizarInterfazRelojReceiver);
        // googleClient stays null when Preferencias throws in onCreateEngine before
        // instanciarGoogleClient runs, hence the check.
        if (googleClient != null)
            googleClient.disconnect();
        super.onDestroy();
    }

    //endregion

    //region Métodos de GoogleClient

    /**
     * Instancia el objeto GoogleClient para poder conectar con el servicio
     */
    private void instanciarGoogleClient() {
        // Only the Wearable API is added; the same client is used for sending messages and for
        // reading assets, and loadBitmapFromAsset disconnects it after each read.
        googleClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Each successful connection, including reconnections, asks the connected
                        // nodes for fresh weather.
                        enviarMensajePeticionActualizacion();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // A failed connection only shows a toast; the next blockingConnect call,
                        // made by enviarMensajePeticionActualizacion or loadBitmapFromAsset, tries
                        // again.
                        MostrarMensaje("Error al conectar con el Google Play Services");
                    }
                })
                .build();
    }

    /**
     * Envía un mensaje al móvil para actualizar el tiempo
     */
    public void enviarMensajePeticionActualizacion() {
        // The payload is the message path encoded with the platform default charset, so path and
        // payload carry the same text.
        final byte[] mensaje = "PATH_UPDATE_WEATHER_REQUEST".getBytes();
        // blockingConnect and await block the calling thread and may not run on the main thread,
        // so the whole exchange runs on a new thread started for each request.
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits up to five seconds for a connection; the result is not read, and any
                    // exception thrown by the calls below ends the thread inside the catch.
                    googleClient.blockingConnect(5, TimeUnit.SECONDS);
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();
                    // One message per connected node, sent one after another with a blocking wait
                    // each; with no connected nodes nothing is sent.
                    for (Node node : nodes.getNodes()) {
                        Wearable.MessageApi.sendMessage(googleClient, node.getId(), "PATH_UPDATE_WEATHER_REQUEST", mensaje).await();
                    }
                } catch (Exception ex) {
                }
            }
        });
        hilo.start();
    }

    //endregion

    //region Métodos Secundarios
    /**
     * Obtiene el Id del Layout XML correspondiente a la ubicación del reloj especificada
     *
     * @return Id del Layout
     */
    private int getIdLayout() {
        // Maps the clock-position preference to a layout: 1 gives layout_time, 2
        // layout_time_reloj_arriba, 3 layout_time_clima_abajo, 4 layout_time_fecha_arriba, and any
        // other value keeps the default layout_time. onDraw calls this every frame, creating a new
        // Preferencias each time.
        int idLayout = R.layout.layout_time;
        Preferencias prefs = new Preferencias(this);
        switch (prefs.obtenerPosicionReloj()) {
            case 1:
                idLayout = R.layout.layout_time;
                break;
            case 2:
                idLayout = R.layout.layout_time_reloj_arriba;
                break;
            case 3:
                idLayout = R.layout.layout_time_clima_abajo;
                break;
            case 4:
                idLayout = R.layout.layout_time_fecha_arriba;
                break;
        }

        return idLayout;
    }

    /**
     * Shows a short toast from the service context; any exception thrown while building or showing
     * it is ignored, so callers never fail because of the message.
     */
    public void MostrarMensaje(String msj) {
        try {
            Toast.makeText(this, msj, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    //endregion

    //region Métodos para el Tiempo

    private void referenciarControlesXML(View layout) {
        // Every field is looked up in the tree passed in, and both mode loaders call this before
        // touching any view, so after a reinflation no field still points at the discarded tree.
        txtBateriaReloj = (TextView) layout.findViewById(R.id.txtBateriaReloj);
        txtTemperatura = (TextView) layout.findViewById(R.id.txtTemperatura);
        txtCiudad = (TextView) layout.findViewById(R.id.txtCiudad);
        imgBackground = (ImageView) layout.findViewById(R.id.imgBackground);
        imgReloj = (ImageView) layout.findViewById(R.id.imgReloj);
        imgTiempo = (ImageView) layout.findViewById(R.id.imgTiempo);
        textClock = (TextView) layout.findViewById(R.id.textClock);
        layout_ppal = (RelativeLayout) layout.findViewById(R.id.layout_ppal);
        layout_fecha_bateria = (RelativeLayout) layout.findViewById(R.id.layout_fecha_bateria);
        layout_fecha = (LinearLayout) layout.findViewById(R.id.layout_fecha);
        layout_clima = (RelativeLayout) layout.findViewById(R.id.layout_clima);
        layout_clima_padre = (RelativeLayout) layout.findViewById(R.id.layout_clima_padre);
        layout_reloj_padre = (RelativeLayout) layout.findViewById(R.id.layout_reloj_padre);
        layout_fecha_bateria_padre = (RelativeLayout) layout.findViewById(R.id.layout_fecha_bateria_padre);
        txtFechaNumerica = (TextView) layout.findViewById(R.id.txtFechaNumerica);
        layout_info_clima = (RelativeLayout) layout.findViewById(R.id.layout_info_clima);
        layout_info_clima_forecast = (LinearLayout) layout.findViewById(R.id.layout_info_clima_forecast);
        txtDiaForecast1 = (TextView) layout.findViewById(R.id.txtDiaForecast1);
        txtDiaForecast2 = (TextView) layout.findViewById(R.id.txtDiaForecast2);
        txtDiaForecast3 = (TextView) layout.findViewById(R.id.txtDiaForecast3);
        ImgForecast1 = (ImageView) layout.findViewById(R.id.ImgForecast1);
        ImgForecast2 = (ImageView) layout.findViewById(R.id.ImgForecast2);
        ImgForecast3 = (ImageView) layout.findViewById(R.id.ImgForecast3);
        txtTemForecast1 = (TextView) layout.findViewById(R.id.txtTemForecast1);
        txtTemForecast2 = (TextView) layout.findViewById(R.id.txtTemForecast2);
        txtTemForecast3 = (TextView) layout.findViewById(R.id.txtTemForecast3);
        layout_info_clima_y_forecast = (LinearLayout) layout.findViewById(R.id.layout_info_clima_y_forecast);
        txtDiaForecast1Ambos = (TextView) layout.findViewById(R.id.txtDiaForecast1Ambos);
        txtDiaForecast2Ambos = (TextView) layout.findViewById(R.id.txtDiaForecast2Ambos);
        txtDiaForecast3Ambos = (TextView) layout.findViewById(R.id.txtDiaForecast3Ambos);
        ImgForecast1Ambos = (ImageView) layout.findViewById(R.id.ImgForecast1Ambos);
        ImgForecast2Ambos = (ImageView) layout.findViewById(R.id.ImgForecast2Ambos);
        ImgForecast3Ambos = (ImageView) layout.findViewById(R.id.ImgForecast3Ambos);
        txtTemForecast1Ambos = (TextView) layout.findViewById(R.id.txtTemForecast1Ambos);
        txtTemForecast2Ambos = (TextView) layout.findViewById(R.id.txtTemForecast2Ambos);
        txtTemForecast3Ambos = (TextView) layout.findViewById(R.id.txtTemForecast3Ambos);
        imgTiempoAmbos = (ImageView) layout.findViewById(R.id.imgTiempoAmbos);
        txtTemperaturaAmbos = (TextView) layout.findViewById(R.id.txtTemperaturaAmbos);
        imgMovil = (ImageView) layout.findViewById(R.id.imgMovil);
        txtBateriaMovil = (TextView) layout.findViewById(R.id.txtBateriaMovil);
        layout_bateria_movil = (LinearLayout) layout.findViewById(R.id.layout_bateria_movil);
        imgMaxTemp = (ImageView) layout.findViewById(R.id.imgMaxTemp);
        imgMinTemp = (ImageView) layout.findViewById(R.id.imgMinTemp);
        txtMaxTempActual = (TextView) layout.findViewById(R.id.txtMaxTempActual);
        txtMinTempActual = (TextView) layout.findViewById(R.id.txtMinTempActual);
    }

    private void refrescarBateria(Preferencias prefs) {
        // The watch level comes from Constantes for this device, while the phone level is whatever
        // Preferencias last stored; both texts are set on every frame.
        txtBateriaReloj.setText(Constantes.ObtenerNivelBateria(this));
        txtBateriaMovil.setText(prefs.obtenerBateriaMovil());
    }

    /**
     * Renders the ambient face into the given tree: references, fonts and text sizes first, then
     * visibility from the sleep preferences, then weather, then time, date and battery. Unlike
     * cargarModoDia it sets no text colors and draws nothing directly on the canvas; the
     * background image view gets background_off instead. Any exception ends the method quietly,
     * leaving the rest of the tree as it was.
     */
    private void cargarModoNoche(View layout) {
        try {
            Preferencias prefs = new Preferencias(this);
            referenciarControlesXML(layout);
            cargarFuentes();
            cambiarFuentes();
            cambiarTamanosTextos(prefs);

            // In ambient mode the background is the background_off drawable inside the image view,
            // not a bitmap drawn on the canvas.
            imgBackground.setImageResource(R.drawable.background_off);

            //Visibilidad de Controles
            txtTemperatura.setVisibility(prefs.obtenerMostrarClimaEnSleep() ? View.VISIBLE : View.INVISIBLE);
            imgTiempo.setVisibility(prefs.obtenerMostrarClimaEnSleep() ? View.VISIBLE : View.INVISIBLE);
            textClock.setVisibility(prefs.obtenerMostrarHoraEnSleep() ? View.VISIBLE : View.INVISIBLE);
            txtBateriaReloj.setVisibility(prefs.obtenerMostrarBateriaEnSleep() ? View.VISIBLE : View.INVISIBLE);
            txtBateriaMovil.setVisibility(prefs.obtenerMostrarBateriaEnSleep() ? View.VISIBLE : View.INVISIBLE);
            // Both battery icons, watch and phone, follow the same pair of flags: battery shown in
            // sleep and the watch battery icon preference.
            imgReloj.setVisibility(prefs.obtenerMostrarBateriaEnSleep() && prefs.obtenerMostrarIconoBateriaReloj() ? View.VISIBLE : View.INVISIBLE);
            imgMovil.setVisibility(prefs.obtenerMostrarBateriaEnSleep() && prefs.obtenerMostrarIconoBateriaReloj() ? View.VISIBLE : View.INVISIBLE);
            txtFechaNumerica.setVisibility(prefs.obtenerMostrarFechaEnSleep() ? View.VISIBLE : View.INVISIBLE);

            //Clima
            if (prefs.obtenerMostrarClimaEnSleep()) {
                if (prefs.obtenerMostrarForecastYClima()) {
                    InformacionClimaYForecast info = prefs.obtenerInformacionClimaYForecast();
                    if (info != null) {
                        txtTemperaturaAmbos.setText(info.informacionClima.temperatura);

                        // Storing the name in the static field also steers
                        // cargarFondoDinamicoClima in later interactive frames.
                        NOMBRE_ICONO_CLIMA = info.informacionClima.icono;
                        // getIdentifier looks up a drawable whose name is the icon theme prefix
                        // followed by the icon name and returns 0 when no such drawable exists.
                        ICONO_CLIMA = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA, "drawable", getPackageName());
                        imgTiempoAmbos.setImageResource(ICONO_CLIMA);

                        txtDiaForecast1Ambos.setText(info.informacionForecast.dia1);
                        txtDiaForecast2Ambos.setText(info.informacionForecast.dia2);
                        txtDiaForecast3Ambos.setText(info.informacionForecast.dia3);

                        txtTemForecast1Ambos.setText(info.informacionForecast.temperaturaDia1);
                        txtTemForecast2Ambos.setText(info.informacionForecast.temperaturaDia2);
                        txtTemForecast3Ambos.setText(info.informacionForecast.temperaturaDia3);

                        NOMBRE_ICONO_CLIMA_FORECAST_1 = info.informacionForecast.iconoDia1;
                        ICONO_CLIMA_FORECAST_1 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_1, "drawable", getPackageName());
                        ImgForecast1Ambos.setImageResource(ICONO_CLIMA_FORECAST_1);

                        NOMBRE_ICONO_CLIMA_FORECAST_2 = info.informacionForecast.iconoDia2;
                        ICONO_CLIMA_FORECAST_2 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_2, "drawable", getPackageName());
                        ImgForecast2Ambos.setImageResource(ICONO_CLIMA_FORECAST_2);

                        NOMBRE_ICONO_CLIMA_FORECAST_3 = info.informacionForecast.iconoDia3;
                        ICONO_CLIMA_FORECAST_3 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_3, "drawable", getPackageName());
                        ImgForecast3Ambos.setImageResource(ICONO_CLIMA_FORECAST_3);

                        // For a monochrome ambient face each icon is decoded again from its
                        // resource, converted by Constantes.toGrayscale and replaces the colored
                        // image set just above.
                        if (!prefs.obtenerMostrarClimaEnColorEnSleep()) {
                            imgTiempoAmbos.setImageBitmap(Constantes.toGrayscale(BitmapFactory.decodeResource(getResources(), ICONO_CLIMA)));
                            ImgForecast1Ambos.setImageBitmap(Constantes.toGrayscale(BitmapFactory.decodeResource(getResources(), ICONO_CLIMA_FORECAST_1)));
                            ImgForecast2Ambos.setImageBitmap(Constantes.toGrayscale(BitmapFactory.decodeResource(getResources(), ICONO_CLIMA_FORECAST_2)));
                            ImgForecast3Ambos.setImageBitmap(Constantes.toGrayscale(BitmapFactory.decodeResource(getResources(), ICONO_CLIMA_FORECAST_3)));
                        }
                    }
                    // Only the combined container stays visible; GONE on the other two removes
                    // them from measurement.
                    layout_info_clima_y_forecast.setVisibility(View.VISIBLE);
                    layout_info_clima.setVisibility(View.GONE);
                    layout_info_clima_forecast.setVisibility(View.GONE);
                } else {
                    layout_info_clima_y_forecast.setVisibility(View.GONE);
                    // Forecast-only branch: fills the three day, temperature and icon slots from
                    // the stored forecast; with no stored forecast the slots keep whatever the
                    // tree already shows.
                    if (prefs.obtenerMostrarForecastClima() == 1) {
                        InformacionForecastClima forecastClima = prefs.obtenerInformacionForecast();
                        if (forecastClima != null) {
                            txtDiaForecast1.setText(forecastClima.dia1);
                            txtDiaForecast2.setText(forecastClima.dia2);
                            txtDiaForecast3.setText(forecastClima.dia3);

                            txtTemForecast1.setText(forecastClima.temperaturaDia1);
                            txtTemForecast2.setText(forecastClima.temperaturaDia2);
                            txtTemForecast3.setText(forecastClima.temperaturaDia3);

                            NOMBRE_ICONO_CLIMA_FORECAST_1 = forecastClima.iconoDia1;
                            ICONO_CLIMA_FORECAST_1 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_1, "drawable", getPackageName());
                            ImgForecast1.setImageResource(ICONO_CLIMA_FORECAST_1);

                            NOMBRE_ICONO_CLIMA_FORECAST_2 = forecastClima.iconoDia2;
                            ICONO_CLIMA_FORECAST_2 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_2, "drawable", getPackageName());
                            ImgForecast2.setImageResource(ICONO_CLIMA_FORECAST_2);

                            NOMBRE_ICONO_CLIMA_FORECAST_3 = forecastClima.iconoDia3;
                            ICONO_CLIMA_FORECAST_3 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_3, "drawable", getPackageName());
                            ImgForecast3.setImageResource(ICONO_CLIMA_FORECAST_3);

                            if (!prefs.obtenerMostrarClimaEnColorEnSleep()) {
                                ImgForecast1.setImageBitmap(Constantes.toGrayscale(BitmapFactory.decodeResource(getResources(), ICONO_CLIMA_FORECAST_1)));
                                ImgForecast2.setImageBitmap(Constantes.toGrayscale(BitmapFactory.decodeResource(getResources(), ICONO_CLIMA_FORECAST_2)));
                                ImgForecast3.setImageBitmap(Constantes.toGrayscale(BitmapFactory.decodeResource(getResources(), ICONO_CLIMA_FORECAST_3)));
                            }
                        }

                        layout_info_clima.setVisibility(View.GONE);
                        layout_info_clima_forecast.setVisibility(View.VISIBLE);
                    } else {
                        InformacionClima clima = prefs.obtenerInformacionClimaActual();
                        if (clima != null) {
                            txtCiudad.setText(clima.ciudad);
                            txtTemperatura.setText(clima.temperatura);
                            txtMaxTempActual.setText(clima.maxTemp);
                            txtMinTempActual.setText(clima.minTemp);

                            NOMBRE_ICONO_CLIMA = clima.icono;
                            ICONO_CLIMA = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA, "drawable", getPackageName());
                            imgTiempo.setImageResource(ICONO_CLIMA);
                            if (!prefs.obtenerMostrarClimaEnColorEnSleep()) {
                                imgTiempo.setImageBitmap(Constantes.toGrayscale(BitmapFactory.decodeResource(getResources(), ICONO_CLIMA)));
                            }
                        }

                        // Current-weather branch; the max and min row is then shown or collapsed
                        // with GONE depending on obtenerMostrarMaxMin.
                        layout_info_clima.setVisibility(View.VISIBLE);
                        layout_info_clima_forecast.setVisibility(View.GONE);

                        if (prefs.obtenerMostrarMaxMin()) {
                            imgMinTemp.setVisibility(View.VISIBLE);
                            imgMaxTemp.setVisibility(View.VISIBLE);
                            txtMaxTempActual.setVisibility(View.VISIBLE);
                            txtMinTempActual.setVisibility(View.VISIBLE);
                        } else {
                            imgMinTemp.setVisibility(View.GONE);
                            imgMaxTemp.setVisibility(View.GONE);
                            txtMaxTempActual.setVisibility(View.GONE);
                            txtMinTempActual.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else{
                // INVISIBLE rather than GONE keeps the weather area's space, so the clock and date
                // do not move when weather is hidden in sleep mode.
                layout_info_clima_y_forecast.setVisibility(View.INVISIBLE);
                layout_info_clima.setVisibility(View.INVISIBLE);
                layout_info_clima_forecast.setVisibility(View.INVISIBLE);
            }

            // Time, date and battery are refreshed after the weather block so they are set even
            // when no weather data is stored.
            refrescarHora();
            refrescarFecha();
            refrescarBateria(prefs);

            //region Tamaño Imagen Clima
            imgTiempo.getLayoutParams().height = prefs.obtenerTamImagenClima();
            imgTiempoAmbos.getLayoutParams().height = prefs.obtenerTamImagenClima();
            //endregion

        } catch (Exception ex) {
        }
    }

    /**
     * setTextSize with a plain float uses scaled pixels. The battery size is shared by watch and
     * phone, and one forecast size is applied to all twelve forecast day and temperature texts in
     * both forecast layouts.
     */
    private void cambiarTamanosTextos(Preferencias prefs) {
        //Tamaños de Textos
        txtBateriaReloj.setTextSize(prefs.obtenerTamNivelBateria());
        txtBateriaMovil.setTextSize(prefs.obtenerTamNivelBateria());
        txtFechaNumerica.setTextSize(prefs.obtenerTamNumeroDia());
        txtTemperatura.setTextSize(prefs.obtenerTamTemperatura());
        textClock.setTextSize(prefs.obtenerTamHora());

        txtTemperaturaAmbos.setTextSize(prefs.obtenerTamTemperatura());

        txtDiaForecast1.setTextSize(prefs.obtenerTamTextoForecast());
        txtDiaForecast2.setTextSize(prefs.obtenerTamTextoForecast());
        txtDiaForecast3.setTextSize(prefs.obtenerTamTextoForecast());

        txtDiaForecast1Ambos.setTextSize(prefs.obtenerTamTextoForecast());
        txtDiaForecast2Ambos.setTextSize(prefs.obtenerTamTextoForecast());
        txtDiaForecast3Ambos.setTextSize(prefs.obtenerTamTextoForecast());

        txtTemForecast1.setTextSize(prefs.obtenerTamTextoForecast());
        txtTemForecast2.setTextSize(prefs.obtenerTamTextoForecast());
        txtTemForecast3.setTextSize(prefs.obtenerTamTextoForecast());

        txtTemForecast1Ambos.setTextSize(prefs.obtenerTamTextoForecast());
        txtTemForecast2Ambos.setTextSize(prefs.obtenerTamTextoForecast());
        txtTemForecast3Ambos.setTextSize(prefs.obtenerTamTextoForecast());
    }

    /**
     * Renders the interactive face into the tree and draws the background directly on the canvas,
     * which onDraw then covers with the tree. The steps run as references, fonts, forced
     * visibility, colors, sizes, weather, shading, icons, time and date, background, image size;
     * an exception at any step skips everything after it for this frame.
     */
    private void cargarModoDia(View layout, Canvas canvas) {
        try {
            Preferencias prefs = new Preferencias(this);
            referenciarControlesXML(layout);
            cargarFuentes();
            cambiarFuentes();
            txtTemperatura.setVisibility(View.VISIBLE);
            imgTiempo.setVisibility(View.VISIBLE);
            textClock.setVisibility(View.VISIBLE);
            txtBateriaReloj.setVisibility(View.VISIBLE);
            txtBateriaMovil.setVisibility(View.VISIBLE);
            imgReloj.setVisibility(View.VISIBLE);
            imgMovil.setVisibility(View.VISIBLE);
            txtFechaNumerica.setVisibility(View.VISIBLE);

            // region Colores de Texto
            int color = prefs.obtenerColorTexto();
            txtCiudad.setTextColor(color);
            txtBateriaReloj.setTextColor(color);
            txtTemperatura.setTextColor(color);
            textClock.setTextColor(color);
            txtFechaNumerica.setTextColor(color);
            txtDiaForecast1.setTextColor(color);
            txtDiaForecast2.setTextColor(color);
            txtDiaForecast3.setTextColor(color);
            txtTemForecast1.setTextColor(color);
            txtTemForecast2.setTextColor(color);
            txtTemForecast3.setTextColor(color);
            imgReloj.setColorFilter(color);
            imgMovil.setColorFilter(color);
            txtBateriaMovil.setTextColor(color);
            txtTemperaturaAmbos.setTextColor(color);
            txtDiaForecast1Ambos.setTextColor(color);
            txtDiaForecast2Ambos.setTextColor(color);
            txtDiaForecast3Ambos.setTextColor(color);
            txtTemForecast1Ambos.setTextColor(color);
            txtTemForecast2Ambos.setTextColor(color);
            txtTemForecast3Ambos.setTextColor(color);
            txtMaxTempActual.setTextColor(color);
            txtMinTempActual.setTextColor(color);
            imgMaxTemp.setColorFilter(color);
            imgMinTemp.setColorFilter(color);
            //endregion

            cambiarTamanosTextos(prefs);

            //Clima
            txtTemperatura.setVisibility(View.VISIBLE);
            imgTiempo.setVisibility(View.VISIBLE);
            textClock.setVisibility(View.VISIBLE);
            txtBateriaReloj.setVisibility(View.VISIBLE);
            imgReloj.setVisibility(View.VISIBLE);

            // Same three-way weather choice as in ambient mode, but icons are always shown in
            // color here.
            if (prefs.obtenerMostrarForecastYClima()) {
                InformacionClimaYForecast info = prefs.obtenerInformacionClimaYForecast();
                if (info != null) {
                    txtTemperaturaAmbos.setText(info.informacionClima.temperatura);

                    NOMBRE_ICONO_CLIMA = info.informacionClima.icono;
                    ICONO_CLIMA = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA, "drawable", getPackageName());
                    imgTiempoAmbos.setImageResource(ICONO_CLIMA);

                    txtDiaForecast1Ambos.setText(info.informacionForecast.dia1);
                    txtDiaForecast2Ambos.setText(info.informacionForecast.dia2);
                    txtDiaForecast3Ambos.setText(info.informacionForecast.dia3);

                    txtTemForecast1Ambos.setText(info.informacionForecast.temperaturaDia1);
                    txtTemForecast2Ambos.setText(info.informacionForecast.temperaturaDia2);
                    txtTemForecast3Ambos.setText(info.informacionForecast.temperaturaDia3);

                    NOMBRE_ICONO_CLIMA_FORECAST_1 = info.informacionForecast.iconoDia1;
                    ICONO_CLIMA_FORECAST_1 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_1, "drawable", getPackageName());
                    ImgForecast1Ambos.setImageResource(ICONO_CLIMA_FORECAST_1);

                    NOMBRE_ICONO_CLIMA_FORECAST_2 = info.informacionForecast.iconoDia2;
                    ICONO_CLIMA_FORECAST_2 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_2, "drawable", getPackageName());
                    ImgForecast2Ambos.setImageResource(ICONO_CLIMA_FORECAST_2);

                    NOMBRE_ICONO_CLIMA_FORECAST_3 = info.informacionForecast.iconoDia3;
                    ICONO_CLIMA_FORECAST_3 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_3, "drawable", getPackageName());
                    ImgForecast3Ambos.setImageResource(ICONO_CLIMA_FORECAST_3);
                }
                layout_info_clima_y_forecast.setVisibility(View.VISIBLE);
                layout_info_clima.setVisibility(View.GONE);
                layout_info_clima_forecast.setVisibility(View.GONE);
            } else {
                layout_info_clima_y_forecast.setVisibility(View.GONE);
                if (prefs.obtenerMostrarForecastClima() == 1) {
                    InformacionForecastClima forecastClima = prefs.obtenerInformacionForecast();
                    if (forecastClima != null) {
                        txtDiaForecast1.setText(forecastClima.dia1);
                        txtDiaForecast2.setText(forecastClima.dia2);
                        txtDiaForecast3.setText(forecastClima.dia3);

                        txtTemForecast1.setText(forecastClima.temperaturaDia1);
                        txtTemForecast2.setText(forecastClima.temperaturaDia2);
                        txtTemForecast3.setText(forecastClima.temperaturaDia3);

                        NOMBRE_ICONO_CLIMA_FORECAST_1 = forecastClima.iconoDia1;
                        ICONO_CLIMA_FORECAST_1 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_1, "drawable", getPackageName());
                        ImgForecast1.setImageResource(ICONO_CLIMA_FORECAST_1);

                        NOMBRE_ICONO_CLIMA_FORECAST_2 = forecastClima.iconoDia2;
                        ICONO_CLIMA_FORECAST_2 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_2, "drawable", getPackageName());
                        ImgForecast2.setImageResource(ICONO_CLIMA_FORECAST_2);

                        NOMBRE_ICONO_CLIMA_FORECAST_3 = forecastClima.iconoDia3;
                        ICONO_CLIMA_FORECAST_3 = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA_FORECAST_3, "drawable", getPackageName());
                        ImgForecast3.setImageResource(ICONO_CLIMA_FORECAST_3);
                    }

                    layout_info_clima.setVisibility(View.GONE);
                    layout_info_clima_forecast.setVisibility(View.VISIBLE);
                } else {
                    InformacionClima clima = prefs.obtenerInformacionClimaActual();
                    if (clima != null) {
                        txtCiudad.setText(clima.ciudad);
                        txtTemperatura.setText(clima.temperatura);
                        txtMaxTempActual.setText(clima.maxTemp);
                        txtMinTempActual.setText(clima.minTemp);

                        NOMBRE_ICONO_CLIMA = clima.icono;
                        ICONO_CLIMA = getResources().getIdentifier(prefs.obtenerTemaIconos() + NOMBRE_ICONO_CLIMA, "drawable", getPackageName());
                        imgTiempo.setImageResource(ICONO_CLIMA);
                    }

                    layout_info_clima.setVisibility(View.VISIBLE);
                    layout_info_clima_forecast.setVisibility(View.GONE);

                    if (prefs.obtenerMostrarMaxMin()) {
                        imgMinTemp.setVisibility(View.VISIBLE);
                        imgMaxTemp.setVisibility(View.VISIBLE);
                        txtMaxTempActual.setVisibility(View.VISIBLE);
                        txtMinTempActual.setVisibility(View.VISIBLE);
                    } else {
                        imgMinTemp.setVisibility(View.GONE);
                        imgMaxTemp.setVisibility(View.GONE);
                        txtMaxTempActual.setVisibility(View.GONE);
                        txtMinTempActual.setVisibility(View.GONE);
                    }
                }
            }

            // region SOMBREADO
            layout_clima.setBackgroundColor(Color.TRANSPARENT);
            layout_clima_padre.setBackgroundColor(Color.TRANSPARENT);
            layout_fecha_bateria.setBackgroundColor(Color.TRANSPARENT);
            layout_fecha_bateria_padre.setBackgroundColor(Color.TRANSPARENT);
            textClock.setBackgroundColor(Color.TRANSPARENT);
            layout_reloj_padre.setBackgroundColor(Color.TRANSPARENT);
            layout_info_clima_y_forecast.setBackgroundColor(Color.TRANSPARENT);

            // sombraSoloTexto puts the shadow on the inner container, otherwise on its parent, and
            // sombraRedonda picks the rounded drawable. For example, hour shading on with solo
            // texto true and redonda false gives textClock the background_sombreado drawable.
            if (prefs.obtenerMostrarSombreado()) {
                boolean sombraRedonda = prefs.obtenerSombraRedonda();
                boolean sombraSoloTexto = prefs.obtenerSombraSoloTexto();

                if (prefs.obtenerSombraHora()) {
                    if (sombraSoloTexto)
                        textClock.setBackgroundResource(sombraRedonda ? R.drawable.background_sombreado_rounded : R.drawable.background_sombreado);
                    else
                        layout_reloj_padre.setBackgroundResource(sombraRedonda ? R.drawable.background_sombreado_rounded : R.drawable.background_sombreado);
                }
                if (prefs.obtenerSombraClima()) {
                    if (sombraSoloTexto) {
                        // The inner weather target depends on the weather mode: the combined
                        // container in combined mode, otherwise layout_clima.
                        if (prefs.obtenerMostrarForecastYClima()) {
                            layout_info_clima_y_forecast.setBackgroundResource(sombraRedonda ? R.drawable.background_sombreado_rounded : R.drawable.background_sombreado);
                        } else {
                            layout_clima.setBackgroundResource(sombraRedonda ? R.drawable.background_sombreado_rounded : R.drawable.background_sombreado);
                        }
                    } else {
                        layout_clima_padre.setBackgroundResource(sombraRedonda ? R.drawable.background_sombreado_rounded : R.drawable.background_sombreado);
                    }
                }
                if (prefs.obtenerSombraFechaBateria()) {
                    if (sombraSoloTexto)
                        layout_fecha_bateria.setBackgroundResource(sombraRedonda ? R.drawable.background_sombreado_rounded : R.drawable.background_sombreado);
                    else
                        layout_fecha_bateria_padre.setBackgroundResource(sombraRedonda ? R.drawable.background_sombreado_rounded : R.drawable.background_sombreado);
                }
            }
            //endregion

            imgReloj.setVisibility(prefs.obtenerMostrarIconoBateriaReloj() ? View.VISIBLE : View.GONE);
            imgMovil.setVisibility(prefs.obtenerMostrarIconoBateriaReloj() ? View.VISIBLE : View.GONE);

            refrescarHora();
            refrescarFecha();
            refrescarBateria(prefs);

            // Dynamic background follows the weather icons; otherwise the stored or default bitmap
            // is used.
            if (prefs.obtenerFondoDinamico()) {
                cargarFondoDinamicoClima(canvas);
            } else {

                //Fondo
                try {
                    // With no stored background, fondo1 is shown and its bitmap is cached in the
                    // static field so later frames skip the resource lookup.
                    if (BITMAP_FONDO == null) {
                        imgBackground.setImageResource(R.drawable.fondo1);
                        BITMAP_FONDO = ((BitmapDrawable) getResources().getDrawable(R.drawable.fondo1)).getBitmap();
                    } else {
                        imgBackground.setImageBitmap(BITMAP_FONDO);
                    }

                    // The image view is hidden because the bitmap is drawn straight onto the
                    // canvas; showing both would draw the background twice.
                    imgBackground.setVisibility(View.GONE);
                    // The scaled bitmap replaces the static one, so later frames scale a bitmap
                    // already sized to the canvas instead of the original.
                    BITMAP_FONDO = Bitmap.createScaledBitmap(BITMAP_FONDO, canvas.getWidth(), canvas.getHeight(), true);
                    canvas.drawBitmap(BITMAP_FONDO, 0, 0, null);
                } catch (Exception ex) {
                }
            }

            //region Tamaño Imagen Clima
            imgTiempo.getLayoutParams().height = prefs.obtenerTamImagenClima();
            imgTiempoAmbos.getLayoutParams().height = prefs.obtenerTamImagenClima();
            //endregion

        } catch (Exception ex) {
        }
    }

    /**
     * The stored pattern has every K replaced by h, turning the 0 to 11 hour into 1 to 12. Output
     * with exactly three space-separated parts joins the last two: 9:05 p. m. becomes 9:05 p.m.,
     * while two parts are rebuilt unchanged and more than three are left as formatted.
     */
    private void refrescarHora() {
        Date now = new Date();
        SimpleDateFormat mFormat = new SimpleDateFormat(new Preferencias(this).obtenerFormatoHora().replace("K", "h"));
        String textoHora = mFormat.format(now);
        if (textoHora.contains(" ")) {
            String[] aux = textoHora.split(" ");
            if (aux.length == 3)
                textoHora = aux[0] + " " + aux[1] + aux[2];
            else if (aux.length == 2)
                textoHora = aux[0] + " " + aux[1];
        }
        textClock.setText(textoHora);
    }

    /**
     * The text branch builds weekday, space, day number, comma and space, month, each part passed
     * through Constantes.ConvertirPrimeraLetraMayuscula, with short names when
     * obtenerAbreviarFecha is set; the numeric branch formats with the stored pattern. Any
     * exception leaves the previous date text on the view.
     */
    private void refrescarFecha() {
        try {
            Preferencias prefs = new Preferencias(this);

            String fecha;
            if (prefs.obtenerFormatoFechaTexto()) {
                String dia = formatDiaNumerico.format(new Date());
                String mes = (prefs.obtenerAbreviarFecha() ? formatMesTextoCorto : formatMesTexto).format(new Date());
                String diaSemana = Constantes.ConvertirPrimeraLetraMayuscula((prefs.obtenerAbreviarFecha() ? formatDiaTextoCorto : formatDiaTexto).format(new Date()), true);
                fecha = diaSemana + " " + Constantes.ConvertirPrimeraLetraMayuscula(dia, true) + ", " + Constantes.ConvertirPrimeraLetraMayuscula(mes, true);
            } else {
                String formatoFechaPrefs = prefs.obtenerFormatoFechaNumerico();
                // Only this one stored pattern is replaced before formatting; all others are used
                // as stored.
                if (formatoFechaPrefs.equals(FORMATO_FECHA_MES_CON_LETRA)) {
                    formatoFechaPrefs = FORMATO_FECHA_MES_CON_LETRA_CORREGIDO;
                }
                SimpleDateFormat formatoFecha = new SimpleDateFormat(formatoFechaPrefs);
                fecha = Constantes.ConvertirPrimeraLetraMayuscula(formatoFecha.format(new Date()), true);
            }

            // Periods are stripped, for example from abbreviated month names, unless the stored
            // numeric format is the letter-month pattern. The check reads the stored value, not
            // the corrected one, and applies to the text branch too.
            if (!prefs.obtenerFormatoFechaNumerico().equals(FORMATO_FECHA_MES_CON_LETRA))
                fecha = fecha.replace(".", "");
            txtFechaNumerica.setText(fecha);
        } catch (Exception ex) {
        }
    }

    //region Métodos para cambiar Fuentes y Fondo
    private void cambiarFuentes() {
        // Needs cargarFuentes to have set FUENTE_SELECCIONADA and referenciarControlesXML to have
        // filled the fields; one try covers all calls, so the first failing view stops the rest.
        try {
            textClock.setTypeface(FUENTE_SELECCIONADA);
            txtTemperatura.setTypeface(FUENTE_SELECCIONADA);
            txtBateriaReloj.setTypeface(FUENTE_SELECCIONADA);
            txtCiudad.setTypeface(FUENTE_SELECCIONADA);
            txtFechaNumerica.setTypeface(FUENTE_SELECCIONADA);

            txtDiaForecast1.setTypeface(FUENTE_SELECCIONADA);
            txtDiaForecast2.setTypeface(FUENTE_SELECCIONADA);
            txtDiaForecast3.setTypeface(FUENTE_SELECCIONADA);
            txtTemForecast1.setTypeface(FUENTE_SELECCIONADA);
            txtTemForecast2.setTypeface(FUENTE_SELECCIONADA);
            txtTemForecast3.setTypeface(FUENTE_SELECCIONADA);

            txtDiaForecast1Ambos.setTypeface(FUENTE_SELECCIONADA);
            txtDiaForecast2Ambos.setTypeface(FUENTE_SELECCIONADA);
            txtDiaForecast3Ambos.setTypeface(FUENTE_SELECCIONADA);
            txtTemForecast1Ambos.setTypeface(FUENTE_SELECCIONADA);
            txtTemForecast2Ambos.setTypeface(FUENTE_SELECCIONADA);
            txtTemForecast3Ambos.setTypeface(FUENTE_SELECCIONADA);
            txtTemperaturaAmbos.setTypeface(FUENTE_SELECCIONADA);
            txtBateriaMovil.setTypeface(FUENTE_SELECCIONADA);

            txtMaxTempActual.setTypeface(FUENTE_SELECCIONADA);
            txtMinTempActual.setTypeface(FUENTE_SELECCIONADA);
        } catch (Exception ex) {
        }
    }

    /**
     * Chooses a drawable named "f" plus an icon name: forecast day 1 when its name is not "dunno",
     * else the current icon when its name is not "dunno", else fondo1. The only caller checks
     * obtenerFondoDinamico first, so the first test reduces to the forecast-name check. The result
     * is scaled to the canvas and drawn directly; if lookup or decoding throws, no background is
     * drawn and the canvas stays black under the tree.
     */
    private void cargarFondoDinamicoClima(Canvas canvas) {
        try {
            Preferencias prefs = new Preferencias(this);
            int icono = R.drawable.fondo1;
            if (prefs.obtenerFondoDinamico() && !NOMBRE_ICONO_CLIMA_FORECAST_1.equals("dunno")) {
                icono = getResources().getIdentifier("f" + NOMBRE_ICONO_CLIMA_FORECAST_1, "drawable", getPackageName());
            } else if (!NOMBRE_ICONO_CLIMA.equals("dunno")) {
                icono = getResources().getIdentifier("f" + NOMBRE_ICONO_CLIMA, "drawable", getPackageName());
            }
            Bitmap b = ((BitmapDrawable) getResources().getDrawable(icono)).getBitmap();
            b = Bitmap.createScaledBitmap(b, canvas.getWidth(), canvas.getHeight(), true);
            canvas.drawBitmap(b, 0, 0, null);

            imgBackground.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
    }

    /**
     * Carga la fuente del reloj...
     */
    private void cargarFuentes() {
        // Values 1 to 14 pick a font file from assets and any other value falls back to
        // Roboto-Regular. If loading throws, the catch loads Roboto-Regular again, and an
        // exception there leaves this method for the caller's own catch. A new Typeface is created
        // on every call, and both mode loaders call this every frame.
        try {
            Preferencias prefs = new Preferencias(this);
            switch (prefs.obtenerTipoLetra()) {
                case 1:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                    break;
                case 2:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
                    break;
                case 3:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
                    break;
                case 4:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
                    break;
                case 5:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Light.ttf");
                    break;
                case 6:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/fuente6.ttf");
                    break;
                case 7:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/fuente7.ttf");
                    break;
                case 8:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/fuente8.ttf");
                    break;
                case 9:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/fuente9.ttf");
                    break;
                case 10:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/fuente10.ttf");
                    break;
                case 11:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/fuente11.ttf");
                    break;
                case 12:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/fuente12.ttf");
                    break;
                case 13:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/fuente13.ttf");
                    break;
                case 14:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/fuente14.ttf");
                    break;
                default:
                    FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                    break;

            }
        } catch (Exception ex) {
            FUENTE_SELECCIONADA = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        }
    }
    //endregion

    //region Instancias
    public class ActualizarInterfazRelojReceiver extends BroadcastReceiver {
        /**
         * Redraw request from inside the app; when no engine exists yet the resulting exception is
         * shown as a toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                engine.invalidate();
            } catch (Exception ex) {
                MostrarMensaje("ERROR al actualizar el reloj: " + ex.getMessage());
            }
        }
    }

    public class GuardarImagenFondoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // loadBitmapFromAsset blocks on the Google client, so it runs in doInBackground
                // while onPostExecute returns to the main thread to store the bitmap and redraw.
                new AsyncTask<Intent, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Intent... args) {
                        // The sender must put an Asset in the intent extras under the key imagen.
                        return loadBitmapFromAsset((Asset) args[0].getExtras().get("imagen"));
                    }

                    @Override
                    protected void onPostExecute(Bitmap s) {
                        super.onPostExecute(s);
                        // This runs on the main thread, so the nested AsyncTask in cambiarFondo is
                        // started from there.
                        // A failed load gives null, which would replace the saved background.
                        if (s != null)
                            cambiarFondo(s);
                        // The redraw happens even when loading failed, so the face shows the
                        // background it already had.
                        engine.invalidate();
                    }
                }.execute(intent);
            } catch (Exception ex) {
                MostrarMensaje("ERROR al obtener el fondo: " + ex.getMessage());
            }
        }
    }

    /**
     * Blocking call that must run off the main thread. It waits up to five seconds to connect and
     * returns null on failure, then reads the asset through a file descriptor. The shared client
     * is disconnected right after the descriptor is obtained; enviarMensajePeticionActualizacion
     * reconnects through its own blockingConnect call.
     */
    public Bitmap loadBitmapFromAsset(Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }

        // convert asset into a file descriptor and block until it's ready
        ConnectionResult result = googleClient.blockingConnect(5000, TimeUnit.MILLISECONDS);
        if (!result.isSuccess())
            return null;

        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(googleClient, asset).await().getInputStream();
        googleClient.disconnect();
        if (assetInputStream == null)
            return null;
        try {
            // decodeStream returns null when the bytes are not a decodable image, which the
            // receiver treats like a failed load.
            return BitmapFactory.decodeStream(assetInputStream);
        } finally {
            // The stream is closed whether or not decoding succeeds; a close error is ignored so
            // the decoded bitmap is still returned.
            try {
                assetInputStream.close();
            } catch (java.io.IOException ex) {
            }
        }
    }

    /**
     * Saving runs on a background thread, but BITMAP_FONDO is set right away, so a frame drawn
     * before the save finishes already shows the new bitmap. cargarModoDia later replaces the
     * static with a copy scaled to the canvas. A second redraw follows once the save completes.
     */
    public void cambiarFondo(final Bitmap bm) {
        new AsyncTask<Bitmap, String, Void>() {
            @Override
            protected Void doInBackground(Bitmap... bitmaps) {
                new Preferencias(WatchFaceService.this).guardarBitmapFondo(bitmaps[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                super.onPostExecute(s);
                engine.invalidate();
            }
        }.execute(bm);

        BITMAP_FONDO = bm;
    }
    //endregion

    //endregion

    /**
     * Motor del WatchFaceService
     */
    private class Engine extends CanvasWatchFaceService.Engine {
        /**
         * The only message code the timer handler understands; updateTimer removes pending
         * messages by this code.
         */
        static final int MSG_UPDATE_TIME = 0;
        /**
         * Records whether mTimeZoneReceiver is registered, so registerReceiver and
         * unregisterReceiver can each be called repeatedly without registering twice or
         * unregistering an absent receiver.
         */
        private boolean mRegisteredTimeZoneReceiver;
        //Indica si la pantalla usa pocos bits en modo ambiente
        boolean mLowBitAmbient;
        /**
         * Created in onCreate and must exist before onDraw or onVisibilityChanged call it; it is
         * set to now on each frame and moved to a new zone by mTimeZoneReceiver.
         */
        Time mTime;

        private Engine() {
            // Low-bit ambient starts false until onPropertiesChanged reports the device property.
            mLowBitAmbient = false;
        }

        /**
         * Instancia del Handler del temporizador.
         * Nos posibilita lanzar mensajes (Message) a cada intervalo definido en el update rate.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Each tick redraws and, while visible and interactive, schedules the next one
                // aligned to the rate: at 10500 ms with a rate of 2000, 10500 % 2000 is 500, so
                // the delay is 1500 and the next tick fires at 12000.
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        // When the face is hidden or ambient the chain ends here; updateTimer
                        // starts it again later.
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            long delayMs = INTERACTIVE_UPDATE_RATE_MS - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };
        /**
         * Receptor de la zona horaria
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // clear sets the new zone and resets the fields, so setToNow is needed right after
                // to hold the current time in that zone.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };

        // region Métodos Engine
        @Override
        public void onCreate(SurfaceHolder holder) {
            // Fonts and the watch face style are applied before the time object exists and before
            // the first weather request. An exception at any step skips the remaining steps
            // quietly.
            try {
                super.onCreate(holder);
                cargarFuentes();
                cargarConfiguracionWatchFace();

                mTime = new Time();
                enviarMensajePeticionActualizacion();
            } catch (Exception ex) {
            }
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            try {
                super.onPropertiesChanged(properties);
                // Defaults to false when the host does not report the property.
                mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            try {
                super.onAmbientModeChanged(inAmbientMode);
                // The host may report the new mode before this callback, so the timer is always
                // updated: the interactive tick stops in ambient mode and resumes when leaving it.
                updateTimer();
                // The next frame inflates a fresh view tree, so nothing one mode set carries into
                // the other.
                layout = null;
                invalidate();
            } catch (Exception ex) {
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Each frame: update mTime, reapply the style, clear to black, pick and inflate the
            // layout, fill it for the current mode, then measure, lay out and draw it. Any
            // exception ends the frame quietly, leaving whatever was already drawn.
            try {
                //Cargamos la hora con la hora local
                mTime.setToNow();
                // The style is rebuilt from AjustesTarjetas every frame, so changed card and
                // indicator settings take effect on the next redraw without restarting the engine.
                cargarConfiguracionWatchFace();

                //Creamos un rectángulo negro de la misma dimensión del canvas (Simil de pantalla de reloj)
                canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paintNegro);
                // Evaluated before inflation so a changed clock-position preference forces a new
                // tree below.
                int idLayout = getIdLayout();
                int widthSpec = View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY);
                // The peek card height is subtracted only when ajustarEsfera is set; otherwise the
                // tree uses the full canvas and the card overlaps it.
                Rect tarjeta = getPeekCardPosition();
                int alturaTarjeta = new Preferencias(WatchFaceService.this).obtenerAjustesTarjetas().ajustarEsfera ? tarjeta.height() : 0;

                // The inflated view tree is kept between frames and rebuilt only when none exists
                // yet (onAmbientModeChanged drops it) or the clock-position preference now maps to
                // another layout. Any state a frame sets on these views therefore carries into the
                // next frame of the same mode unless it is set again.
                if (layout == null || idLayoutInflado != idLayout) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    layout = inflater.inflate(idLayout, null);
                    idLayoutInflado = idLayout;
                }
                // Fills the tree for the current mode; only the interactive path receives the
                // canvas, because it draws the background directly onto it.
                if (isInAmbientMode()) {
                    cargarModoNoche(layout);
                } else {
                    cargarModoDia(layout, canvas);
                }

                // Subtracting from an EXACTLY MeasureSpec lowers its size part: on a 320 pixel
                // high canvas with an 80 pixel card the tree is measured 240 high, so it fits
                // above the card.
                layout.measure(widthSpec, heightSpec - alturaTarjeta);
                // Laid out at the origin with its measured size and drawn over the black fill and
                // any background already on the canvas.
                layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
                layout.draw(canvas);

                // In ambient mode the card area is painted black over the face after the tree is
                // drawn.
                if (tarjeta.height() > 0 && isInAmbientMode()) {
                    canvas.drawRect(tarjeta, paintNegro);
                }
            } catch (Exception ex) {
            }
        }

        /**
         * In ambient mode the handler chain is stopped, so this system tick is what keeps the time
         * current.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();
            invalidate();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Entering view registers the time zone receiver and resyncs mTime; leaving view
            // unregisters it.
            super.onVisibilityChanged(visible);

            if (visible) {
                registerReceiver();
                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                unregisterReceiver();
            }

            // Runs after the visibility change so shouldTimerBeRunning sees the new state and
            // starts or stops the tick chain.
            updateTimer();
        }
        // endregion

        //region Metodos Auxiliares Engine
        private void updateTimer() {
            // Pending ticks are removed before a new one is posted, so at most one tick chain runs
            // at a time.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Devuelve si el temporizador debe ejecutarse.
         *
         * @return true si la esfera está visible y no está en modo ambiente
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        /**
         * Registra el receptor de cambio de zona horaria.
         */
        private void registerReceiver() {
            // Guard against registering the same receiver twice, since onVisibilityChanged can
            // report visible repeatedly.
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            WatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        /**
         * Anula el registro del receptor
         */
        private void unregisterReceiver() {
            // Unregistering a receiver that is not registered would throw, so the flag is checked
            // first.
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            WatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        /**
         * Builds the WatchFaceStyle from AjustesTarjetas. Each indicator's gravity is its
         * horizontal and vertical values combined with a bitwise or. A card size of 0 selects
         * short peek cards, and any other value keeps variable peek.
         */
        private void cargarConfiguracionWatchFace() {
            AjustesTarjetas ajustesTarjeta = new Preferencias(WatchFaceService.this).obtenerAjustesTarjetas();

            int modoTarjetas = WatchFaceStyle.PEEK_MODE_VARIABLE;
            int gravedadBarraEstado = ajustesTarjeta.barraEstadoHorizontal | ajustesTarjeta.barraEstadoVertical;
            int gravedadOkGoogle = ajustesTarjeta.OkGoogleHorizontal | ajustesTarjeta.OkGoogleVertical;
            if (ajustesTarjeta.tamanoTarjetas == 0)
                modoTarjetas = WatchFaceStyle.PEEK_MODE_SHORT;

            // -1 marks no view protection: status bar alone gives PROTECT_STATUS_BAR, hotword
            // alone PROTECT_HOTWORD_INDICATOR, both give the two flags combined.
            int sombreado = -1;
            if (ajustesTarjeta.sombraBarraEstado && !ajustesTarjeta.sombraOkGoogle)
                sombreado = WatchFaceStyle.PROTECT_STATUS_BAR;
            else if (ajustesTarjeta.sombraBarraEstado && ajustesTarjeta.sombraOkGoogle)
                sombreado = WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR;
            else if (!ajustesTarjeta.sombraBarraEstado && ajustesTarjeta.sombraOkGoogle)
                sombreado = WatchFaceStyle.PROTECT_HOTWORD_INDICATOR;

            // Both builders set identical options and differ only in setViewProtection, which is
            // called only when some protection was chosen. The system clock is hidden because the
            // face draws its own, and the background is shown interruptively.
            setWatchFaceStyle(sombreado == -1 ?
                    new WatchFaceStyle.Builder(WatchFaceService.this).setCardPeekMode(modoTarjetas).setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE).setShowSystemUiTime(false).setHotwordIndicatorGravity(gravedadOkGoogle).setStatusBarGravity(gravedadBarraEstado).build() :
                    new WatchFaceStyle.Builder(WatchFaceService.this).setCardPeekMode(modoTarjetas).setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE).setShowSystemUiTime(false).setHotwordIndicatorGravity(gravedadOkGoogle).setStatusBarGravity(gravedadBarraEstado).setViewProtection(sombreado).build()
            );
        }
//endregion
    }
}
