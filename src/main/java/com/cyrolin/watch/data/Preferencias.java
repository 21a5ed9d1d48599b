package com.cyrolin.watch.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Preferencias de configuración guardadas en el sistema
 */
public class Preferencias {

    /**
     * Every getter and setter opens this one file name with MODE_PRIVATE, so all settings share a
     * single store that is private to the app.
     */
    private static final String PREFERENCIAS = "preferencias";

    /**
     * Valores por defecto
     */
    private final static int VALOR_DEFECTO_TAM_BATERIA = 15;
    /**
     * These defaults apply only while a key has never been saved. Changing them alters what users
     * with no saved value see and leaves stored sizes untouched.
     */
    private final static int VALOR_DEFECTO_TAM_TEMPERATURA = 30;
    private final static int VALOR_DEFECTO_TAM_IMG_CLIMA = 75;
    private final static int VALOR_DEFECTO_TAM_IMG_FORECAST = 35;
    private final static int VALOR_DEFECTO_TAM_TEXTO_FORECAST = 10;
    private final static int VALOR_DEFECTO_TAM_DIA_TEXTO = 15;
    private final static int VALOR_DEFECTO_TAM_DIA_NUMERO = 15;
    private final static int VALOR_DEFECTO_TAM_HORA = 40;
    /**
     * Two-digit day, two-digit month and four-digit year separated by slashes. It is the same date
     * part used by the timestamp in guardarUltimaActualizacionTiempo.
     */
    private final static String VALOR_DEFECTO_FORMATO_FECHA = "dd/MM/yyyy";

    /**
     * Each key string is the persistent identity of one setting in the "preferencias" file. Keys
     * must stay unique within this class, because two settings sharing a key would overwrite each
     * other. Renaming one loses the user's stored value.
     */
    private static final String KEY_COLOR_TEXTO = "KEY_COLOR_TEXTO";
    private static final String KEY_MINUTOS_SIN_ACTUALIZAR = "KEY_MINUTOS_SIN_ACTUALIZAR";
    private static final String KEY_AJUSTES_TARJETA = "KEY_AJUSTES_TARJETA";
    private static final String KEY_INTERVALO_ACTUALIZACION = "KEY_INTERVALO_ACTUALIZACION";
    private static final String KEY_MOSTRAR_SOMBREADO = "KEY_MOSTRAR_SOMBREADO";
    /**
     * Both location key texts keep their stored spelling (LOZALIZACION). Altering either
     * string makes previously saved location settings unreadable, and the getters fall back to
     * their defaults.
     */
    private static final String KEY_LOCALIZACION_ISAUTOMATICA = "KEY_LOZALIZACION_ISAUTOMATICA";
    private static final String KEY_LOCALIZACION_MANUAL = "KEY_LOZALIZACION_MANUAL";
    private static final String KEY_TEMA_ICONOS = "KEY_TEMA_ICONOS";
    private static final String KEY_IS_GRADOS_CENTIGRADOS = "KEY_IS_GRADOS_CENTIGRADOS";
    private static final String KEY_TAM_NIVEL_BATERIA = "KEY_TAM_NIVEL_BATERIA";
    private static final String KEY_TAM_IMG_CLIMA = "KEY_TAM_IMG_CLIMA";
    private static final String KEY_TAM_IMG_FORECAST = "KEY_TAM_IMG_FORECAST";
    private static final String KEY_TAM_TEXTO_FORECAST = "KEY_TAM_TEXTO_FORECAST";
    private static final String KEY_TAM_NUMERO_DIA = "KEY_TAM_NUMERO_DIA";
    private static final String KEY_TAM_DIA_TEXTO = "KEY_TAM_DIA_TEXTO";
    private static final String KEY_TAM_TEMPERATURA = "KEY_TAM_TEMPERATURA";
    private static final String KEY_TAM_HORA = "KEY_TAM_HORA";
    private static final String KEY_MOSTRAR_ICONO_BATERIA_RELOJ = "KEY_MOSTRAR_ICONO_BATERIA_RELOJ";
    /**
     * The stored key text ends in _O_AMBOS while the constant name does not. Saved values are
     * found by the text, so changing it would orphan settings users already have.
     */
    private static final String KEY_MOSTRAR_FORECAST_CLIMA = "KEY_MOSTRAR_FORECAST_CLIMA_O_AMBOS";
    private static final String KEY_MOSTRAR_MAXMIN = "KEY_MOSTRAR_MAXMIN";
    private static final String KEY_MOSTRAR_CLIMA_SLEEP = "KEY_MOSTRAR_CLIMA_SLEEP";
    private static final String KEY_MOSTRAR_CLIMA_EN_COLOR_EN_SLEEP = "KEY_MOSTRAR_CLIMA_EN_COLOR_EN_SLEEP";
    private static final String KEY_MOSTRAR_BATERIA_EN_SLEEP = "KEY_MOSTRAR_BATERIA_EN_SLEEP";
    private static final String KEY_MOSTRAR_FECHA_EN_SLEEP = "KEY_MOSTRAR_FECHA_EN_SLEEP";
    private static final String KEY_MOSTRAR_HORA_EN_SLEEP = "KEY_MOSTRAR_HORA_EN_SLEEP";
    private static final String KEY_ULTIMA_ACTUALIZACION_TIEMPO = "KEY_ULTIMA_ACTUALIZACION_TIEMPO";
    private static final String KEY_TEMA_POSICION = "KEY_TEMA_POSICION";
    private static final String KEY_TIPO_LETRA = "KEY_TIPO_LETRA";
    private static final String KEY_FORMATO_HORA = "KEY_FORMATO_HORA";
    private static final String KEY_FORMATO_FECHA_NUMERICO = "KEY_FORMATO_FECHA_NUMERICO";
    private static final String KEY_IS_FONDO_DINAMICO = "KEY_IS_FONDO_DINAMICO";
    private static final String KEY_MOSTRAR_SOMBRA_HORA = "KEY_MOSTRAR_SOMBRA_HORA";
    private static final String KEY_MOSTRAR_SOMBRA_CLIMA = "KEY_MOSTRAR_SOMBRA_CLIMA";
    private static final String KEY_MOSTRAR_SOMBRA_FECHA_BATERIA = "KEY_MOSTRAR_SOMBRA_FECHA_BATERIA";
    private static final String KEY_MOSTRAR_SOMBRA_REDONDA = "KEY_MOSTRAR_SOMBRA_REDONDA";
    private static final String KEY_MOSTRAR_SOMBRA_SOLO_TEXTO = "KEY_MOSTRAR_SOMBRA_SOLO_TEXTO";
    private static final String KEY_ABREVIAR_FECHA = "KEY_ABREVIAR_FECHA";
    private static final String KEY_FORMATO_FECHA_TEXTO = "KEY_FORMATO_FECHA_TEXTO";
    private static final String KEY_PROVEEDOR_CLIMA = "KEY_PROVEEDOR_CLIMA";
    private static final String KEY_GEOLOCALIZACION_GPS = "KEY_GEOLOCALIZACION_GPS";
    private static final String KEY_INFORMACION_CLIMA = "KEY_INFORMACION_CLIMA";
    private static final String KEY_INFORMACION_FORECAST = "KEY_INFORMACION_FORECAST";
    private static final String KEY_INFORMACION_CLIMA_Y_FORECAST = "KEY_INFORMACION_CLIMA_Y_FORECAST";
    private static final String KEY_BATERIA_MOVIL = "KEY_BATERIA_MOVIL";
    private static final String FICHERO_FONDO = "fondo_reloj.png";

    /**
     * These ints are the values guardarProveedorTiempo persists. Renumbering them changes the
     * meaning of values already saved. Any other int is stored too, since nothing checks the
     * range.
     */
    public final static int OPEN_WEATHER_PROVIDER = 0;
    public final static int YAHOO_WEATHER_PROVIDER = 1;

    /**
     * The context is used only when a getter or setter runs. A null context is accepted by the
     * constructor and fails with NullPointerException on the first call. Because the field is
     * public, later calls use whatever it holds at that moment.
     */
    public Context context = null;
    /**
     * Used only to convert AjustesTarjetas to and from JSON.
     */
    private Gson gson = null;

    /**
     * The context is kept as passed and a new Gson is created per instance. Every method reads and
     * writes the shared file, so separate instances see each other's saved values.
     */
    public Preferencias(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    /**
     * Obten color de texto
     *
     * @return
     */
    public int obtenerColorTexto() {
        // Android caches SharedPreferences instances per file name within the process. Fetching it
        // in every method returns the same instance rather than reopening the file each time.
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // With nothing saved this is Color.WHITE, opaque white. The stored value is the packed
        // ARGB int exactly as passed, alpha included.
        return preferencias.getInt(KEY_COLOR_TEXTO, Color.WHITE);
    }

    /**
     * Guarda color de texto
     *
     * @param color
     */
    public void guardarColorTexto(int color) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_COLOR_TEXTO, color);
        // commit() writes to disk synchronously on the calling thread and returns whether the
        // write succeeded. Every setter here discards that result, so callers get no success flag.
        editor.commit();
    }

    /**
     * Obten intervalo de refresco
     *
     * @return
     */
    public int obtenerIntervaloRefresco() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // Defaults to 60 until an interval is saved. guardarIntervaloRefresco stores any int,
        // including zero and negatives.
        return preferencias.getInt(KEY_INTERVALO_ACTUALIZACION, 60);
    }

    /**
     * Guarda intervalo de refresco
     */
    public void guardarIntervaloRefresco(int intervalo) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_INTERVALO_ACTUALIZACION, intervalo);

        editor.commit();
    }

    /**
     * Obten si se muestra el sombreado sobre la imagen
     *
     * @return
     */
    public boolean obtenerMostrarSombreado() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_SOMBREADO, false);
    }

    /**
     * Guarda mostrar sombreado
     *
     * @param mostrar
     */
    public void guardarMostrarSombreado(boolean mostrar) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_SOMBREADO, mostrar);
        editor.commit();
    }

    /**
     * Prefiere la temperatura en grados centígrados o Fahrenheit
     *
     * @return
     */
    public boolean obtenerIsGradosCentigrados() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_IS_GRADOS_CENTIGRADOS, true);
    }

    /**
     * Guarda prefiere la temperatura en grados centígrados o Fahrenheit
     *
     * @param isGradosCentigrados
     */
    public void guardarIsGradosCentigrados(boolean isGradosCentigrados) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_IS_GRADOS_CENTIGRADOS, isGradosCentigrados);
        editor.commit();
    }

    /**
     * Obtiene el tamaño del nivel de bateria
     *
     * @return
     */
    public int obtenerTamNivelBateria() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getInt(KEY_TAM_NIVEL_BATERIA, VALOR_DEFECTO_TAM_BATERIA);
    }

    /**
     * Guarda el tamaño de bateria
     *
     * @param tam
     */
    public void guardaTamNivelBateria(int tam) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        // Sizes are stored as given, with no range check, so 0 or a negative value comes back
        // unchanged from the matching getter.
        editor.putInt(KEY_TAM_NIVEL_BATERIA, tam);
        editor.commit();
    }

    /**
     * Obtiene el tamaño de la imagen del clima
     *
     * @return
     */
    public int obtenerTamImagenClima() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getInt(KEY_TAM_IMG_CLIMA, VALOR_DEFECTO_TAM_IMG_CLIMA);
    }

    /**
     * Guarda el tamaño de imagen de clima
     *
     * @param tam
     */
    public void guardaTamImagenClima(int tam) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_TAM_IMG_CLIMA, tam);
        editor.commit();
    }

    /**
     * Obtiene el tamaño del número del día de la semana
     *
     * @return
     */
    public int obtenerTamNumeroDia() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getInt(KEY_TAM_NUMERO_DIA, VALOR_DEFECTO_TAM_DIA_NUMERO);
    }

    /**
     * Guarda el tamaño del número del día de la semana
     *
     * @param tam
     */
    public void guardaTamNumeroDia(int tam) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_TAM_NUMERO_DIA, tam);
        editor.commit();
    }

    /**
     * Obtiene el tamaño del día en texto
     *
     * @return
     */
    public int obtenerTamDiaTexto() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getInt(KEY_TAM_DIA_TEXTO, VALOR_DEFECTO_TAM_DIA_TEXTO);
    }

    /**
     * Guarda el tamaño del dia en texto
     *
     * @param tam
     */
    public void guardaTamDiaTexto(int tam) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_TAM_DIA_TEXTO, tam);
        editor.commit();
    }

    /**
     * Obtiene el tamaño de la temperatura
     *
     * @return
     */
    public int obtenerTamTemperatura() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getInt(KEY_TAM_TEMPERATURA, VALOR_DEFECTO_TAM_TEMPERATURA);
    }

    /**
     * Guarda tamaño de la temperatura
     *
     * @param tam
     */
    public void guardaTamTemperatura(int tam) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_TAM_TEMPERATURA, tam);
        editor.commit();
    }

    /**
     * Obtiene el tamaño de la hora
     *
     * @return
     */
    public int obtenerTamHora() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getInt(KEY_TAM_HORA, VALOR_DEFECTO_TAM_HORA);
    }

    /**
     * Guarda tamaño de la hora
     *
     * @param tam
     */
    public void guardaTamHora(int tam) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_TAM_HORA, tam);
        editor.commit();
    }

    /**
     * Mostrar icono de bateria por nivel
     *
     * @return
     */
    public boolean obtenerMostrarIconoBateriaReloj() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_ICONO_BATERIA_RELOJ, true);
    }

    /**
     * Guarda si se muestra el icono de bateria por nivel
     *
     * @param mostrar
     */
    public void guardarMostrarIconoBateriaReloj(boolean mostrar) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_ICONO_BATERIA_RELOJ, mostrar);
        editor.commit();
    }

    /**
     * Mostrar Informacion del clima en el estado sleep
     *
     * @return
     */
    public boolean obtenerMostrarClimaEnSleep() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_CLIMA_SLEEP, false);
    }

    /**
     * Mostrar Informacion del clima en el estado sleep
     *
     * @param mostrar
     */
    public void guardarMostrarClimaEnSleep(boolean mostrar) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_CLIMA_SLEEP, mostrar);
        editor.commit();
    }

    /**
     * Mostrar Informacion del clima en el estado sleep en color
     *
     * @return
     */
    public boolean obtenerMostrarClimaEnColorEnSleep() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_CLIMA_EN_COLOR_EN_SLEEP, false);
    }

    /**
     * Mostrar Informacion del clima en el estado sleep en color
     *
     * @param mostrar
     */
    public void guardarMostrarClimaEnColorEnSleep(boolean mostrar) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_CLIMA_EN_COLOR_EN_SLEEP, mostrar);
        editor.commit();
    }

    /**
     * Mostrar Informacion de la bateria en el estado sleep
     *
     * @return
     */
    public boolean obtenerMostrarBateriaEnSleep() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_BATERIA_EN_SLEEP, true);
    }

    /**
     * Mostrar Informacion de la bateria en el estado sleep
     *
     * @param mostrar
     */
    public void guardarMostrarBateriaEnSleep(boolean mostrar) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_BATERIA_EN_SLEEP, mostrar);
        editor.commit();
    }

    /**
     * Mostrar Informacion de la fecha en el estado sleep
     *
     * @return
     */
    public boolean obtenerMostrarFechaEnSleep() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_FECHA_EN_SLEEP, false);
    }

    /**
     * Mostrar Informacion de la fecha en el estado sleep
     *
     * @param mostrar
     */
    public void guardarMostrarFechaEnSleep(boolean mostrar) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_FECHA_EN_SLEEP, mostrar);
        editor.commit();
    }

    /**
     * Mostrar Informacion de la hora en el estado sleep
     *
     * @return
     */
    public boolean obtenerMostrarHoraEnSleep() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // Time and battery default to shown in sleep state, while weather, colored weather and
        // date default to hidden.
        return preferencias.getBoolean(KEY_MOSTRAR_HORA_EN_SLEEP, true);
    }

    /**
     * Mostrar Informacion de la hora en el estado sleep
     *
     * @param mostrar
     */
    public void guardarMostrarHoraEnSleep(boolean mostrar) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_HORA_EN_SLEEP, mostrar);
        editor.commit();
    }

    /**
     * Localización automática (SI) o manual (NO)
     *
     * @return
     */
    public boolean obtenerLocalizacionAutomatica() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // Automatic location is the default. obtenerLocalizacionManual returns "" until a city is
        // saved.
        return preferencias.getBoolean(KEY_LOCALIZACION_ISAUTOMATICA, true);
    }

    /**
     * Localización automática (SI) o manual (NO)
     *
     * @param isAutomatica
     */
    public void guardarLocalizacionAutomatica(boolean isAutomatica) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_LOCALIZACION_ISAUTOMATICA, isAutomatica);
        editor.commit();
    }

    /**
     * Obtiene la localización manual
     *
     * @return
     */
    public String obtenerLocalizacionManual() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getString(KEY_LOCALIZACION_MANUAL, "");
    }

    /**
     * Guarda la localización manual
     *
     * @param ciudad
     */
    public void guardarLocalizacionManual(String ciudad) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        // Passing null to putString is the same as removing the key, so the next read returns the
        // "" default again.
        editor.putString(KEY_LOCALIZACION_MANUAL, ciudad);
        editor.commit();
    }

    /**
     * Obtiene el tema seleccionado para los iconos
     *
     * @return
     */
    public String obtenerTemaIconos() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getString(KEY_TEMA_ICONOS, "_");
    }

    /**
     * Guarda el tema seleccionado
     *
     * @param tema
     */
    public void guardarTemaIconos(String tema) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putString(KEY_TEMA_ICONOS, tema);
        editor.commit();
    }

    /**
     * Obtiene el formato en el que se mostrara la hora
     *
     * @return
     */
    public String obtenerFormatoHora() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // In SimpleDateFormat letters, "H:mm" is 24-hour time with no leading zero on the hour,
        // such as 9:05 or 21:30.
        return preferencias.getString(KEY_FORMATO_HORA, "H:mm");
    }

    /**
     * Guarda el formato en el que se mostrara la hora
     *
     * @param formato
     */
    public void guardarFormatoHora(String formato) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        // A null formato removes the key, and obtenerFormatoHora goes back to "H:mm".
        editor.putString(KEY_FORMATO_HORA, formato);
        editor.commit();
    }


    /**
     * Obten tema de reloj
     *
     * @return
     */
    public int obtenerPosicionReloj() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // The default is 1, not 0, so whatever maps this int must treat 1 as the starting choice.
        return preferencias.getInt(KEY_TEMA_POSICION, 1);
    }

    /**
     * Guarda tema de reloj
     *
     * @param tema
     */
    public void guardarPosicionReloj(int tema) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_TEMA_POSICION, tema);
        editor.commit();
    }

    /**
     * Obten tipo de letra
     *
     * @return
     */
    public int obtenerTipoLetra() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // As with the clock position, the default is 1 rather than 0.
        return preferencias.getInt(KEY_TIPO_LETRA, 1);
    }

    /**
     * Guarda tipo de letra
     *
     * @param tipoLetra
     */
    public void guardarTipoLetra(int tipoLetra) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_TIPO_LETRA, tipoLetra);
        editor.commit();
    }

    /**
     * Obten fondo dinamico
     *
     * @return
     */
    public boolean obtenerFondoDinamico() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_IS_FONDO_DINAMICO, false);
    }

    /**
     * Guarda fondo dinamico
     *
     * @param fondoDinamico
     */
    public void guardarFondoDinamico(boolean fondoDinamico) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_IS_FONDO_DINAMICO, fondoDinamico);
        editor.commit();
    }

    /**
     * Obten sombra de hora
     *
     * @return
     */
    public boolean obtenerSombraHora() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_SOMBRA_HORA, false);
    }

    /**
     * Guarda sombra hora (mostrar o no)
     *
     * @param mostrarSombra mostrar sombra?
     */
    public void guardarSombraHora(boolean mostrarSombra) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_SOMBRA_HORA, mostrarSombra);
        editor.commit();
    }

    /**
     * Obten sombra de clima
     *
     * @return
     */
    public boolean obtenerSombraClima() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_SOMBRA_CLIMA, false);
    }

    /**
     * Guarda sombra clima (mostrar o no)
     *
     * @param mostrarSombra mostrar sombra?
     */
    public void guardarSombraClima(boolean mostrarSombra) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_SOMBRA_CLIMA, mostrarSombra);
        editor.commit();
    }

    /**
     * Obten sombra de fecha y bateria
     *
     * @return
     */
    public boolean obtenerSombraFechaBateria() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_SOMBRA_FECHA_BATERIA, false);
    }

    /**
     * Guarda sombra fecha y bateria (mostrar o no)
     *
     * @param mostrarSombra mostrar sombra?
     */
    public void guardarSombraFechaBateria(boolean mostrarSombra) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_SOMBRA_FECHA_BATERIA, mostrarSombra);
        editor.commit();
    }

    /**
     * Obtener redondez de sombra
     *
     * @return
     */
    public boolean obtenerSombraRedonda() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_SOMBRA_REDONDA, false);
    }

    /**
     * Guarda sombra redonda
     *
     * @param isRedonda es redonda?
     */
    public void guardarSombraRedonda(boolean isRedonda) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_SOMBRA_REDONDA, isRedonda);
        editor.commit();
    }

    /**
     * Obtener solo sombra a los textos
     *
     * @return
     */
    public boolean obtenerSombraSoloTexto() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_SOMBRA_SOLO_TEXTO, false);
    }

    /**
     * Guarda solo sombra a los textos
     *
     * @param isSoloTexto sombra solo en los textos?
     */
    public void guardarSombraSoloTexto(boolean isSoloTexto) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_SOMBRA_SOLO_TEXTO, isSoloTexto);
        editor.commit();
    }

    /**
     * Obtener abreviar fecha
     *
     * @return
     */
    public boolean obtenerAbreviarFecha() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_ABREVIAR_FECHA, false);
    }

    /**
     * Guarda abreviar fecha
     *
     * @param abreviar
     */
    public void guardarAbreviarFecha(boolean abreviar) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_ABREVIAR_FECHA, abreviar);
        editor.commit();
    }

    /**
     * Obtiene formato del texto
     *
     * @return
     */
    public boolean obtenerFormatoFechaTexto() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_FORMATO_FECHA_TEXTO, true);
    }

    /**
     * Guarda formato fecha texto
     *
     * @param isFormatoTexto
     */
    public void guardarFormatoFechaTexto(boolean isFormatoTexto) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_FORMATO_FECHA_TEXTO, isFormatoTexto);
        editor.commit();
    }

    /**
     * Obten formato de la fecha mostrada en numero
     *
     * @return
     */
    public String obtenerFormatoFechaNumerico() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getString(KEY_FORMATO_FECHA_NUMERICO, VALOR_DEFECTO_FORMATO_FECHA);
    }

    /**
     * Guarda el formato de la fecha mostrada en numero
     *
     * @param formato
     */
    public void guardarFormatoFechaNumerico(String formato) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putString(KEY_FORMATO_FECHA_NUMERICO, formato);
        editor.commit();
    }

    /**
     * Obten si mostrar forecast o clima o solo geolocalizacion
     *
     * @return
     */
    public int obtenerMostrarForecastClima() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // Defaults to 0 until a choice is saved. Any int passed to the setter is stored as is.
        return preferencias.getInt(KEY_MOSTRAR_FORECAST_CLIMA, 0);
    }


    /**
     * Guarda si mostrar forecast o clima o solo geolocalizacion
     *
     * @param tipo
     */
    public void guardarMostrarForecastClima(int tipo) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_MOSTRAR_FORECAST_CLIMA, tipo);
        editor.commit();
    }

    /**
     * Obten proveedor de tiempo
     *
     * @return
     */
    public int obtenerProveedorTiempo() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // OPEN_WEATHER_PROVIDER is returned until a provider is saved.
        return preferencias.getInt(KEY_PROVEEDOR_CLIMA, OPEN_WEATHER_PROVIDER);
    }

    /**
     * Guarda el proveedor de tiempo
     *
     * @param proveedor
     */
    public void guardarProveedorTiempo(int proveedor) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_PROVEEDOR_CLIMA, proveedor);
        editor.commit();
    }

    /**
     * Obten tipo de geolocalizacion (gps o wifi)
     *
     * @return porGPS?
     */
    public boolean obtenerTipoGeoLocalizacionPorGPS() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // GPS is the default until the setter stores false.
        return preferencias.getBoolean(KEY_GEOLOCALIZACION_GPS, true);
    }


    /**
     * Guarda el el tipo de geolocalizacion (gps o wifi)
     *
     * @param porGPS
     */
    public void guardarTipoGeoLocalizacionPorGPS(boolean porGPS) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_GEOLOCALIZACION_GPS, porGPS);
        editor.commit();
    }

    /**
     * Obtener los ajustes de las tarjetas
     *
     * @return
     */
    public AjustesTarjetas obtenerAjustesTarjetas() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        String jsonTarjetas = preferencias.getString(KEY_AJUSTES_TARJETA, "");

        // When Constantes.isStringEmpty accepts the stored text, parsing is skipped and the caller
        // gets a freshly constructed AjustesTarjetas.
        if (Constantes.isStringEmpty(jsonTarjetas))
            return new AjustesTarjetas();

        // If the stored text is not valid JSON for AjustesTarjetas, Gson throws
        // JsonSyntaxException. Nothing here catches it, so it reaches the caller.
        return gson.fromJson(jsonTarjetas, AjustesTarjetas.class);
    }

    /**
     * Guarda los ajustes de las tarjetas
     *
     * @param ajustesTarjetas
     */
    public void guardarAjustesTarjetas(AjustesTarjetas ajustesTarjetas) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        // The whole AjustesTarjetas object is serialized into one JSON string under a single key,
        // replacing whatever was stored before. By default Gson maps fields by name, so renaming a
        // field of AjustesTarjetas leaves that part of earlier saved JSON unread.
        editor.putString(KEY_AJUSTES_TARJETA, gson.toJson(ajustesTarjetas));
        editor.commit();
    }

    /**
     * Mostrar max y min
     *
     * @return
     */
    public boolean obtenerMostrarMaxMin() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getBoolean(KEY_MOSTRAR_MAXMIN, false);
    }

    /**
     * Mostrar max y min
     *
     * @param mostrar
     */
    public void guardarMostrarMaxMin(boolean mostrar) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putBoolean(KEY_MOSTRAR_MAXMIN, mostrar);
        editor.commit();
    }

    /**
     * Incrementa en uno el numero de minutos desde la última actualización del clima
     */
    public void guardarMinutosSinActualizar() {
        // The increment reads the current count through obtenerMinutosSinActualizar, then writes
        // it with a separate editor. An absent key counts as 0, so the first call stores 1, and a
        // stored 4 becomes 5.
        int sinActualizar = obtenerMinutosSinActualizar();

        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        // This is plain int arithmetic, so at Integer.MAX_VALUE the next increment wraps to
        // Integer.MIN_VALUE.
        editor.putInt(KEY_MINUTOS_SIN_ACTUALIZAR, sinActualizar + 1);
        editor.commit();
    }

    /**
     * Reinicia los minutos sin actualizar a 0
     */
    public void reiniciarMinutosSinActualizar() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        // This writes 0, the same value obtenerMinutosSinActualizar returns for an absent key, so
        // a reset count and one never counted look identical.
        editor.putInt(KEY_MINUTOS_SIN_ACTUALIZAR, 0);
        editor.commit();
    }

    /**
     * Obten minutos sin actualizar la información del clima
     *
     * @return
     */
    public int obtenerMinutosSinActualizar() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getInt(KEY_MINUTOS_SIN_ACTUALIZAR, 0);
    }


    /**
     * Obtiene el tamaño de la imagen de forecast
     *
     * @return
     */
    public int obtenerTamImagenForecast() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getInt(KEY_TAM_IMG_FORECAST, VALOR_DEFECTO_TAM_IMG_FORECAST);
    }

    /**
     * Guarda el tamaño de imagen de forecast
     *
     * @param tam
     */
    public void guardaTamImagenForecast(int tam) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_TAM_IMG_FORECAST, tam);
        editor.commit();
    }

    /**
     * Obtiene el tamaño del texto de forecast
     *
     * @return
     */
    public int obtenerTamTextoForecast() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getInt(KEY_TAM_TEXTO_FORECAST, VALOR_DEFECTO_TAM_TEXTO_FORECAST);
    }

    /**
     * Guarda el tamaño del texto de forecast
     *
     * @param tam
     */
    public void guardaTamTextoForecast(int tam) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putInt(KEY_TAM_TEXTO_FORECAST, tam);
        editor.commit();
    }


    /**
     * Obten la última fecha de actualización de la información del tiempo
     *
     * @return
     */
    public String obtenerUltimaActualizacionTiempo() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        // Returns "" when nothing was ever saved. Otherwise it returns the text written by
        // guardarUltimaActualizacionTiempo in the pattern "dd/MM/yyyy HH:mm:ss".
        return preferencias.getString(KEY_ULTIMA_ACTUALIZACION_TIEMPO, "");
    }

    /**
     * Guarda la última actualización del clima con la fecha del día
     */
    public void guardarUltimaActualizacionTiempo() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        // The timestamp is saved as text, not as milliseconds. It uses 24-hour time and the
        // device's default locale and default time zone at the moment of saving. A reader must
        // parse it with this same pattern, and a time-zone change after saving is not reflected in
        // the text.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        // new Date() captures the moment of this call, not the time the weather data was produced.
        editor.putString(KEY_ULTIMA_ACTUALIZACION_TIEMPO, dateFormatter.format(new Date()));
        editor.commit();
    }

    /**
     * Guarda si mostrar el forecast (true) o el clima actual (false)
     *
     * @param mostrarForecast
     */
    public void guardarMostrarForecastClima(boolean mostrarForecast) {
        guardarMostrarForecastClima(mostrarForecast ? 1 : 0);
    }

    /**
     * Guarda si mostrar el clima actual y el forecast a la vez
     *
     * @param mostrarAmbos
     */
    public void guardarMostrarForecastYClima(boolean mostrarAmbos) {
        guardarMostrarForecastClima(mostrarAmbos ? 2 : 0);
    }

    /**
     * Obten si se muestran el clima actual y el forecast a la vez
     *
     * @return
     */
    public boolean obtenerMostrarForecastYClima() {
        return obtenerMostrarForecastClima() == 2;
    }

    public InformacionClima obtenerInformacionClimaActual() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return gson.fromJson(preferencias.getString(KEY_INFORMACION_CLIMA, null), InformacionClima.class);
    }

    public void guardarInformacionClimaActual(InformacionClima informacionClima) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putString(KEY_INFORMACION_CLIMA, gson.toJson(informacionClima));
        editor.commit();
    }

    public InformacionForecastClima obtenerInformacionForecast() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return gson.fromJson(preferencias.getString(KEY_INFORMACION_FORECAST, null), InformacionForecastClima.class);
    }

    public void guardarInformacionForecast(InformacionForecastClima informacionForecast) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putString(KEY_INFORMACION_FORECAST, gson.toJson(informacionForecast));
        editor.commit();
    }

    public InformacionClimaYForecast obtenerInformacionClimaYForecast() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return gson.fromJson(preferencias.getString(KEY_INFORMACION_CLIMA_Y_FORECAST, null), InformacionClimaYForecast.class);
    }

    public void guardarInformacionClimaYForecast(InformacionClimaYForecast informacion) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putString(KEY_INFORMACION_CLIMA_Y_FORECAST, gson.toJson(informacion));
        editor.commit();
    }

    /**
     * Obten el nivel de bateria del movil recibido en los ajustes
     *
     * @return
     */
    public String obtenerBateriaMovil() {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        return preferencias.getString(KEY_BATERIA_MOVIL, "");
    }

    public void guardarBateriaMovil(String bateria) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();

        editor.putString(KEY_BATERIA_MOVIL, bateria);
        editor.commit();
    }

    /**
     * Obten la imagen de fondo guardada, null si no hay ninguna
     *
     * @return
     */
    public Bitmap obtenerBitmapFondo() {
        File fichero = new File(context.getFilesDir(), FICHERO_FONDO);
        return fichero.exists() ? BitmapFactory.decodeFile(fichero.getAbsolutePath()) : null;
    }

    public void guardarBitmapFondo(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FICHERO_FONDO))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ex) {
        }
    }

}
