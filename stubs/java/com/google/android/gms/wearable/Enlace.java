// Part of the stand-in for the Play services Wear data layer, written for this project's build and
// tests; it is not the library's code. It plays the paired device: what one side sends is handed to
// the app's own WearableListenerServices, as the other side's Play services would do.
package com.google.android.gms.wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

/**
 * Delivery to the app's WearableListenerServices.
 *
 * Every service the manifest declares with the intent-filter action BIND_LISTENER gets an
 * explicit Intent through Context.startService, carrying the message or data item in extras;
 * WearableListenerService.onStartCommand reads them back.
 */
final class Enlace {

    /** The one connected node: the paired side. */
    static final String ID_NODO_EMPAREJADO = "nodo-emparejado";

    static final String ACCION_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

    static final String EXTRA_TIPO = "com.google.android.gms.wearable.extra.TIPO";
    static final String EXTRA_RUTA = "com.google.android.gms.wearable.extra.RUTA";
    static final String EXTRA_DATOS = "com.google.android.gms.wearable.extra.DATOS";
    static final String EXTRA_NODO_ORIGEN = "com.google.android.gms.wearable.extra.NODO_ORIGEN";
    static final String EXTRA_MAPA = "com.google.android.gms.wearable.extra.MAPA";

    static final String TIPO_MENSAJE = "mensaje";
    static final String TIPO_DATOS = "datos";

    /** Status codes of the stand-in. */
    static final int OK = 0;
    static final int ERROR_NO_CONECTADO = 8;
    static final int ERROR_NODO_NO_CONECTADO = 4000;

    private Enlace() {
    }

    /** Sends one copy of the extras to each listener service of the app. */
    static synchronized void entregarAServicios(Context contexto, Intent extras) {
        Intent consulta = new Intent(ACCION_LISTENER).setPackage(contexto.getPackageName());
        List<ResolveInfo> servicios = contexto.getPackageManager().queryIntentServices(consulta, 0);
        if (servicios == null) {
            return;
        }
        for (ResolveInfo info : servicios) {
            ServiceInfo servicio = info.serviceInfo;
            if (servicio == null) {
                continue;
            }
            Intent intent = new Intent(ACCION_LISTENER);
            intent.setComponent(new ComponentName(servicio.packageName, servicio.name));
            intent.putExtras(extras);
            contexto.startService(intent);
        }
    }
}
