// Stand-in for the Wear support library's WatchFaceStyle, written for this project's build and
// tests; it is not the library's code. It only holds the values the watch face sets, for the host
// to read back.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

/**
 * How the system should draw its own elements over a watch face.
 */
public final class WatchFaceStyle {

    /** Peek cards take as much room as their content needs. */
    public static final int PEEK_MODE_VARIABLE = 0;
    /** Peek cards take a single line. */
    public static final int PEEK_MODE_SHORT = 1;

    /** The card background is shown only briefly, for interruptive notifications. */
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    /** View protection flags; they may be OR-ed together. */
    public static final int PROTECT_STATUS_BAR = 1;
    public static final int PROTECT_HOTWORD_INDICATOR = 2;

    /**
     * A plain value holder that is not Parcelable, unlike the Wear library's class, which is
     * parcelled to hand the style to the system.
     */
    private final ComponentName componente;
    private final int modoTarjetas;
    private final int visibilidadFondo;
    private final boolean mostrarHoraSistema;
    private final int gravedadIndicadorHotword;
    private final int gravedadBarraEstado;
    private final int proteccion;

    private WatchFaceStyle(Builder builder) {
        this.componente = builder.componente;
        this.modoTarjetas = builder.modoTarjetas;
        this.visibilidadFondo = builder.visibilidadFondo;
        this.mostrarHoraSistema = builder.mostrarHoraSistema;
        this.gravedadIndicadorHotword = builder.gravedadIndicadorHotword;
        this.gravedadBarraEstado = builder.gravedadBarraEstado;
        this.proteccion = builder.proteccion;
    }

    /** The watch face service the style belongs to. */
    public ComponentName getComponent() {
        return componente;
    }

    public int getCardPeekMode() {
        return modoTarjetas;
    }

    public int getBackgroundVisibility() {
        return visibilidadFondo;
    }

    public boolean getShowSystemUiTime() {
        return mostrarHoraSistema;
    }

    /** A Gravity value; 0 when not set. */
    public int getHotwordIndicatorGravity() {
        return gravedadIndicadorHotword;
    }

    /** A Gravity value; 0 when not set. */
    public int getStatusBarGravity() {
        return gravedadBarraEstado;
    }

    /** PROTECT_* flags; 0 when not set. */
    public int getViewProtection() {
        return proteccion;
    }

    @Override
    public String toString() {
        return "WatchFaceStyle{component=" + componente
                + ", cardPeekMode=" + modoTarjetas
                + ", backgroundVisibility=" + visibilidadFondo
                + ", showSystemUiTime=" + mostrarHoraSistema
                + ", hotwordIndicatorGravity=" + gravedadIndicadorHotword
                + ", statusBarGravity=" + gravedadBarraEstado
                + ", viewProtection=" + proteccion + "}";
    }

    /**
     * Builds a style. Unset values: PEEK_MODE_VARIABLE, BACKGROUND_VISIBILITY_INTERRUPTIVE, system
     * time not shown, gravities 0, no view protection.
     */
    public static final class Builder {
        private final ComponentName componente;
        private int modoTarjetas = PEEK_MODE_VARIABLE;
        private int visibilidadFondo = BACKGROUND_VISIBILITY_INTERRUPTIVE;
        private boolean mostrarHoraSistema = false;
        private int gravedadIndicadorHotword = 0;
        private int gravedadBarraEstado = 0;
        private int proteccion = 0;

        public Builder(Service service) {
            this.componente = new ComponentName(service, service.getClass());
        }

        public Builder setCardPeekMode(int modo) {
            this.modoTarjetas = modo;
            return this;
        }

        public Builder setBackgroundVisibility(int visibilidad) {
            this.visibilidadFondo = visibilidad;
            return this;
        }

        public Builder setShowSystemUiTime(boolean mostrar) {
            this.mostrarHoraSistema = mostrar;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravedad) {
            this.gravedadIndicadorHotword = gravedad;
            return this;
        }

        public Builder setStatusBarGravity(int gravedad) {
            this.gravedadBarraEstado = gravedad;
            return this;
        }

        public Builder setViewProtection(int flags) {
            this.proteccion = flags;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
