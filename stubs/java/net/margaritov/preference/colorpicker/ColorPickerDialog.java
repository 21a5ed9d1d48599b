// Stand-in for the colour picker dialog of Sergey Margaritov's ColorPickerPreference library,
// written for this project's build and tests; it is not the library's code. It offers a fixed
// palette instead of a colour wheel, and builds its views in code (no resources).
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A dialog to choose a colour: it shows the initial colour and twelve swatches. Tapping a swatch
 * hands its colour (opaque ARGB) to the listener and dismisses the dialog.
 *
 * Each swatch is a clickable View whose background is its colour and whose content description
 * is the colour as "#RRGGBB" (upper case, e.g. "#FF0000"). The initial colour's view is not
 * clickable and its content description, "Color actual", holds no hex code.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Told the colour chosen.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /** The palette, four swatches a row. */
    private static final int[] PALETA = {
            0xFFFFFFFF, 0xFF000000, 0xFF808080, 0xFF8B4513,
            0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0000FF, 0xFF8000FF, 0xFFFF00FF,
    };
    private static final int POR_FILA = 4;

    private final OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor, OnColorChangedListener listener) {
        super(context);
        this.listener = listener;
        setTitle("Elige un color");
        setContentView(crearContenido(context, initialColor));
    }

    private View crearContenido(Context context, int colorInicial) {
        int margen = dp(context, 4);
        int lado = dp(context, 48);

        LinearLayout raiz = new LinearLayout(context);
        raiz.setOrientation(LinearLayout.VERTICAL);
        raiz.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 16));

        TextView etiqueta = new TextView(context);
        etiqueta.setText("Color actual");
        raiz.addView(etiqueta);

        View actual = new View(context);
        actual.setBackgroundColor(colorInicial);
        actual.setContentDescription("Color actual");
        LinearLayout.LayoutParams paramsActual =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 32));
        paramsActual.setMargins(margen, margen, margen, dp(context, 12));
        raiz.addView(actual, paramsActual);

        LinearLayout fila = null;
        for (int i = 0; i < PALETA.length; i++) {
            if (i % POR_FILA == 0) {
                fila = new LinearLayout(context);
                fila.setOrientation(LinearLayout.HORIZONTAL);
                raiz.addView(fila);
            }
            final int color = PALETA[i];
            View muestra = new View(context);
            muestra.setBackgroundColor(color);
            muestra.setContentDescription(hex(color));
            muestra.setClickable(true);
            muestra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vista) {
                    elegir(color);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lado, lado);
            params.setMargins(margen, margen, margen, margen);
            fila.addView(muestra, params);
        }
        return raiz;
    }

    private void elegir(int color) {
        if (listener != null) {
            listener.onColorChanged(color);
        }
        dismiss();
    }

    /** "#RRGGBB", upper case. */
    private static String hex(int color) {
        return String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
    }

    private static int dp(Context context, int valor) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor,
                context.getResources().getDisplayMetrics()));
    }
}
