/*
 * Hosts the phone-side settings screen for a watch face: a three-tab pager of settings fragments,
 * a refresh button that starts the weather update service, and the links to the watch and to
 * in-app billing. onCreate binds the billing service and builds a Wearable GoogleApiClient;
 * onStart connects that client and each successful connection starts a weather update, while
 * onStop disconnects it. When billing binds, owned purchases are checked, and a PRO purchase sets
 * the shared Constantes.TIENE_VERSION_PRO flag, rebuilds the menu and reloads the registered
 * settings fragment. Settings go to every connected watch node as JSON messages, and chosen
 * background images go as a data asset.
 */
package com.cyrolin.watch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.cyrolin.watch.data.Ajustes;
import com.cyrolin.watch.data.Constantes;
import com.cyrolin.watch.data.Preferencias;
import com.cyrolin.watch.data.RandomString;
import com.cyrolin.watch.fragments.AjustesFragment;
import com.cyrolin.watch.fragments.AjustesTarjetasFragment;
import com.cyrolin.watch.fragments.AjustesTiempoFragment;
import com.cyrolin.watch.services.BatteryService;
import com.cyrolin.watch.services.UpdateWeatherService;
import com.cyrolin.watch.views.SlidingTabLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
    /**
     * Static and rebuilt in every onCreate; the pager adapter reads its length as the page count
     * and its entries as tab titles, so it must be filled before configurarViewPager runs.
     */
    public static String[] TABS;
    private GoogleApiClient googleClient;
    private ImageButton btnRefrescar;
    private Animation animacionRotate;
    /**
     * Set by the settings fragment through setFragmentAjustes; while it is null, PRO activation
     * only refreshes the menu.
     */
    private AjustesFragment fragmentAjustes;

    //region INAPP MANAGER
    IInAppBillingService mServiceInAppBilling;
    //endregion

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;

    /**
     * Menu item id for the buy-PRO action, added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int ID_MENU_AC_PRO = 1111;

    //region CICLO DE VIDA
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Cargamos el ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Obtenemos el titulo de los tabs
        TABS = new String[]{getString(R.string.tab_ajustes), getString(R.string.tiempo), getString(R.string.tab_ajustes_tarjeta)};

        // Obtenemos el boton de actualizacion y la animacion
        btnRefrescar = (ImageButton) findViewById(R.id.btnRefrescar);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        animacionRotate = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);

        // Configuramos las tabs y el scroll de los tabs
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Must run after TABS and mViewPager are assigned, because the adapter and tab strip read
        // both right away.
        configurarViewPager();

        // Cargamos el servicio para realizar cambios a la version pro
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous, so mServiceInAppBilling stays null until onServiceConnected;
        // billing calls made before then end in their catch blocks and show an error toast.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // configuramos el SDK de google para conectarlo con el reloj inteligente
        instanciarGoogleClient();

        // iniciar servicio de la bateria
        iniciarServicioBateria();
    }

    @Override
    protected void onResume() {
        // super.onResume is inside the try as well, so an exception from either call is dropped.
        try {
            super.onResume();
            actualizarUltimaActualizacionTiempo();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connect is asynchronous; the onConnected callback then starts a weather update, so every
        // return to the foreground triggers one.
        googleClient.connect();
    }

    @Override
    protected void onStop() {
        // The null check covers a builder failure in instanciarGoogleClient, which leaves
        // googleClient unset.
        if (null != googleClient && googleClient.isConnected()) {
            googleClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConn);
    }
    //endregion

    //region MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The buy item is added only while the flag is false; aplicarCambiosVersionPro calls
        // invalidateOptionsMenu, so this runs again and leaves the item out after a purchase.
        if (!Constantes.TIENE_VERSION_PRO) {
            //agregamos la opcion para comprar la version pro
            menu.add(0, ID_MENU_AC_PRO, 0, R.string.action_comprar_pro).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }
    //endregion

    //region DIALOGOS
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case AjustesFragment.COLOR_DIALOG_ID:
                // colorSeleccionado and colorChangelistener are static fields of AjustesFragment,
                // so the fragment must set them before it asks for COLOR_DIALOG_ID; any other id
                // returns a null dialog.
                dialog = new ColorPickerDialog(this, AjustesFragment.colorSeleccionado, AjustesFragment.colorChangelistener);
                break;
            default:
                break;
        }
        return dialog;
    }
    //endregion

    //region METODOS ON ACTIVITYS (Imagenes de la camara o galeria y confirmaciones de compras.
    /**
     * Metodo para controlar los request disparado desde un intent
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker or purchase, are ignored for
        // every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 1001 is the request code iniciarProcesoCompra passes. Reading productId only
                // checks that the purchase JSON parses; the PRO flag is then set by querying owned
                // purchases again in ComprobarCompraVersionPRO, not from this payload.
                case 1001:
                    try {
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        JSONObject jo = new JSONObject(purchaseData);
                        jo.getString("productId");
                        MostrarMensaje("Gracias por desbloquear la veri\u00f3n PRO.");
                        ComprobarCompraVersionPRO();
                    } catch (JSONException e) {
                        MostrarMensaje("Failed to parse purchase data.");
                        e.printStackTrace();
                    }
                    break;
                case 2222:
                    try {
                        // Treated as a gallery pick: the image is stored through Constantes and a
                        // 500x500 crop is launched; if either step throws, the image at
                        // uriPictureCamera is decoded and sent to the watch uncropped.
                        Constantes.obtenerBitmapGaleria(this, data);
                        Constantes.cargarIntentCropImage(this, 500, 500);
                    } catch (Exception ex) {// error de crop
                        MostrarMensaje(getString(R.string.msj_error_crop));
                        Bitmap bmFinal = Constantes.obtenerBitmapFromUri(this, Constantes.uriPictureCamera);

                        guardarAssetFondo(bmFinal);
                    }
                    break;
                case 3333:
                    // data can be null for this request code, so the extras are read only when it
                    // is present.
                    Bundle bundle = data == null ? null : data.getExtras();
                    if (bundle != null && bundle.containsKey("rotate")) {//lanzado en caso de orientar la imagen
                        try {
                            // The rotated bitmap is written as a JPEG at quality 100 to
                            // img_back_reloj.jpg in private storage, uriPictureCamera is pointed
                            // at that file and the crop is relaunched; the bitmap is recycled and
                            // cleared only after the crop intent has been issued.
                            if (Constantes.BITMAP_A_ROTAR != null) {
                                File ficherAux = new File(getFilesDir(), "img_back_reloj.jpg");
                                FileOutputStream fOut = new FileOutputStream(ficherAux);
                                Constantes.BITMAP_A_ROTAR.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.flush();
                                fOut.close();

                                Constantes.uriPictureCamera = Uri.fromFile(ficherAux);
                                Constantes.cargarIntentCropImage(this, 500, 500);
                                Constantes.BITMAP_A_ROTAR.recycle();
                                Constantes.BITMAP_A_ROTAR = null;
                            }
                        } catch (Exception ex) {
                            MostrarMensaje(getString(R.string.msj_error_crop));
                        }

                    } else {// lanzado al capturar una imagen
                        // A result without the rotate extra is handled as a captured image: it is
                        // decoded from uriPictureCamera and sent, and a null decode ends in the
                        // error toast inside guardarAssetFondo.
                        Bitmap bmFinal = Constantes.obtenerBitmapFromUri(this, Constantes.uriPictureCamera);
                        guardarAssetFondo(bmFinal);
                    }
                    break;
            }
        }
    }
    //endregion

    //region METODOS DE MENU
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the buy item is handled here; every other id falls through to the superclass.
        boolean isRedirect = true;
        switch (item.getItemId()) {
            case ID_MENU_AC_PRO:
                iniciarProcesoCompra();
                break;
            default:
                isRedirect = false;
                break;
        }
        if (isRedirect)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }
    //endregion

    //region EVENTOS DE BOTONES Y CONTROLES
    public void btnRefrescarClick(View view) {
        // startService returns right away, so the subtitle refresh at the end still shows the
        // stored time from the previous update.
        MostrarMensaje(getString(R.string.msj_actualizando_tiempo));
        iniciarServicioActualizacion();
        // reset lets repeated taps restart the spin from the beginning, and setDuration replaces
        // the duration from the animation resource with 750 ms.
        animacionRotate.reset();
        animacionRotate.setDuration(750);
        btnRefrescar.startAnimation(animacionRotate);

        actualizarUltimaActualizacionTiempo();
    }
    //endregion

    //region GOOGLE CLIENT SERVICE CONNECTION

    private void agregarListenerMensajes() {
        // agregamos el listener para recibir los mensajes enviados por el reloj
        Wearable.MessageApi.addListener(googleClient, new WearListener());
    }

    /**
     * Builds the client without connecting it; onStart makes the connection, and a build failure
     * leaves googleClient null after an error toast.
     */
    private void instanciarGoogleClient() {
        try {
            googleClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // Runs on every connection, including each one made by onStart.
                            iniciarServicioActualizacion();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            MostrarMensaje(getString(R.string.msj_error_google_play_services));
                        }
                    })
                    .build();
        } catch (Exception ex) {
            MostrarMensaje(getString(R.string.msj_error_google_play_services));
        }
    }
    //endregion

    //region METODOS PUBLICOS Y PRIVADOS

    /**
     * Guarda el fragment de ajustes para poder refrescar sus configuraciones
     *
     * @param fragmentAjustes
     */
    public void setFragmentAjustes(AjustesFragment fragmentAjustes) {
        this.fragmentAjustes = fragmentAjustes;
    }

    /**
     * Configura las tabs y desliza
     */
    private void configurarViewPager() {
        // The adapter is set before setViewPager so the tab strip can read page titles from it.
        mViewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Both colorizer methods ignore position, so every tab uses the same indicator and
                // divider colors.
                return getResources().getColor(R.color.color_pie_tab_seleccionada);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.primary_color_app);
            }
        });
    }

    /**
     * Conexion con el servbicio de facturacion de google
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        // A field initializer, so the connection object exists before onCreate passes it to
        // bindService and onDestroy passes it to unbindService.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceInAppBilling = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceInAppBilling = IInAppBillingService.Stub.asInterface(service);
            // Runs each time billing binds, so an earlier purchase is applied on every launch.
            ComprobarCompraVersionPRO();// cada que se inicie la actividad va a revisar si ya compro la version pro
        }
    };

    /**
     * Comprueba si el usuario compro la version PRO
     */
    private void ComprobarCompraVersionPRO() {
        try {
            boolean comprado = false;
            // Asks billing API version 3 for owned "inapp" items; the null continuation token
            // requests the first page of results.
            Bundle ownedItems = mServiceInAppBilling.getPurchases(3, getPackageName(), "inapp", null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            // A response code of 0 means success; any other code leaves comprado false. The SKU
            // and purchase-data lists are parallel, so index i refers to the same purchase in
            // both, and the loop stops at the first "bww_version_pro" match.
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String sku = ownedSkus.get(i);

                    if (sku.equals("bww_version_pro")) {
                        comprado = true;
                        break;
                    }
                }
            }

            // aplicar la version PRO si ya compro
            if (comprado) {
                // When no match is found, the flag is left as it was; this method never sets it
                // back to false.
                aplicarVersionPRO();
            }
        } catch (Exception ex) {
            MostrarMensajeLargo("Ha ocurrido un error al comprobar versi\u00f3n PRO: " + ex.getMessage());
        }
    }

    /**
     * Activa la version PRO y aplica sus cambios
     */
    private void aplicarVersionPRO() {
        // The flag is a static in Constantes, so onCreateOptionsMenu and the settings fragments
        // all see the new value.
        Constantes.TIENE_VERSION_PRO = true;

        aplicarCambiosVersionPro();
    }

    private void aplicarCambiosVersionPro() {
        // Makes onCreateOptionsMenu run again, which now leaves out the buy item.
        invalidateOptionsMenu();
        if (fragmentAjustes != null) {
            fragmentAjustes.cargarConfiguracion();
        }
    }

    /**
     * Sends the current settings, read from Preferencias and turned into JSON by Gson, on the
     * given path to every connected node. The result is "OK" only if at least one node exists and
     * every send succeeded. For example, with sends that go ok, fail, ok, algunFallo becomes true
     * on the second send and the result stays "NO_OK"; with no nodes it also stays "NO_OK".
     */
    public void enviarMensajeReloj(final String path, final boolean mostrarToast) {
        // obtener instancia de ajustes shared
        Ajustes ajs = new Ajustes(new Preferencias(this));

        // convertir a json
        Gson gson = new Gson();

        //enviar mensaje al cliente
        final byte[] mensaje = gson.toJson(ajs).getBytes();
        new AsyncTask<byte[], String, String>() {

            @Override
            protected String doInBackground(byte[]... params) {
                String result = "NO_OK";
                boolean algunFallo = false;
                try {
                    // Waits up to 5 seconds for a connection and does not check the outcome; any
                    // exception from here on leaves the result at "NO_OK".
                    googleClient.blockingConnect(5L, TimeUnit.SECONDS);

                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();
                    for (Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result2 = Wearable.MessageApi.sendMessage(googleClient, node.getId(), path, mensaje).await();
                        if (result2.getStatus().isSuccess() && !algunFallo) {
                            result = "OK";
                        } else {
                            result = "NO_OK";
                            algunFallo = true;
                        }
                    }
                } catch (Exception e) {
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread, and a toast is shown only when the caller
                // asked for one.
                if (mostrarToast) {
                    if (result.equals("NO_OK")) {
                        MostrarMensaje(getString(R.string.msj_error_comunicacion_reloj));
                    } else {
                        MostrarMensaje(getString(R.string.msj_cambios_guardados));
                    }
                }
            }
        }.execute(mensaje);
    }

    /**
     * Sends the bitmap to the watch as the asset "imagenFondo" in a data item at
     * "/PATH_GUARDAR_IMAGEN_FONDO". putDataItem is not awaited, so the confirmation dialog appears
     * right away whatever the outcome; a null bitmap shows an error toast instead.
     */
    public void guardarAssetFondo(final Bitmap bitmap) {
        if (bitmap == null) {
            MostrarMensaje(getString(R.string.msj_error_obtener_imagen_galeria));
        } else {
            new AsyncTask<Bitmap, String, Void>() {
                @Override
                protected Void doInBackground(Bitmap... bitmaps) {
                    Asset asset = Constantes.createAssetFromBitmap(bitmaps[0]);
                    PutDataMapRequest dataMap = PutDataMapRequest.create("/PATH_GUARDAR_IMAGEN_FONDO");
                    dataMap.getDataMap().putAsset("imagenFondo", asset);
                    PutDataRequest request = dataMap.asPutDataRequest();
                    Wearable.DataApi.putDataItem(googleClient, request);
                    return null;
                }
            }.execute(bitmap);

            Constantes.mostrarDialog(this, getString(R.string.fondo_pantalla) ,getString(R.string.mensaje_cambio_fondo));
        }
    }

    public void iniciarProcesoCompra() {
        try {

            // Requests a buy intent for "bww_version_pro" with a RandomString payload; the
            // purchase result comes back to onActivityResult under request code 1001. Any failure,
            // including a bundle without BUY_INTENT, ends in the error toast.
            Bundle buyIntentBundle = mServiceInAppBilling.getBuyIntent(3, getPackageName(), "bww_version_pro", "inapp", RandomString.nextString());
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                    Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

        } catch (Exception e) {
            MostrarMensaje("Ha ocurrido un error con la petici\u00f3n de compra");
        }
    }

    public void iniciarServicioActualizacion() {
        try {
            // When location services are off and automatic location is on, the user is prompted to
            // turn location on and the weather service is not started on this call.
            if (!Constantes.tieneUbicacionActiva(this) && new Preferencias(this).obtenerLocalizacionAutomatica()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_titulo_ubicacion_desactivada));
                builder.setMessage(getString(R.string.dialog_msj_localizacion_desactivada));
                builder.setPositiveButton(R.string.activar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                builder.setNegativeButton(R.string.no, null);
                builder.create().show();
            } else {
                startService(new Intent(this, UpdateWeatherService.class));
            }
        } catch (Exception ex) {
        }
    }

    private void iniciarServicioBateria() {
        try {
            // Checks first so the battery service is not started a second time while it runs.
            if (!Constantes.isServiceRunning(this, BatteryService.class)) {
                startService(new Intent(this, BatteryService.class));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * runOnUiThread lets background threads and callbacks call this safely.
     */
    public void MostrarMensaje(final String msj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msj, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void MostrarMensajeLargo(final String msj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msj, Toast.LENGTH_LONG).show();
            }
        });
    }
    //endregion

    private void actualizarUltimaActualizacionTiempo() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            Preferencias prefs = new Preferencias(this);
            // An empty stored value means no update has been recorded yet, and the subtitle is
            // left as it is.
            if (toolbar != null && !prefs.obtenerUltimaActualizacionTiempo().equals(""))
                toolbar.setSubtitle(prefs.obtenerUltimaActualizacionTiempo());
        } catch (Exception ex) {
        }
    }

    //region ADAPTADOR TABS
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Indices 0 to 2 follow the order of TABS; any other index returns null.
            Fragment fragment = null;

            switch (index) {
                case 0:// General
                    fragment = new AjustesFragment();
                    break;
                case 1:// Tiempo
                    fragment = new AjustesTiempoFragment();
                    break;
                case 2:// Tarjetas
                    fragment = new AjustesTarjetasFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TABS[position];
        }
    }
    //endregion

}
