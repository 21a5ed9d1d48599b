// Stand-in for the Wear support library's CanvasWatchFaceService, written for this project's build
// and tests; it is not the library's code. The host (the watch's watch-face system, or a test)
// calls the Engine's callbacks directly; the Engine records what it was last given.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A watch face that draws on a Canvas. Subclasses return their Engine from onCreateEngine().
 */
public abstract class CanvasWatchFaceService extends WallpaperService {

    /** Key of the onPropertiesChanged Bundle: true when the screen has few bits in ambient mode. */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    @Override
    public abstract Engine onCreateEngine();

    /**
     * Draws the watch face.
     *
     * Host side: call onCreate(holder) first with the surface to draw on, then the other callbacks
     * as the system would; onPeekCardPositionUpdate(rect) gives the peek card's place, and
     * getWatchFaceStyle() returns the style the face last set.
     *
     * invalidate() posts to the main Looper one draw: holder.lockCanvas(), onDraw(canvas,
     * holder.getSurfaceFrame()), holder.unlockCanvasAndPost(canvas). Several invalidate() calls
     * before that draw runs make a single draw. Nothing is drawn without a holder or when
     * lockCanvas() gives null.
     */
    public class Engine extends WallpaperService.Engine {

        private volatile SurfaceHolder holder;
        private volatile boolean modoAmbiente;
        private volatile boolean visible;
        private final Rect tarjeta = new Rect();
        private volatile WatchFaceStyle estilo;
        private boolean dibujoPendiente;

        public Engine() {
            super();
        }

        /** Keeps the holder to draw on. */
        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            this.holder = holder;
        }

        /** Called with the screen's properties (see PROPERTY_LOW_BIT_AMBIENT). */
        public void onPropertiesChanged(Bundle properties) {
        }

        /** Records the mode, which isInAmbientMode() returns from then on. */
        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.modoAmbiente = inAmbientMode;
        }

        /** Draws one frame; does nothing unless overridden. */
        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Called every minute (in ambient mode too). */
        public void onTimeTick() {
        }

        /** Records the visibility, which isVisible() returns from then on. */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
        }

        /** Host side: records the peek card's bounds, which getPeekCardPosition() returns. */
        public void onPeekCardPositionUpdate(Rect rect) {
            synchronized (tarjeta) {
                if (rect == null) {
                    tarjeta.setEmpty();
                } else {
                    tarjeta.set(rect);
                }
            }
        }

        public boolean isInAmbientMode() {
            return modoAmbiente;
        }

        /** The visibility last given to onVisibilityChanged (false before any). */
        @Override
        public boolean isVisible() {
            return visible;
        }

        /** A copy of the peek card's bounds; empty until the host gives one. */
        public Rect getPeekCardPosition() {
            synchronized (tarjeta) {
                return new Rect(tarjeta);
            }
        }

        /**
         * Only stores the style for getWatchFaceStyle to return. In the Wear library this call
         * passes the style on to the system, which then draws its own elements to match.
         */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.estilo = watchFaceStyle;
        }

        /** Host side: the style last set with setWatchFaceStyle, or null. */
        public WatchFaceStyle getWatchFaceStyle() {
            return estilo;
        }

        /** Asks for a draw, done later on the main Looper. */
        public void invalidate() {
            synchronized (this) {
                if (dibujoPendiente) {
                    return;
                }
                dibujoPendiente = true;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (Engine.this) {
                        dibujoPendiente = false;
                    }
                    dibujar();
                }
            });
        }

        private void dibujar() {
            SurfaceHolder superficie = holder;
            if (superficie == null) {
                return;
            }
            Canvas canvas = superficie.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, superficie.getSurfaceFrame());
            } finally {
                superficie.unlockCanvasAndPost(canvas);
            }
        }
    }
}
