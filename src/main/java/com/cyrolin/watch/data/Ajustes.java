/*
 * Builds one snapshot of the user settings by reading each value from Preferencias into a weather
 * group, a general display group and a card group. It also records the phone's current battery
 * reading. Nothing is written back; changing a preference needs a new Ajustes.
 */
package com.cyrolin.watch.data;

public class Ajustes {
    /**
     * Starts as an empty string, so an Ajustes made without preferences still holds a non-null
     * battery value.
     */
    public String bateriaMovil = "";

    public AjustesClima ajustesClima;
    public AjustesGenerales ajustesGenerales;

    public AjustesTarjetas ajustesTarjetas;

    /**
     * Leaves ajustesClima, ajustesGenerales and ajustesTarjetas null, so callers must fill them
     * before reading.
     */
    public Ajustes(){

    }

    /**
     * preferencias must not be null, and its context is used for the battery reading before any
     * setting is read.
     */
    public Ajustes(Preferencias preferencias) {

        bateriaMovil = Constantes.obtenerBateriaActual(preferencias.context);

        // Only these two groups are created here; every one of their fields is then set one by one
        // from the matching getter.
        ajustesClima = new AjustesClima();
        ajustesGenerales = new AjustesGenerales();

        ajustesClima.tiempoRefresco = preferencias.obtenerIntervaloRefresco();
        ajustesClima.isGradosCentigrados = preferencias.obtenerIsGradosCentigrados();
        ajustesClima.proveedor = preferencias.obtenerProveedorTiempo();
        ajustesClima.informacionMostrar = preferencias.obtenerMostrarForecastClima();
        ajustesClima.isLocalizacionAutomatica = preferencias.obtenerLocalizacionAutomatica();
        ajustesClima.isLocalizacionPorGPS = preferencias.obtenerTipoGeoLocalizacionPorGPS();
        ajustesClima.ciudad = preferencias.obtenerLocalizacionManual();
        ajustesClima.temaIconos = preferencias.obtenerTemaIconos();
        ajustesClima.mostrarMaxMin = preferencias.obtenerMostrarMaxMin();

        ajustesGenerales.color = preferencias.obtenerColorTexto();
        ajustesGenerales.tipoLetra = preferencias.obtenerTipoLetra();
        ajustesGenerales.tamTextoHora = preferencias.obtenerTamHora();
        ajustesGenerales.tamTextoTemperatura = preferencias.obtenerTamTemperatura();
        ajustesGenerales.tamTextoDiaSemana = preferencias.obtenerTamDiaTexto();
        ajustesGenerales.tamTextoDiaNumerico = preferencias.obtenerTamNumeroDia();
        ajustesGenerales.tamTextoNivelBateria = preferencias.obtenerTamNivelBateria();
        ajustesGenerales.tamTextoImagenClima = preferencias.obtenerTamImagenClima();
        ajustesGenerales.isSombreado = preferencias.obtenerMostrarSombreado();
        ajustesGenerales.sombraHora = preferencias.obtenerSombraHora();
        ajustesGenerales.sombraClima = preferencias.obtenerSombraClima();
        ajustesGenerales.sombraFechaBateria = preferencias.obtenerSombraFechaBateria();

        ajustesGenerales.isSombraRedonda = preferencias.obtenerSombraRedonda();
        ajustesGenerales.isSombraSoloTexto = preferencias.obtenerSombraSoloTexto();

        ajustesGenerales.mostrarIconoBateria = preferencias.obtenerMostrarIconoBateriaReloj();
        ajustesGenerales.isFormatoFechaTexto = preferencias.obtenerFormatoFechaTexto();
        ajustesGenerales.mostrarFechaAbreviada = preferencias.obtenerAbreviarFecha();

        ajustesGenerales.formatoFechaNumerico = preferencias.obtenerFormatoFechaNumerico();
        ajustesGenerales.formatoHora = preferencias.obtenerFormatoHora();

        // Time, date, battery and weather each have their own sleep flag, so any mix can stay
        // visible while asleep; showing weather in colour there is a further separate flag.
        ajustesGenerales.mostrarHoraEnSleep = preferencias.obtenerMostrarHoraEnSleep();
        ajustesGenerales.mostrarFechaEnSleep = preferencias.obtenerMostrarFechaEnSleep();
        ajustesGenerales.mostrarBateriaEnSleep = preferencias.obtenerMostrarBateriaEnSleep();
        ajustesGenerales.mostrarClimaEnSleep = preferencias.obtenerMostrarClimaEnSleep();

        ajustesGenerales.mostrarClimaEnColorEnSleep = preferencias.obtenerMostrarClimaEnColorEnSleep();

        ajustesGenerales.posicionReloj = preferencias.obtenerPosicionReloj();
        ajustesGenerales.mostrarFondoDinamico = preferencias.obtenerFondoDinamico();

        ajustesGenerales.tamImagenForecast = preferencias.obtenerTamImagenForecast();
        ajustesGenerales.tamTextoForecast = preferencias.obtenerTamTextoForecast();

        // The card settings come back as a ready object and are stored as returned, not copied
        // field by field.
        ajustesTarjetas = preferencias.obtenerAjustesTarjetas();
    }
}
