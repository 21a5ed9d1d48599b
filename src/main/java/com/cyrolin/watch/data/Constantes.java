/*
 * Static helpers shared across the app, plus global state: the pro flag, typefaces that
 * cargarFuentes must fill before any drawing reads them, and the gallery image URI that passes
 * from obtenerBitmapGaleria to cargarIntentCropImage. The other methods stand alone. They cover
 * text helpers, battery, network, location and running-service checks, conversion of Yahoo icon
 * addresses to OpenWeatherMap icon names, and bitmap work: grayscale, decode sample size, Wear
 * asset creation, and gallery copy and crop. Because the state is static, every screen sees the
 * same values for as long as the process lives.
 */
package com.cyrolin.watch.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;

import com.google.android.gms.wearable.Asset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

/**
 * Constantes y utilidades compartidas por el móvil y el reloj
 */
public class Constantes {

    /**
     * Solo MainActivity lo activa, cuando el servicio de facturación confirma la compra.
     */
    public static boolean TIENE_VERSION_PRO = false;

    //region Fuentes
    public static Typeface ROBOTO_REGULAR, ROBOTO_THIN, ROBOTO_LIGHT, ROBOTO_CONDENSED_REGULAR, ROBOTO_CONDENSED_LIGHT;
    /**
     * These fonts and the Roboto ones above stay null until cargarFuentes runs with a Context.
     */
    public static Typeface FUENTE6, FUENTE7, FUENTE8, FUENTE9, FUENTE10, FUENTE11, FUENTE12, FUENTE13, FUENTE14;
    //endregion

    public static final SimpleDateFormat FORMATO_DIA_TEXTO_CORTO = new SimpleDateFormat("EE");

    //region Imagen de la galeria
    public static Uri uriPictureCamera = null;
    public static Bitmap BITMAP_A_ROTAR = null;
    //endregion

    /**
     * Carga las fuentes de assets/fonts, las mismas que usa la esfera para los tipos de letra 1 a 14
     */
    public static void cargarFuentes(Context context) {
        ROBOTO_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        ROBOTO_THIN = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        ROBOTO_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        ROBOTO_CONDENSED_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        ROBOTO_CONDENSED_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");
        FUENTE6 = Typeface.createFromAsset(context.getAssets(), "fonts/fuente6.ttf");
        FUENTE7 = Typeface.createFromAsset(context.getAssets(), "fonts/fuente7.ttf");
        FUENTE8 = Typeface.createFromAsset(context.getAssets(), "fonts/fuente8.ttf");
        FUENTE9 = Typeface.createFromAsset(context.getAssets(), "fonts/fuente9.ttf");
        FUENTE10 = Typeface.createFromAsset(context.getAssets(), "fonts/fuente10.ttf");
        FUENTE11 = Typeface.createFromAsset(context.getAssets(), "fonts/fuente11.ttf");
        FUENTE12 = Typeface.createFromAsset(context.getAssets(), "fonts/fuente12.ttf");
        FUENTE13 = Typeface.createFromAsset(context.getAssets(), "fonts/fuente13.ttf");
        FUENTE14 = Typeface.createFromAsset(context.getAssets(), "fonts/fuente14.ttf");
    }

    public static boolean isStringEmpty(String texto) {
        // Text of spaces only counts as empty, as does null.
        return texto == null || texto.trim().length() == 0;
    }

    /**
     * Pone en mayúscula la primera letra; con restoEnMinusculas el resto pasa a minúsculas
     */
    public static String ConvertirPrimeraLetraMayuscula(String texto, boolean restoEnMinusculas) {
        // Null, empty and blank text are returned unchanged, so the text below always has at least
        // one character; ("mADRID", true) gives "M" + "adrid" = "Madrid".
        if (isStringEmpty(texto))
            return texto;
        String resto = texto.substring(1);
        return texto.substring(0, 1).toUpperCase() + (restoEnMinusculas ? resto.toLowerCase() : resto);
    }

    //region Bateria
    /**
     * Nivel de bateria del móvil, el que se envía al reloj
     */
    public static String obtenerBateriaActual(Context context) {
        return ObtenerNivelBateria(context);
    }

    /**
     * Nivel de bateria del dispositivo como texto ("85%"), leído del último aviso de bateria
     */
    public static String ObtenerNivelBateria(Context context) {
        // Registering a null receiver just returns the last sticky ACTION_BATTERY_CHANGED intent
        // and leaves no lasting registration.
        Intent bateria = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (bateria == null)
            return "";
        int nivel = bateria.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int escala = bateria.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras come back as -1 and give an empty string; a scale of zero is refused so
        // it is never divided by.
        if (nivel < 0 || escala <= 0)
            return "";
        // The level is scaled to 100 and rounded, so level 42 of scale 50 gives "84%".
        return Math.round(nivel * 100f / escala) + "%";
    }
    //endregion

    //region Estado del dispositivo
    public static boolean verificaConexion(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, which counts as not connected.
        NetworkInfo red = cm.getActiveNetworkInfo();
        return red != null && red.isConnected();
    }

    public static boolean tieneUbicacionActiva(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Having either GPS or network location enabled is enough.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isServiceRunning(Context context, Class<?> servicio) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and a match compares full class names.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (servicio.getName().equals(info.service.getClassName()))
                return true;
        }
        return false;
    }
    //endregion

    /**
     * Convierte la dirección del icono de Yahoo (".../52/32.gif") en el nombre de icono de OpenWeatherMap
     * que usan los drawables ("01d", "10n"...)
     */
    public static String getIcon(String urlIcono) {
        int codigo;
        try {
            // The code is the text between the last '/' and the last '.', so ".../52/32.gif" gives
            // 32 and then "01d". A null address, a missing '.' or a non-numeric part throws, and
            // that ends as "dunno".
            codigo = Integer.parseInt(urlIcono.substring(urlIcono.lastIndexOf('/') + 1, urlIcono.lastIndexOf('.')));
        } catch (Exception ex) {
            return "dunno";
        }
        switch (codigo) {
            case 0: case 1: case 2: case 3: case 4: case 37: case 38: case 39: case 45: case 47:
                return "11d";
            case 5: case 6: case 7: case 8: case 10: case 13: case 14: case 15: case 16: case 18: case 35:
            case 41: case 42: case 43: case 46:
                return "13d";
            case 9: case 11: case 12: case 17:
                return "09d";
            case 40:
                return "10d";
            case 19: case 20: case 21: case 22:
                return "50d";
            case 23: case 24: case 25: case 28:
                return "03d";
            case 27:
                return "03n";
            case 26:
                return "04d";
            case 29:
                return "02n";
            case 30: case 44:
                return "02d";
            case 31: case 33:
                return "01n";
            case 32: case 34: case 36:
                return "01d";
            // Codes that are not listed, negative ones included, also give "dunno".
            default:
                return "dunno";
        }
    }

    //region Imagenes
    public static Bitmap toGrayscale(Bitmap original) {
        // The copy is always ARGB_8888, whatever the source config, and the original is left
        // untouched.
        Bitmap gris = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matriz = new ColorMatrix();
        // Saturation 0 makes the colour filter map every pixel to gray.
        matriz.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matriz));
        new Canvas(gris).drawBitmap(original, 0, 0, paint);
        return gris;
    }

    /**
     * Mayor potencia de 2 que deja la imagen de options (outWidth/outHeight) igual o mayor que el tamaño pedido
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int anchoPedido, int altoPedido) {
        int inSampleSize = 1;
        // Keeps doubling while halving both sides still meets the request. For a 1500x2000 image
        // asked at 300x400, 2 and 4 pass (750x1000, then 375x500), but 8 would give a height of
        // 250, so 4 is returned.
        while (options.outHeight / (inSampleSize * 2) >= altoPedido && options.outWidth / (inSampleSize * 2) >= anchoPedido)
            inSampleSize *= 2;
        return inSampleSize;
    }

    public static Asset createAssetFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Asset.createFromBytes(bytes.toByteArray());
    }

    public static void mostrarDialog(Context context, String titulo, String mensaje) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context).setTitle(titulo).setMessage(mensaje).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Copia la imagen elegida en la galería a un fichero propio, que luego se recorta
     */
    public static void obtenerBitmapGaleria(Activity activity, Intent data) throws Exception {
        // The copy always goes to the same file in internal storage and overwrites any earlier
        // pick.
        File fichero = new File(activity.getFilesDir(), "img_back_reloj.jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(fichero)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks until read returns 0 or -1.
            for (int leidos; (leidos = in.read(buffer)) > 0; )
                out.write(buffer, 0, leidos);
        }
        // Set only after a complete copy. cargarIntentCropImage then uses this URI as both the
        // image to crop and the crop output file, so this copy must come first. If opening or
        // copying throws, the exception reaches the caller and the URI keeps its earlier value.
        uriPictureCamera = Uri.fromFile(fichero);
    }

    /**
     * Pide el recorte de uriPictureCamera al tamaño dado; el resultado vuelve a onActivityResult con 3333
     */
    public static void cargarIntentCropImage(Activity activity, int ancho, int alto) {
        // The crop is asked for through an implicit intent action; when no app handles it,
        // startActivityForResult throws ActivityNotFoundException to the caller.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriPictureCamera, "image/*");
        intent.putExtra("crop", "true");
        // Aspect and output use the same numbers, so the crop keeps the shape of the requested
        // size.
        intent.putExtra("aspectX", ancho);
        intent.putExtra("aspectY", alto);
        intent.putExtra("outputX", ancho);
        intent.putExtra("outputY", alto);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPictureCamera);
        activity.startActivityForResult(intent, 3333);
    }

    public static Bitmap obtenerBitmapFromUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Any failure, such as an unreadable URI, gives null; decodeStream itself also returns
            // null for data it cannot decode.
            return BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            return null;
        }
    }
    //endregion
}
