// Stand-in for the Play Store's billing service object (what the Play Store hands the app when it
// binds "com.android.vending.billing.InAppBillingService.BIND"), written for this project's tests;
// it is not the Play Store's code. Nothing can be paid through it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A billing service that answers as for a user who has bought nothing.
 *
 * getPurchases answers RESPONSE_CODE 0 with the purchases recorded by registrarCompra (none at
 * first) for type "inapp", and empty lists for any other type; INAPP_CONTINUATION_TOKEN is null.
 * getBuyIntent answers RESPONSE_CODE 0 and a BUY_INTENT whose intent no activity answers, so no
 * purchase is ever completed through it. Only a test calling registrarCompra records a purchase.
 */
public class FacturacionSinPago extends IInAppBillingService.Stub {

    /** Action of the buy intent; nothing answers it. */
    public static final String ACCION_COMPRA_SIN_PAGO = "com.android.vending.billing.COMPRA_SIN_PAGO";

    private final Context contexto;
    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> datosCompras = new ArrayList<>();

    public FacturacionSinPago(Context context) {
        Context aplicacion = context.getApplicationContext();
        this.contexto = aplicacion != null ? aplicacion : context;
    }

    /** Test side: records that the user owns the product sku, with purchase data {"productId":sku}. */
    public synchronized void registrarCompra(String sku) {
        if (sku == null) {
            throw new IllegalArgumentException("sku is required");
        }
        skus.add(sku);
        datosCompras.add("{\"productId\":" + JSONObject.quote(sku) + "}");
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        // No INAPP_PURCHASE_SIGNATURE_LIST is put in the answer, unlike the Play Store, which
        // returns a signature for each purchase, so code reading it gets null. apiVersion,
        // packageName and continuationToken are ignored.
        boolean inapp = "inapp".equals(type);
        Bundle respuesta = new Bundle();
        respuesta.putInt("RESPONSE_CODE", 0);
        respuesta.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                inapp ? new ArrayList<>(skus) : new ArrayList<String>());
        respuesta.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                inapp ? new ArrayList<>(datosCompras) : new ArrayList<String>());
        respuesta.putString("INAPP_CONTINUATION_TOKEN", null);
        return respuesta;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Intent intent = new Intent(ACCION_COMPRA_SIN_PAGO);
        intent.setPackage(contexto.getPackageName());
        intent.putExtra("sku", sku);
        PendingIntent compra = PendingIntent.getActivity(contexto, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        Bundle respuesta = new Bundle();
        respuesta.putInt("RESPONSE_CODE", 0);
        respuesta.putParcelable("BUY_INTENT", compra);
        return respuesta;
    }
}
