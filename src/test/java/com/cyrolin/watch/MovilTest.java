/*
 * Checks MainActivity on the phone side: the tabs and toolbar after launch, the services it
 * starts, the location dialog, manual refresh, and buying PRO through the FacturacionSinPago
 * binder. Each test gets a reset environment from Entorno.preparar and opens the activity with
 * abrir. Started services are run with Entorno.ejecutarServicios before assertions that depend on
 * them.
 */
package com.cyrolin.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.vending.billing.FacturacionSinPago;
import com.cyrolin.watch.data.Constantes;
import com.cyrolin.watch.data.Preferencias;
import com.cyrolin.watch.services.BatteryService;
import com.cyrolin.watch.services.UpdateWeatherService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity: arranque, refresco y compra de la versión PRO.
 */
@RunWith(RobolectricTestRunner.class)
public class MovilTest {
    private Application app;
    private FacturacionSinPago facturacion;

    /**
     * Runs before every test, so billing is bound afresh and no registered purchase carries over.
     */
    @Before
    public void preparar() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Entorno.preparar(app);
        facturacion = Entorno.facturacion(app);
    }

    private MainActivity abrir() {
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the launch posted to the main looper, so its effects are in place before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
        return actividad;
    }

    private static boolean tieneMenuPro(MainActivity actividad) {
        // The item is present while PRO is not owned and gone once it is; the purchase test clicks
        // it to start buying.
        return ((Toolbar) actividad.findViewById(R.id.toolbar)).getMenu().findItem(1111) != null;
    }

    @Test
    public void arrancaConPestanasBateriaTiempoYUltimaActualizacion() throws Exception {
        // Stored before launch so the toolbar subtitle has a time to show.
        new Preferencias(app).guardarUltimaActualizacionTiempo();
        MainActivity actividad = abrir();

        // Child 0 of sliding_tabs holds the three tab views. Clicking tab index 2 must select it
        // and move the pager to page 2.
        ViewGroup tiras = (ViewGroup) ((ViewGroup) actividad.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(3, tiras.getChildCount());
        assertEquals("Tiempo", ((TextView) tiras.getChildAt(1)).getText().toString());
        tiras.getChildAt(2).performClick();
        assertEquals(2, ((android.support.v4.view.ViewPager) actividad.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(tiras.getChildAt(2).isSelected());

        assertEquals(new Preferencias(app).obtenerUltimaActualizacionTiempo(),
                ((Toolbar) actividad.findViewById(R.id.toolbar)).getSubtitle().toString());
        // Services run only now, so the list shows what the launch itself started.
        Entorno.ejecutarServicios(app);
        assertTrue(Entorno.serviciosIniciados.contains(BatteryService.class));
        assertTrue(Entorno.serviciosIniciados.contains(UpdateWeatherService.class));
        assertFalse("sin compra no hay PRO", Constantes.TIENE_VERSION_PRO);
        assertTrue(tieneMenuPro(actividad));
    }

    @Test
    public void conLaUbicacionApagadaOfreceActivarla() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the activity offers the location settings dialog instead of a
        // weather update.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity actividad = abrir();

        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_titulo_ubicacion_desactivada), shadowOf(dialogo).getTitle().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the system location settings, and no weather update starts
        // without a location.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(actividad).getNextStartedActivity().getAction());
        Entorno.ejecutarServicios(app);
        assertFalse(Entorno.serviciosIniciados.contains(UpdateWeatherService.class));
    }

    @Test
    public void refrescarIniciaLaActualizacionYMuestraSuHora() throws Exception {
        // A manual city lets the refresh run without a location fix.
        new Preferencias(app).guardarLocalizacionAutomatica(false);
        new Preferencias(app).guardarLocalizacionManual("Madrid");
        MainActivity actividad = abrir();
        Entorno.ejecutarServicios(app);
        // Clearing after the launch's own services means only the refresh's start is counted
        // below.
        Entorno.serviciosIniciados.clear();

        actividad.findViewById(R.id.btnRefrescar).performClick();

        assertEquals(app.getString(R.string.msj_actualizando_tiempo), ShadowToast.getTextOfLatestToast());
        // A running animation on the button marks the refresh as in progress.
        assertNotNull(actividad.findViewById(R.id.btnRefrescar).getAnimation());
        Entorno.ejecutarServicios(app);
        assertTrue(Entorno.serviciosIniciados.contains(UpdateWeatherService.class));
        // After the update service has run, another click leaves the subtitle equal to the stored
        // update time.
        actividad.findViewById(R.id.btnRefrescar).performClick();
        assertEquals(new Preferencias(app).obtenerUltimaActualizacionTiempo(),
                ((Toolbar) actividad.findViewById(R.id.toolbar)).getSubtitle().toString());
    }

    @Test
    public void comprarProPideLaCompraYDesbloqueaAlConfirmarla() throws Exception {
        MainActivity actividad = abrir();
        RadioButton fondoDinamico = (RadioButton) actividad.findViewById(R.id.rbFondoDinamico);
        // Without PRO, the dynamic background option is disabled.
        assertFalse(fondoDinamico.isEnabled());

        shadowOf(actividad).clickMenuItem(1111);
        // Clicking the item hands a purchase IntentSender to the activity's caller, but PRO stays
        // off until a purchase is confirmed.
        assertNotNull("la tienda recibe la petición de compra", shadowOf(actividad).getLastIntentSenderRequest());
        assertFalse(Constantes.TIENE_VERSION_PRO);

        // La tienda no completa nada; la prueba registra ella misma la compra
        facturacion.registrarCompra("bww_version_pro");
        // The result data names the same product the billing binder now holds. After it, the
        // thanks toast, the flag, the enabled option and the missing menu item are all checked.
        actividad.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"bww_version_pro\"}"));
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gracias"));
        assertTrue(Constantes.TIENE_VERSION_PRO);
        assertTrue(fondoDinamico.isEnabled());
        assertFalse(tieneMenuPro(actividad));
    }

    @Test
    public void unaCompraYaHechaDaProAlArrancar() throws Exception {
        // A purchase of another product must not grant PRO; only bww_version_pro does.
        facturacion.registrarCompra("otro_producto");
        abrir();
        assertFalse(Constantes.TIENE_VERSION_PRO);

        facturacion.registrarCompra("bww_version_pro");
        // A second launch reads the purchases again and now finds the PRO product.
        MainActivity actividad = abrir();
        assertTrue(Constantes.TIENE_VERSION_PRO);
        assertFalse(tieneMenuPro(actividad));
    }
}
